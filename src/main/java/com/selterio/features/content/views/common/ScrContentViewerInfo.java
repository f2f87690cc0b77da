/*
 * Shows a dialog whose title and message come from the DIALOG_HEADER and DIALOG_MESSAGE extras,
 * and finishes the activity once OK is tapped.
 */
package com.selterio.features.content.views.common;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.selterio.R;
import com.evmevia.dialogcomponent.dialog.MaterialDialog;

public class ScrContentViewerInfo extends AppCompatActivity {

    // Dialog box constants
    public static final String DIALOG_HEADER = "dialog_header";
    public static final String DIALOG_MESSAGE = "Dialog_message";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_viewer_info);
        // Colouring the status bar needs the system bar background flag and setStatusBarColor,
        // which exist only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = this.getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(ContextCompat.getColor(this,R.color.colorPrimaryDarkContent));
        }
        this.showInfoDialog();
    }

    public void showInfoDialog()
    {
        // A missing extra gives a null title or message.
        Intent intent = getIntent();
        final MaterialDialog mMaterialDialog = new MaterialDialog(this);
        mMaterialDialog.setTitle(intent.getStringExtra(DIALOG_HEADER), getResources().getColor(R.color.black_solid));
        mMaterialDialog.setMessage(intent.getStringExtra(DIALOG_MESSAGE),getResources().getColor(R.color.black_solid));
        mMaterialDialog.setPositiveButton(this.getString(R.string.button_str_ok), getResources()
                .getColor(R.color.colorPrimaryContent), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The positive listener is cleared before dismissing, then the activity finishes,
                // since the screen exists only to host this dialog.
                mMaterialDialog.setPositiveListener(null);
                mMaterialDialog.dismiss();
                ScrContentViewerInfo.this.finish();
            }
        });
        mMaterialDialog.show();
    }
}
