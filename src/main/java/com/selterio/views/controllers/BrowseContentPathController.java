/*
 * Handles the browse and save buttons of the content path fragment: browse swaps an edit fragment
 * in on the back stack, and save checks the typed path before storing it and opening ScrBase. A
 * rejected path shows an error dialog whose OK clears the fragment's path field.
 */
package com.selterio.views.controllers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.selterio.MainApplication;
import com.selterio.R;
import com.selterio.data.dataproviders.LicenseSettings;
import com.selterio.data.models.ROSettings;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;
import com.selterio.rodataprovider.dataproviders.MasterDataProvider;
import com.selterio.views.FrmBrowseContentPath;
import com.selterio.views.FrmEditContentPath;
import com.selterio.views.ScrBase;
import com.selterio.views.ScrBrowseContentPath;
import com.evmevia.dialogcomponent.dialog.MaterialDialog;

import java.io.File;

public class BrowseContentPathController implements View.OnClickListener {
    private FrmBrowseContentPath mFrmBrowseContentPath;
    /**
     * Static, so the last saved path is shared by every instance and outlives this controller.
     */
    private static String CONTENTPATH;

    public BrowseContentPathController(FrmBrowseContentPath frmBrowseContentPath) {
        mFrmBrowseContentPath = frmBrowseContentPath;
    }

    @Override
    public void onClick(View v) {

        // Clicks from views other than btn_browse and btn_save are ignored.
        if (v.getId() == R.id.btn_browse) {
            FragmentManager fragmentManager = mFrmBrowseContentPath.getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            FrmEditContentPath frmEditContentPath = new FrmEditContentPath();
            // Replacing inside browse_path_fragment with a back stack entry lets Back return to
            // the browse fragment; IS_FOLDER_SIZE_REQUIRED is passed to the edit fragment as
            // false.
            fragmentTransaction.replace(R.id.browse_path_fragment, frmEditContentPath);
            Bundle bundle = new Bundle();
            bundle.putBoolean(FrmEditContentPath.IS_FOLDER_SIZE_REQUIRED, false);
            frmEditContentPath.setArguments(bundle);
            fragmentTransaction.addToBackStack("FrmEditContentPath");
            fragmentTransaction.commit();
        } else if (v.getId() == R.id.btn_save) {
            // A missing or non-directory path shows the error dialog. A valid path becomes the
            // metadata path, its metadata is loaded, the last viewed package screen is set to 3,
            // and ScrBase opens.
            CONTENTPATH = mFrmBrowseContentPath.getPath();
            // getPath must return non-null text, since new File(null) throws NullPointerException.
            File savePath = new File(CONTENTPATH);
            if (savePath.isDirectory()) {
                boolean exists = new File(CONTENTPATH).exists();
                // Stored in File.getPath form, which can differ from the typed text: "/sdcard/x/"
                // is kept as "/sdcard/x".
                ROSettings.getInstance().setUserSpecifiedContentPath(savePath.getPath());
                if (!exists) {
                    showErrorDailog(mFrmBrowseContentPath.getActivity().getString(R.string.browse_path_error_dialog), mFrmBrowseContentPath.getActivity().getString(R.string.browse_path_error_msg));
                } else {
                    // The raw typed text, not the File.getPath form, becomes the metadata path.
                    MasterDataProvider.getInstance(MainApplication.sContext).setMetadataPath(CONTENTPATH.toString());
                    // The folder's metadata is loaded; the content list shows it once stored.
                    MasterDataProvider.getInstance(MainApplication.sContext).getData(LicenseSettings.getInstance().getCurrentPackageId());
                    ConfigProvider.getInstance().setLastViewedPackageScreen(3);
                    // No intent flags are set, so ScrBase opens on top of this activity in the
                    // same task.
                    mFrmBrowseContentPath.startActivity(new Intent(mFrmBrowseContentPath.getActivity(), ScrBase.class));
                }
            } else {
                showErrorDailog(mFrmBrowseContentPath.getActivity().getString(R.string.browse_path_error_dialog), mFrmBrowseContentPath.getActivity().getString(R.string.browse_path_error_msg));
            }

        }
    }

    private void showErrorDailog(final String header, final String msg) {
        // The host activity must be a ScrBrowseContentPath; any other host makes this cast throw
        // ClassCastException.
        final ScrBrowseContentPath browseMetadataPath = (ScrBrowseContentPath) mFrmBrowseContentPath.getActivity();
        browseMetadataPath.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final MaterialDialog mMaterialDialog = new MaterialDialog(browseMetadataPath);
                mMaterialDialog.setTitle(header, browseMetadataPath.getResources().getColor(R.color.black_solid));
                mMaterialDialog.setMessage(msg, browseMetadataPath.getResources().getColor(R.color.black_solid));
                mMaterialDialog.setPositiveButton(browseMetadataPath.getString(R.string.button_str_ok),
                        ContextCompat.getColor(browseMetadataPath, R.color.colorPrimaryContent), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // OK clears the fragment's path field, so the user starts from an
                                // empty path.
                                mFrmBrowseContentPath.clearPath();
                                mMaterialDialog.dismiss();
                            }

                        });
                mMaterialDialog.show();
            }
        });
    }
}
