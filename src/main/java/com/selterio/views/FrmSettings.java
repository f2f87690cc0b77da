/*
 * A settings screen that inflates the settings layout, hands one SettingsController to every row
 * and checkbox as click and checked-change listener, and fills the widgets from the ROSettings
 * singleton. onCreateView wires the listeners and sets the first checkbox states. onResume finds
 * the views again and reloads the content path, the SD card option, the cache size, the content
 * size and the free space, so values changed elsewhere appear when the user returns. onResume
 * relies on mView and the controller that onCreateView set up. The public toggle, refresh and
 * dialog methods let other code, such as the controller that is given this fragment, drive the
 * screen.
 */
package com.selterio.views;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.selterio.MainApplication;
import com.selterio.R;
import com.selterio.data.models.ROSettings;
import com.selterio.toolbarinterface.IToolbarManager;
import com.selterio.utils.MemoryUtils;
import com.selterio.views.controllers.SettingsController;
import com.evmevia.customfontviews.RobotoRegularTextView;
import com.evmevia.dialogcomponent.dialog.MaterialDialog;

import java.io.File;
import java.util.StringTokenizer;

/**
 * Fragment Settings screen
 *
 */
public class FrmSettings extends Fragment {
    /**
     * A single controller, built with this fragment, acts as the listener for all the rows and
     * checkboxes wired below.
     */
    private SettingsController mSettingsFragmentController;
    private View mView;
    /**
     * Holds the dialog that showMessageDialog opened last, so that the next call can dismiss it
     * before opening a new one.
     */
    private MaterialDialog mMaterialDialog;
    /**
     * These public fields are assigned in onResume, so they stay null until the first resume.
     */
    public RobotoRegularTextView tvCacheSize, tvContentSize, tvFreeSpace, tvContentPath,
            tvOfflineContent;
    public CheckBox cbSaveToSdCard;
    /**
     * Names of environment variables that getFreeSpace reads when the content path is not the
     * internal storage root.
     */
    private final String SECONDARY_STORAGE = "SECONDARY_STORAGE";
    private final String EXTERNAL_SDCARD_STORAGE = "EXTERNAL_SDCARD_STORAGE";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("FrmSettings", "onCreateView: " + System.currentTimeMillis());
        mView = inflater.inflate(R.layout.setting_fragment, container, false);
        ROSettings settings = ROSettings.getInstance();
        // ROSettings must be initialised with the activity before any of its values are read
        // below.
        settings.init(getActivity());
        mSettingsFragmentController = new SettingsController(this);
        RelativeLayout rlBackgroundDownloadParent = (RelativeLayout) mView.findViewById(R.id.rl_background_download_parent);
        rlBackgroundDownloadParent.setOnClickListener(mSettingsFragmentController);
        CheckBox cbBackgroundServiceDownload = (CheckBox) mView.findViewById(R.id.cb_background_Download);
        // The listener is attached before setChecked here, so restoring the stored state can reach
        // the controller's onCheckedChanged. The Wi-Fi checkbox below does it the other way round
        // and stays silent.
        cbBackgroundServiceDownload.setOnCheckedChangeListener(mSettingsFragmentController);
        cbBackgroundServiceDownload.setChecked(settings.isBackgroundDownload());
        RelativeLayout rlDownloadOnWifiParent = (RelativeLayout) mView.findViewById(R.id.rl_download_on_wifi_parent);
        rlDownloadOnWifiParent.setOnClickListener(mSettingsFragmentController);

        CheckBox cbDownloadOnWifi = (CheckBox) mView.findViewById(R.id.cb_Download_on_wifi);
        cbDownloadOnWifi.setChecked(settings.isDownloadOnlyOnWifi());
        cbDownloadOnWifi.setOnCheckedChangeListener(mSettingsFragmentController);

        RelativeLayout rlContentPathParent = (RelativeLayout) mView.findViewById(R.id.rl_content_path_parent);
        rlContentPathParent.setOnClickListener(mSettingsFragmentController);
        ImageButton imgBtnSetPath = (ImageButton) mView.findViewById(R.id.img_setPath);

        RelativeLayout rlCacheSizeParent = (RelativeLayout) mView.findViewById(R.id.rl_cache_size_parent);
        rlCacheSizeParent.setOnClickListener(mSettingsFragmentController);
        ImageButton imgBtnSetCacheSize = (ImageButton) mView.findViewById(R.id.img_set_cache);
        imgBtnSetCacheSize.setOnClickListener(mSettingsFragmentController);
        // Starts hidden. setEditCacheSizeVisiblility, called from onResume, decides the real
        // visibility once the content path is known.
        imgBtnSetCacheSize.setVisibility(View.INVISIBLE);
        RelativeLayout rlfreeCache = (RelativeLayout) mView.findViewById(R.id.rl_free_cache);
        rlfreeCache.setOnClickListener(mSettingsFragmentController);
        ((IToolbarManager) getActivity()).setToolbarTitle(R.string.component_settings);
        ((IToolbarManager) getActivity()).showBackArrowHideDrawer();
        return mView;
    }

    @Override
    public void onResume() {
        Log.e("FrmSettings", "onResume: " + System.currentTimeMillis());
        // Views are looked up again on every resume and stored in the public fields that
        // refreshView and other callers read.
        tvContentPath = (RobotoRegularTextView) mView.findViewById(R.id.tv_content_path);
        tvContentPath.setText(ROSettings.getInstance().getContentPath());

        cbSaveToSdCard = (CheckBox) mView.findViewById(R.id.cb_save_to_sdcard);

        tvOfflineContent = (RobotoRegularTextView) mView.findViewById(R.id.tv_desc_content_path);
        tvOfflineContent.setText(MainApplication.sContext.getString(R.string.save_to_sdcard));
        // The listener goes on first, so forcing the box off when no SD card is mounted also
        // notifies the controller. The stored setting is reset to match.
        cbSaveToSdCard.setOnCheckedChangeListener(mSettingsFragmentController);
        if (!mSettingsFragmentController.isSdCardMounted()) {
            cbSaveToSdCard.setChecked(false);
            ROSettings.getInstance().setSaveToSdCard(false);

        } else {
            cbSaveToSdCard.setChecked(ROSettings.getInstance().isSdCardEnabled());
        }

        String memoryUnit = getString(R.string.memory_unit_mb);
        tvCacheSize = (RobotoRegularTextView) mView.findViewById(R.id.tv_cache_size);
        tvCacheSize.setText(new MemoryUtils().formatSize((ROSettings.getInstance().getCacheSize())));

        tvContentSize = (RobotoRegularTextView) mView.findViewById(R.id.tv_content_size);
        // MemoryUtils measures everything under the current content path. The measurement is
        // repeated on every resume and by refreshView.
        tvContentSize.setText(new MemoryUtils().formatSize(new MemoryUtils().getSize(ROSettings.getInstance().getContentPath())));

        tvFreeSpace = (RobotoRegularTextView) mView.findViewById(R.id.tv_free_size);
        tvFreeSpace.setText(new MemoryUtils().formatSize(getFreeSpace()));

        // Runs after the content path label is set, because the cache button's visibility depends
        // on that same path.
        setEditCacheSizeVisiblility();
        CheckBox cbBackgroundServiceDownload = (CheckBox) mView.findViewById(R.id.cb_background_Download);
        cbBackgroundServiceDownload.setChecked(ROSettings.getInstance().isBackgroundDownload());
        CheckBox cbDownloadOnWifi = (CheckBox) mView.findViewById(R.id.cb_Download_on_wifi);
        cbDownloadOnWifi.setChecked(ROSettings.getInstance().isDownloadOnlyOnWifi());
        super.onResume();
    }

    public void setEditCacheSizeVisiblility() {
        ImageButton imgBtnSetCacheSize = (ImageButton) mView.findViewById(R.id.img_set_cache);
        // The check is an exact match against a space followed by a slash. Any other path, a plain
        // "/" included, makes the cache-size button visible.
        if (ROSettings.getInstance().getContentPath().equals(" /")) {
            imgBtnSetCacheSize.setVisibility(View.INVISIBLE);
        } else {
            imgBtnSetCacheSize.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Toggles the Download in background settings checkbox
     */
    public void toggleBackgroundDownloadCheckBox() {
        CheckBox cbBackgroundServiceDownload = (CheckBox) mView.findViewById(R.id.cb_background_Download);
        cbBackgroundServiceDownload.toggle();
    }

    /**
     * Toggles the save to SD card setting checkbox
     */
    public void toggleSaveToSdCardCheckBox() {
        ((CheckBox) mView.findViewById(R.id.cb_save_to_sdcard)).toggle();
    }

    /**
     * Toggles only when the system returns a Wi-Fi service. Otherwise the checkbox is hidden and
     * its state is left unchanged.
     */
    public void toggleDownloadOnWifiCheckBox() {


        if (getActivity().getSystemService(Context.WIFI_SERVICE) != null) {
            setCbVisibility(View.VISIBLE);
            CheckBox cbDownloadOnWifi = (CheckBox) mView.findViewById(R.id.cb_Download_on_wifi);
            cbDownloadOnWifi.toggle();
        } else {
            setCbVisibility(View.INVISIBLE);
        }
    }

    private void setCbVisibility(int visibilty) {
        CheckBox cbDownloadOnWifi = (CheckBox) mView.findViewById(R.id.cb_Download_on_wifi);
        cbDownloadOnWifi.setVisibility(visibilty);
    }



    /**
     * Takes the first segment of the internal storage path as a root; for example,
     * "/storage/emulated/0" gives "storage". A content path equal to "/storage" reports internal
     * free space. Any other path picks external or internal free space from the SD card setting. A
     * path with no characters other than "/" leaves nextToken with nothing to return, and it
     * throws NoSuchElementException.
     */
    public long getFreeSpace() {
        long freeSpace = 0;
        StringTokenizer tokens = new StringTokenizer(new MemoryUtils().getInternalStoragePath());
        if (ROSettings.getInstance().getContentPath().equals(File.separator + tokens.nextToken("/"))) {
            freeSpace = new MemoryUtils().getInternalAvailableStorage();
        } else {
            String secStorage = System.getenv(SECONDARY_STORAGE);
            if (secStorage == null || secStorage.length() == 0) {
                secStorage = System.getenv(EXTERNAL_SDCARD_STORAGE);
            }

            if (ROSettings.getInstance().isSdCardEnabled()) {
                freeSpace = new MemoryUtils().getExternalAvailableStorage();
            } else {
                freeSpace = new MemoryUtils().getInternalAvailableStorage();
            }
        }
        return freeSpace;
    }

    /**
     * Method to show message dialog.
     *
     * @param message, message to be displayed on the dilaog
     */
    public void showMessageDialog(String message) {
        // At most one message dialog is on screen: a dialog that is still showing is dismissed
        // before the field is replaced.
        if (mMaterialDialog != null && mMaterialDialog.isShowing()) {
            mMaterialDialog.dismiss();
        }

        FragmentActivity context = getActivity();
        mMaterialDialog = new MaterialDialog(context);
        mMaterialDialog.setTitle(getString(R.string.success_dialog_title), ContextCompat.getColor(context, R.color.black_solid));
        mMaterialDialog.setMessage(message, ContextCompat.getColor(context, R.color.black_solid));
        // The OK handler dismisses whatever dialog the field refers to when it is clicked. That is
        // always the newest one, because the field is replaced on each call.
        mMaterialDialog.setPositiveButton(getString(R.string.ok), ContextCompat.getColor(context, R.color.colorPrimaryContent), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMaterialDialog.dismiss();
            }
        });
        mMaterialDialog.show();
    }

    /**
     * Updates only the content size label. It needs onResume to have run first, or tvContentSize
     * is still null.
     */
    public void refreshView() {
        tvContentSize.setText(new MemoryUtils().formatSize(new MemoryUtils().getSize(ROSettings.getInstance().getContentPath())));
    }
}
