/*
 * Checks one runtime permission and reports the outcome to an IPermissionRequestListener, asking
 * the system when needed and showing an explaining dialog when a rationale is due or a request was
 * refused. checkPermission stores the permission, message and listener in fields that the dialog
 * and onRequestPermissionsResult read later, so only one request is tracked at a time.
 */
package com.selterio.views;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.selterio.R;
import com.evmevia.dialogcomponent.dialog.MaterialDialog;

public class ScrPermissionRequester extends AppCompatActivity {

    /**
     * Results arriving with any other request code fall through the switch and are ignored.
     */
    private static final int PERMISSION_REQUEST = 1;
    private IPermissionRequestListener mListener;
    private String mMessage;
    private String mPermissionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setPermissionRequestListener(IPermissionRequestListener listener){
        mListener = listener;
    }

    public void checkPermission(String permission,String message, IPermissionRequestListener listener){
        mMessage = message;
        mPermissionName = permission;
        mListener = listener;
        // If already granted, the listener hears true at once and is dropped, so nothing else
        // calls it.
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                // Posted to the main looper so the dialog is built on the UI thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showInfoDialog();
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{permission}, PERMISSION_REQUEST);
            }
        }else{
            mListener.onPermissionGranted(mPermissionName,true);
            mListener = null;
        }
    }

    private void showInfoDialog() {
        final MaterialDialog mMaterialDialog = new MaterialDialog(this);
        mMaterialDialog.setTitle(getString(R.string.permission_dialog_heading), getResources().getColor(R.color.black));
        mMaterialDialog.setMessage(mMessage, getResources().getColor(R.color.colorAccent));
        mMaterialDialog.setPositiveButton(getString(R.string.button_str_ok), ContextCompat.getColor(this, R.color.splash_background_color),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                        mMaterialDialog.setPositiveListener(null);
                        // OK asks the system again for the same permission; the answer returns
                        // through onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(ScrPermissionRequester.this, new String[]{mPermissionName}, PERMISSION_REQUEST);

                    }
                });
        mMaterialDialog.setNegativeButton(getString(R.string.btn_cancel), ContextCompat.getColor(this, R.color.splash_background_color), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMaterialDialog.dismiss();
                mMaterialDialog.setNegativeListener(null);
                // Cancel reports false and keeps the listener.
                mListener.onPermissionGranted(mPermissionName, false);
            }
        });
        mMaterialDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST: {
                // An empty result array counts as a refusal; each refusal shows the dialog again,
                // so the loop ends only on a grant or on Cancel.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    mListener.onPermissionGranted(mPermissionName, true);
                } else {
                    showInfoDialog();
                }
            }
        }
    }

}
