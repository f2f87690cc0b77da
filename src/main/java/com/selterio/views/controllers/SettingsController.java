/*
 * Handles clicks and checkbox changes on the settings fragment: wifi-only and background download
 * toggles, opening the cache-size editor, clearing the content cache, and moving content storage
 * between internal storage and the SD card. A storage switch writes ROSettings, pushes the cache
 * size and content path to DownloadController, refreshes the fragment's path and size labels, and
 * notifies the content UI. A switch is refused with a dialog while DownloadSchedular holds any
 * download request. The two downloading flags record that such a refusal was shown in one
 * direction, and the opposite branch checks that flag before showing its own.
 */
package com.selterio.views.controllers;

import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CompoundButton;

import com.selterio.MainApplication;
import com.selterio.R;
import com.selterio.data.models.ROSettings;
import com.selterio.features.content.notification.ROContentNotifierFactory;
import com.selterio.utils.MemoryUtils;
import com.selterio.views.FrmEditCacheSize;
import com.selterio.views.FrmSettings;
import com.evmevia.cachemanager.featurecontrollers.CMController;
import com.evmevia.cachemanager.utils.DownloadSchedular;
import com.evmevia.dialogcomponent.dialog.MaterialDialog;
import com.evmevia.downloadcomponent.controller.DownloadController;

import java.io.File;

/**
 * This class is controller for Frm settings
 */

public class SettingsController implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {


    /**
     * Used as a free-space threshold: the SD card counts as full when getAvailableSize reports
     * less than 1024 for the external path.
     */
    private static final int BYTE = 1024;
    /**
     * Set when a refusal dialog is shown while switching toward internal storage or toward the SD
     * card, respectively. Each is read by the branch for the other direction.
     */
    boolean downloadingOnIntStorage=false;
    boolean downloadingOnSdCard=false;
    private FrmSettings mSettingsFragment;

    public SettingsController(FrmSettings fragment) {
        mSettingsFragment = fragment;
    }

    /**
     * This method will change display of fragment on clicking any View
     *
     * @param view    View on which clicked
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // A transaction is begun on every click but committed only in the cache-size case.
        FragmentTransaction transaction = mSettingsFragment.getFragmentManager().beginTransaction();
        switch (id) {
            case R.id.rl_download_on_wifi_parent:
                mSettingsFragment.toggleDownloadOnWifiCheckBox();
                break;
            case R.id.rl_background_download_parent:
                mSettingsFragment.toggleBackgroundDownloadCheckBox();
                break;
            case R.id.rl_cache_size_parent:
            // The row and its icon both open the editor. The back-stack entry lets Back return to
            // settings.
            case R.id.img_set_cache:
                transaction.replace(R.id.fragment_container, new FrmEditCacheSize());
                transaction.addToBackStack("FrmEditCacheSize");
                transaction.commit();
                break;
            case R.id.rl_free_cache:
                final MaterialDialog materialDialog = new MaterialDialog(mSettingsFragment.getContext())
                        .setMessage(mSettingsFragment.getContext().getResources().getString(R.string.clear_cache_warning), mSettingsFragment.getContext().getResources().getColor(R.color.black));
                materialDialog.setPositiveButton(R.string.Ok, R.color.colorPrimaryContent, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The confirmation message and view refresh happen only when deletion
                        // reports success. On failure the dialog simply closes.
                        boolean isDeleted = new MemoryUtils().deleteContentCache();
                        if (isDeleted) {
                            mSettingsFragment.showMessageDialog(mSettingsFragment.getString(R.string.msg_clear_cache));
                            mSettingsFragment.refreshView();
                        }

                        materialDialog.dismiss();
                    }
                });
                materialDialog.setNegativeButton(R.string.Cancel, R.color.colorPrimaryContent, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        materialDialog.dismiss();
                    }
                });
                materialDialog.show();
                break;
        }
    }

    /**
     * This method will change contentStorage path on clicking on SaveToSdCard
     *
     * @param buttonView CompoundButton on which clicked
     * @param isChecked  checked state of button
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
        int id = buttonView.getId();
        switch (id) {
            case R.id.cb_save_to_sdcard:
                // Unchecking means moving content back to internal storage.
                if (!isChecked) {

                    // setSaveToSdCard runs before the labels and DownloadController are updated,
                    // so the cache size and content path they read come from ROSettings after the
                    // change.
                    if (!isContentsAreDownloading()) {
                        ROSettings.getInstance().setSaveToSdCard(isChecked);
                        setDataAccordingToStoragePath();
                        DownloadController.getInstance().setCacheSize(ROSettings.getInstance().getCacheSize());
                        DownloadController.getInstance().updateCachePath(ROSettings.getInstance().getContentPath());
                        ROSettings.getInstance().setSdCardWriatble(isChecked);
                        notifyContentUI();
                    } else {
                        final MaterialDialog materialDialog = new MaterialDialog(mSettingsFragment.getContext())
                                .setMessage(MainApplication.sContext.getString(R.string.contents_downloading_currently), mSettingsFragment.getContext().getResources().getColor(R.color.black));
                        materialDialog.setPositiveButton(MainApplication.sContext.getString(R.string.ok_msg), ContextCompat.getColor(mSettingsFragment.getActivity(), R.color.colorPrimaryContent), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                materialDialog.dismiss();
                            }
                        });
                        // The refusal is shown and the checkbox reverted only if no refusal toward
                        // internal storage was recorded before. The flag is set after the revert.
                        if(!downloadingOnIntStorage) {
                            materialDialog.show();
                            mSettingsFragment.toggleSaveToSdCardCheckBox();
                            downloadingOnSdCard=true;
                        }
                    }
                } else {

                    String message = null;
                    String posButtonMsg = null;
                    String title = null;
                    // Example outcomes: a mounted card with at least 1024 free and an unwritable
                    // external path gives sd_card_found_with_cache with Continue and a
                    // confirmation title. A full card gives sd_card_full with OK and a null title.
                    // No card gives sd_card_not_found with OK.
                    if(!isContentsAreDownloading()) {
                        if (isSdCardMounted()) {
                            if (!isSdCardFull()) {
                                if (!new MemoryUtils().isExternalPathWritable())
                                    message = MainApplication.sContext.getString(R.string.sd_card_found_with_cache);
                                else
                                    message = MainApplication.sContext.getString(R.string.sd_card_found);
                                posButtonMsg = MainApplication.sContext.getString(R.string.continue_msg);
                                title = MainApplication.sContext.getString(R.string.confirmation_msg);
                            } else {
                                message = MainApplication.sContext.getString(R.string.sd_card_full);
                                posButtonMsg = MainApplication.sContext.getString(R.string.ok_msg);
                            }
                        } else {
                            message = MainApplication.sContext.getString(R.string.sd_card_not_found);
                            posButtonMsg = MainApplication.sContext.getString(R.string.ok_msg);
                        }
                        final MaterialDialog materialDialogForStorage = new MaterialDialog(mSettingsFragment.getContext())
                                .setMessage(message, mSettingsFragment.getContext().getResources().getColor(R.color.black));
                        materialDialogForStorage.setTitle(title, mSettingsFragment.getContext().getResources().getColor(R.color.black));
                        materialDialogForStorage.setPositiveButton(posButtonMsg, ContextCompat.getColor(mSettingsFragment.getActivity(), R.color.colorPrimaryContent), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Card state is checked again at click time, because the card may
                                // have been removed or filled while the dialog was open. In those
                                // cases the checkbox is reverted and the setting stays false.
                                if (!isSdCardMounted()) {
                                    materialDialogForStorage.dismiss();
                                    mSettingsFragment.toggleSaveToSdCardCheckBox();
                                    ROSettings.getInstance().setSaveToSdCard(false);
                                } else if (!isSdCardFull()) {
                                    // The writable flag is set only when the external path is
                                    // writable, and it is never cleared on this path.
                                    if (new MemoryUtils().isExternalPathWritable())
                                        ROSettings.getInstance().setSdCardWriatble(true);
                                    ROSettings.getInstance().setSaveToSdCard(isChecked);
                                    notifyContentUI();
                                    DownloadController.getInstance().setCacheSize(ROSettings.getInstance().getCacheSize());
                                    DownloadController.getInstance().updateCachePath(ROSettings.getInstance().getContentPath());
                                    materialDialogForStorage.dismiss();
                                    setDataAccordingToStoragePath();
                                } else {
                                    materialDialogForStorage.dismiss();
                                    mSettingsFragment.toggleSaveToSdCardCheckBox();
                                    ROSettings.getInstance().setSaveToSdCard(false);
                                }
                            }
                        });

                        // Cancel is offered only when the switch can actually proceed. It reverts
                        // the checkbox and leaves the settings unchanged.
                        if (isSdCardMounted() && !isContentsAreDownloading() && !isSdCardFull()) {
                            materialDialogForStorage.setNegativeButton(R.string.Cancel, R.color.colorPrimaryContent, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    mSettingsFragment.toggleSaveToSdCardCheckBox();
                                    materialDialogForStorage.dismiss();
                                }
                            });
                        }
                        // The dialog appears only when the card is not already enabled, so
                        // checking an enabled card changes nothing here.
                        if (ROSettings.getInstance().isSdCardEnabled() == false && isChecked)
                            materialDialogForStorage.show();
                    } else {
                        final MaterialDialog materialDialog = new MaterialDialog(mSettingsFragment.getContext())
                                .setMessage(MainApplication.sContext.getString(R.string.contents_downloading_currently), mSettingsFragment.getContext().getResources().getColor(R.color.black));
                        materialDialog.setPositiveButton(MainApplication.sContext.getString(R.string.ok_msg), ContextCompat.getColor(mSettingsFragment.getActivity(), R.color.colorPrimaryContent), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                materialDialog.dismiss();
                            }
                        });
                        // Shown only if no refusal toward the SD card was recorded before, the
                        // card is not already enabled and the box is checked.
                        if(!downloadingOnSdCard && !ROSettings.getInstance().isSdCardEnabled() && isChecked) {
                            materialDialog.show();
                            downloadingOnIntStorage=true;
                            mSettingsFragment.toggleSaveToSdCardCheckBox();
                        }
                    }

                }
                break;
            case R.id.cb_Download_on_wifi:
                // The preference is stored first, and then CMController is notified of the change.
                ROSettings.getInstance().setIsDownloadOnlyOnWIFI(isChecked);
                CMController.getInstance().notifySettingsChanged(1);
                break;
            case R.id.cb_background_Download:
                ROSettings.getInstance().setIsBackgroundDownload(isChecked);
                CMController.getInstance().notifySettingsChanged(4);
                break;
        }
    }


    public void notifyContentUI() {
        // Sends the refresh event through the content notifier with no payload, so content screens
        // can react to the new storage location.
        ROContentNotifierFactory.getInstance().getNotifier(10010).eventNotify(10015, null);
    }

    public boolean isSdCardFull() {
        // Example: if getAvailableSize returns 512 for the external path, 512 < 1024, so the card
        // counts as full.
        return new MemoryUtils().getAvailableSize(new MemoryUtils().getExternalStoragePath()) < BYTE;
    }

    public boolean isSdCardMounted() {
        // getExternalFilesDirs returns one entry per storage volume, with null for an unavailable
        // volume and the primary volume first. The card counts as mounted only when there are at
        // least two entries and the first two are non-null; a device with only internal storage
        // returns one entry and gives false.
        File[] externalFilesDir = ContextCompat.getExternalFilesDirs(MainApplication.sContext, null);
        if (externalFilesDir.length > 1 && externalFilesDir[0] != null && externalFilesDir[1] != null)
            return true;
        return false;
    }

    public boolean isContentsAreDownloading() {
        // Any queued request counts, whichever storage it targets.
        if (DownloadSchedular.getInstance().getDownloadRequestList().size() > 0)
            return true;
        return false;
    }


    /**
     * Fills four labels: the content path, the size of the data at that path, the configured cache
     * size, and the fragment's free-space figure, all formatted by MemoryUtils.
     */
    public void setDataAccordingToStoragePath() {
        mSettingsFragment.tvContentPath.setText(ROSettings.getInstance().getContentPath());
        mSettingsFragment.tvContentSize.setText(new MemoryUtils().formatSize(new MemoryUtils().getSize(ROSettings.getInstance().getContentPath())));
        mSettingsFragment.tvCacheSize.setText(new MemoryUtils().formatSize(ROSettings.getInstance().getCacheSize()));
        mSettingsFragment.tvFreeSpace.setText(new MemoryUtils().formatSize(mSettingsFragment.getFreeSpace()));
    }


}
