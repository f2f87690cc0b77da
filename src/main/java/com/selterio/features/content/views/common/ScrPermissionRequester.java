/*
 * Base activity that confirms one special permission, write settings or overlay, before a subclass
 * proceeds. A subclass first stores the permission, explanation text and listener with
 * initPermissionListener and turns on mIsCheckRequired; each onResume then runs checkPermission,
 * which reports access already granted to the listener or shows a dialog that sends the user to
 * the matching system settings screen. Returning from that screen resumes the activity, so the
 * check repeats, and cancelling reports a refusal.
 */
package com.selterio.features.content.views.common;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.selterio.R;
import com.evmevia.dialogcomponent.dialog.MaterialDialog;

public class ScrPermissionRequester extends AppCompatActivity {

    private static final int PERMISSION_REQUEST = 1;

    private String mMessage;
    private String mPermissionName;
    private IPermissionRequestListener mListener;
    private MaterialDialog mMaterialDialog;
    /**
     * Off by default, so a subclass that never sets it gets no check and no listener calls on
     * resume.
     */
    protected boolean mIsCheckRequired = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setIsPermissionCheckRequired(boolean isCheckRequired){
        mIsCheckRequired = isCheckRequired;
    }

    /**
     * Only stores the values; mListener and mPermissionName must be set this way before a resume
     * with the check turned on, because checkPermission uses both.
     */
    public void initPermissionListener(String permissionName ,String message,IPermissionRequestListener listener) {
        mMessage = message;
        mPermissionName = permissionName;
        mListener = listener;
    }

    private void checkPermission(){

        boolean permissionChecked = false;
        // Below API 23 no runtime check is made and the listener is told the permission is
        // granted.
        if (Build.VERSION.SDK_INT >= 23) {

            if (mPermissionName.equalsIgnoreCase(Manifest.permission.WRITE_SETTINGS) && Settings.System.canWrite(this))
            {
                // access has already been granted
                permissionChecked  = true;
                mListener.onPermissionGranted(mPermissionName,true);
            }

            if (mPermissionName.equalsIgnoreCase(Manifest.permission.SYSTEM_ALERT_WINDOW) && Settings.canDrawOverlays(this))
            {
                permissionChecked = true;
                mListener.onPermissionGranted(mPermissionName,true);
            }

            // Neither branch matched, because access is missing or the name is another permission,
            // so the explanation dialog is shown.
            if (!permissionChecked)
                showInfoDialog();
        }
        else {
            mListener.onPermissionGranted(mPermissionName,true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Since the flag stays on, each resume, including the one after returning from the
        // settings screen, repeats the check and may call the listener again.
        if (mIsCheckRequired)
            checkPermission();
    }

    private void showInfoDialog() {
        // A dialog from an earlier resume is dismissed first so repeated checks do not stack
        // dialogs.
        if (mMaterialDialog != null)
            mMaterialDialog.dismiss();
        mMaterialDialog = new MaterialDialog(this);
        mMaterialDialog.setTitle(this
                .getString(R.string.permission_dialog_heading), this
                .getResources().getColor(R.color.navigationBarColor));
        mMaterialDialog.setMessage(mMessage, this
                .getResources().getColor(R.color.content_video_color));
        mMaterialDialog.setPositiveButton(this
                        .getString(R.string.msg_ok), ContextCompat
                        .getColor(this, R.color.colorPrimaryContent),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                        String action = null;
                        if(mPermissionName.equalsIgnoreCase(Manifest.permission.WRITE_SETTINGS))
                            action = Settings.ACTION_MANAGE_WRITE_SETTINGS;
                        else if(mPermissionName.equalsIgnoreCase(Manifest.permission.SYSTEM_ALERT_WINDOW))
                            action = Settings.ACTION_MANAGE_OVERLAY_PERMISSION;

                        Intent intent = new Intent(action);
                        // The package: URI points the settings screen at this app, and NEW_TASK
                        // starts it as a separate task.
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
        mMaterialDialog.setNegativeButton(this
                        .getString(R.string.cancel), ContextCompat
                        .getColor(this, R.color.colorPrimaryContent),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                        // Cancel reports a refusal; the content viewer reacts to it by finishing.
                        mListener.onPermissionGranted(mPermissionName, false);
                    }
                });
        mMaterialDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Handles only request code 1: a first grant result of GRANTED is reported to the
        // listener, and an empty or denied result shows the explanation dialog again.
        if (requestCode == PERMISSION_REQUEST) {

            // Check if the only required permission has been granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mListener.onPermissionGranted(mPermissionName,true);

            } else {
                showInfoDialog();
            }

        }
    }
}
