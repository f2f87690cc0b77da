/*
 * Shows an auto-logout notice in its own activity and, when OK is tapped, opens the login screen
 * with the skip flag set in a fresh task. The dialog is kept both in the shared static
 * ScrBase.mMaterialDialog and in a local field, so this activity can still reach its own dialog
 * after the shared slot is replaced.
 */
package com.selterio.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.selterio.R;
import com.evmevia.dialogcomponent.dialog.MaterialDialog;

/**
 * Auto Logout dialog activity class
 */
public class ScrAutoLogoutDialog extends AppCompatActivity {

    /**
     * Intent extra key of the boolean flag that says whether
     * the skip option should be shown or not
     */
    public static final String  SHOW_SKIP = "Show skip";

    private MaterialDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_logout_dialog);
        showAutoLogoutDialog();
    }

    @Override
    protected void onDestroy() {
        if (mDialog != null) {
            mDialog.dismiss();
            // Clears the shared slot only if it still holds this dialog, so a newer dialog stored
            // there by other code is left intact.
            if (ScrBase.mMaterialDialog == mDialog) {
                ScrBase.mMaterialDialog = null;
            }
            mDialog = null;
        }
        super.onDestroy();
    }

    /*
       Initialize the material Dialog
     */
    private void showAutoLogoutDialog(){
        ScrBase.mMaterialDialog = new MaterialDialog(this);
        mDialog = ScrBase.mMaterialDialog;
        ScrBase.mMaterialDialog.setTitle(getString(R.string.app_name), ContextCompat.getColor(this,R.color.black_solid));
        ScrBase.mMaterialDialog.setMessage(R.string.auto_logout_dialog_message,R.color.black_solid);
        ScrBase.mMaterialDialog.setPositiveButton(getString(R.string.ok), ContextCompat.getColor(this,R.color.colorPrimaryContent), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchLoginScreen();
                finish();
            }
        });
        // Tapping outside cannot close it, so OK is the way out of the notice.
        ScrBase.mMaterialDialog.setCanceledOnTouchOutside(false);
        ScrBase.mMaterialDialog.show();
    }

    /**
     * Launches the Login Screen and shows the skip button in the
     * login screen
     */
    private void launchLoginScreen(){
        Intent intent = new Intent(this, ScrLogin.class);
        intent.putExtra(SHOW_SKIP, true);
        // Clearing the task makes the login screen the only activity left, so back cannot return
        // to the logged-out screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
