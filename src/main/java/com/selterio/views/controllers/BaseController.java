/*
 * Turns notifier events into UI actions for one ScrBase screen: logout toasts and a return to
 * login, license-expiry and date-tampering dialogs, update prompts, and installing a downloaded
 * update. eventNotify is the single entry point; it dispatches by owner id, and initializer events
 * are dispatched a second time by the owner carried inside their InitializerEventObject. Callers
 * pair registerListeners with unregisterListeners, and notifier 113 is subscribed only after the
 * user accepts an in-app download. Most dialog work is posted through runOnUiThread so it runs on
 * the UI thread whatever thread delivers the event. Two dialog slots belong to each instance,
 * while the license and metadata dialogs share the static ScrBase.mMaterialDialog.
 */
package com.selterio.views.controllers;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.selterio.R;
import com.selterio.data.dataproviders.LicenseSettings;
import com.selterio.featurecontrollers.DrawerManager;
import com.selterio.featurecontrollers.LicenseManager;
import com.selterio.featurecontrollers.PackageManager;
import com.selterio.initializer.InitializerEventObject;
import com.selterio.notification.ROMainNotifierFactory;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;
import com.selterio.rodataprovider.notification.RODataProviderNotifierFactory;
import com.selterio.views.ScrBase;
import com.selterio.views.ScrLogin;
import com.selterio.views.ScrSplash;
import com.selterio.views.ScrSubComponent;
import com.lanmeria.components.versionchecker.UpgradeDetailsResponse;
import com.evmevia.customfontviews.RobotoMediumTextView;
import com.evmevia.dialogcomponent.dialog.MaterialDialog;
import com.evmevia.notification.IEventListener;

import java.io.File;
import java.io.Serializable;

public class BaseController implements IEventListener, Serializable {


    private boolean mIsMetaDataUpdated = false;

    private ScrBase mScrBase;
    /**
     * Transient, so dialogs are not serialized with the controller; after deserialization both
     * dialog fields start as null.
     */
    private transient MaterialDialog mPackageExpiredDialog = null;

    /**
     * One slot shared by the download progress dialog and the download error dialog, so only the
     * newest of them stays reachable for dismissal.
     */
    private transient MaterialDialog mMaterialDialog = null;
    private boolean mIsUpdateMandatory = false;
    /**
     * Intent extra key; launchLoginScreen sets it to true on the login intent.
     */
    public static final String SHOW_SKIP = "Show skip";

    public BaseController(ScrBase scrBase) {
        mScrBase = scrBase;
    }


    private void launchLoginScreen() {

        Intent intent = new Intent(mScrBase, ScrLogin.class);
        intent.putExtra(SHOW_SKIP, true);
        // NEW_TASK with CLEAR_TASK starts login as the only activity in a fresh task, so Back
        // cannot return to the logged-out screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mScrBase.startActivity(intent);
        mScrBase.finish();
    }

    /**
     * Subscribes to notifiers 102, 109 and 112 from ROMainNotifierFactory and 10011 from
     * RODataProviderNotifierFactory, passing 1000 or 500 as the second argument;
     * unregisterListeners removes the same four.
     */
    public void registerListeners() {
        ROMainNotifierFactory.getInstance().getNotifier(102).registerListener(this, 1000);
        ROMainNotifierFactory.getInstance().getNotifier(109).registerListener(this, 1000);
        RODataProviderNotifierFactory.getInstance().getNotifier(10011)
                .registerListener(this, 500);
        ROMainNotifierFactory.getInstance().getNotifier(112).registerListener(this, 1000);
    }

    /**
     * Notifier 112 is also part of registerListeners; this pair lets a caller hold only that one
     * subscription.
     */
    public void registerUpdateListeners() {
        ROMainNotifierFactory.getInstance().getNotifier(112).registerListener(this, 1000);
    }

    public void unRegisterUpdateListeners() {
        ROMainNotifierFactory.getInstance().getNotifier(112).unRegisterListener(this);
    }

    public void unregisterListeners() {
        ROMainNotifierFactory.getInstance().getNotifier(102)
                .unRegisterListener(this);
        ROMainNotifierFactory.getInstance().getNotifier(109).unRegisterListener(this);
        RODataProviderNotifierFactory.getInstance().getNotifier(10011)
                .unRegisterListener(this);
        ROMainNotifierFactory.getInstance().getNotifier(112)
                .unRegisterListener(this);
    }

    /**
     * Payload types depend on the code: 1 and 2 carry an InitializerEventObject, 1110 and 1200 an
     * Integer status, 1218 a String path and 1217 an Integer error code; a payload of another type
     * makes the cast throw ClassCastException. Unlisted codes are ignored, and every path returns
     * 3.
     */
    @Override
    public int eventNotify(int eventOwnerId, final Object eventObj) {

        LicenseSettings licSettings = LicenseSettings.getInstance();
        switch (eventOwnerId) {
            case 1:
                handleProcessFinished((InitializerEventObject) eventObj);
                break;
            case 2:
                handleProcessError((InitializerEventObject) eventObj);
                break;
            case 1109:
                // Switches the license to package id "-1" with an empty key, resets the last
                // viewed package screen and loads that package's config before the login screen
                // opens.
                licSettings.setCurrentPackageLicenseKey("");
                licSettings.setCurrentPackageId("-1");
                ConfigProvider.getInstance().setLastViewedPackageScreen(-1);
                ConfigProvider.getInstance().loadPackageConfig("-1");
                // show logout success message
                mScrBase.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Status 0 maps to the logout success toast in showLogoutMessage.
                        showLogoutMessage(0);
                        launchLoginScreen();
                        mScrBase.finish();
                    }
                });
                // The cart is cleared on the delivering thread; when that is not the UI thread
                // this runs before the posted logout runnable.
                PackageManager.getInstance().getCartList().clear();
                return 3;
            case 1110:
            case 1200:
                mScrBase.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // eventObj must be a non-null Integer; it is unboxed into the status that
                        // picks the toast text.
                        showLogoutMessage((Integer) eventObj);
                    }
                });
                return 3;

            case 1219:

                // The indeterminate progress dialog opened here is later dismissed by the error
                // path of event 1217.
                showProgressDialog();
                break;
            case 1218:
                String updatePath = (String) eventObj;
                // The payload is the path of the downloaded package file, handed to the system
                // installer.
                processUpgradeDownloadSuccess(updatePath);
                break;

            case 1217:
                handleUpgradeDownloadError((Integer) eventObj);
                break;
        }
        return 3;
    }

    /**
     * Builds the progress dialog in code: a vertical LinearLayout with a text line above an
     * indeterminate horizontal ProgressBar, both full width. A dialog still showing in
     * mMaterialDialog is dismissed first so two never stack; one held but not showing is simply
     * overwritten.
     */
    public void showProgressDialog() {

        mScrBase.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (mMaterialDialog != null && mMaterialDialog.isShowing()) {
                    mMaterialDialog.dismiss();
                    mMaterialDialog = null;
                }
                LinearLayout linearLayout = new LinearLayout(mScrBase);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                RobotoMediumTextView textView = new RobotoMediumTextView(mScrBase);
                textView.setText(mScrBase.getString(R.string.download_update_progress));
                ProgressBar progressBar = new ProgressBar(mScrBase, null, android.R.attr.progressBarStyleHorizontal);
                progressBar.setIndeterminate(true);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                linearLayout.addView(textView, layoutParams);
                linearLayout.addView(progressBar, layoutParams);
                mMaterialDialog = new MaterialDialog(mScrBase);
                mMaterialDialog.setContentView(linearLayout);
                mMaterialDialog.show();
            }
        });
    }

    /**
     * Dismisses whatever the slot holds, showing or not, and nulls it so the next dialog starts
     * fresh.
     */
    private void dismissProgressDialog() {

        mScrBase.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (mMaterialDialog != null) {
                    mMaterialDialog.dismiss();
                    mMaterialDialog = null;
                }
            }
        });
    }


    /**
     * Only codes 1 and 2 are handled, and both dismiss the progress dialog before the
     * error dialog. Other codes are ignored.
     */
    private void handleUpgradeDownloadError(int errorCode) {

        switch (errorCode) {
            case 1:

                dismissProgressDialog();
                showErrorDialog(mScrBase.getString(R.string.download_msg_wifi_unavailable));
                break;

            case 2:

                dismissProgressDialog();
                showErrorDialog(mScrBase.getString(R.string.update_download_error));
                break;
        }

    }

    /**
     * Reuses the mMaterialDialog slot for an error dialog whose only button ends the screen
     * through exitApp. Since dismissProgressDialog posts its runnable first, the old progress
     * dialog is cleared before this one fills the slot, whether called on the UI thread or not.
     */
    private void showErrorDialog(final String message) {

        mScrBase.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMaterialDialog = new MaterialDialog(mScrBase);
                mMaterialDialog.setTitle(mScrBase.getString(R.string.error_dialog_title), ContextCompat.getColor(mScrBase, R.color.black_solid));
                mMaterialDialog.setMessage(message, ContextCompat.getColor(mScrBase, R.color.black_solid));
                mMaterialDialog.setPositiveButton(mScrBase.getString(R.string.ok),
                        ContextCompat.getColor(mScrBase, R.color.colorPrimaryContent), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mMaterialDialog.dismiss();
                                exitApp();
                            }

                        });
                mMaterialDialog.show();
            }
        });
    }

    /**
     * Restarts through the splash screen only when mIsMetaDataUpdated is true; otherwise does
     * nothing.
     */
    public void handleActivityResume() {

        if (mIsMetaDataUpdated) {
            launchAppInit();
        }
    }


    /**
     * Passes processOnlyMandatoryDownloads=true to ScrSplash; CLEAR_TOP brings an existing
     * ScrSplash in this task to the front and finishes the activities above it.
     */
    private void launchAppInit() {
        Intent intent = new Intent(mScrBase.getApplicationContext(), ScrSplash.class);
        intent.putExtra("processOnlyMandatoryDownloads", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mScrBase.startActivity(intent);
        mScrBase.finish();
    }

    /**
     * The toast is a status line plus, for most codes, R.string.error formatted with the code
     * itself. For example 1001 gives the missing-fields text followed by the error string
     * formatted with 1001, while 0 and 10002 give the status line alone. Code 2015 sets no text
     * and opens login instead, yet the toast below still shows, with an empty string.
     */
    private void showLogoutMessage(int eventObj) {

        String errorStatusMessage = "";
        String errorMessage = "";
        switch (eventObj) {
            case 0:
                errorStatusMessage = mScrBase.getString(R.string.logout_successful_msg);
                break;

            case 1001:
                errorStatusMessage = mScrBase.getString(R.string.err_missing_required_fields);
                errorMessage = mScrBase.getString(R.string.error, eventObj);
                break;

            case 2002:
                errorStatusMessage = mScrBase.getString(R.string.invalid_email_ID);
                errorMessage = mScrBase.getString(R.string.error, eventObj);
                break;

            case 10002:
                errorStatusMessage = mScrBase.getString(R.string.str_network_error);
                break;

            case 10007:
                errorStatusMessage = mScrBase.getString(R.string.err_server_not_available);
                errorMessage = mScrBase.getString(R.string.error, eventObj);
                break;

            case 5001:
                errorStatusMessage = mScrBase.getString(R.string.appVersionError);
                errorMessage = mScrBase.getString(R.string.error, eventObj);
                break;

            case 2015:
                mScrBase.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        launchLoginScreen();
                        mScrBase.finish();
                    }
                });
                break;

            default:
                errorStatusMessage = mScrBase.getString(R.string.err_unknown_error_occurred);
                errorMessage = mScrBase.getString(R.string.error, eventObj);
                break;
        }

        // The two parts are joined with no separator, so any gap between them must come from the
        // string resources.
        Toast.makeText(mScrBase, errorStatusMessage + errorMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only owner 3 is handled: after an error in that step the license dialogs run only when the
     * current license is not valid. A null event is ignored.
     */
    private void handleProcessError(InitializerEventObject abstractEvent) {

        if (abstractEvent == null) {
            return;
        }
        int eventOwnerId = abstractEvent.getEventOwner();
        switch (eventOwnerId) {

            case 3:
                if (!LicenseManager.getInstance().isCurrentLicenseValid()) {
                    processLicenseCheckFinished();
                }
                break;
        }
    }

    /**
     * Routes a finished initializer step by its inner owner: 5 may show the metadata dialog, 3
     * runs the license checks, 4 reads the update check result, and 6 is re-sent on notifier 112.
     * Null events and other owners are ignored.
     */
    private void handleProcessFinished(InitializerEventObject abstractEvent) {

        if (abstractEvent == null) {
            return;
        }
        int eventOwnerId = abstractEvent.getEventOwner();
        switch (eventOwnerId) {

            case 5:
                processMetadataEvent(1,
                        abstractEvent.getOwnerState(),
                        abstractEvent.getEventObject());
                break;

            case 3:
                processLicenseCheckFinished();
                break;

            case 4:

                processUpgradeCheckFinished();

                break;
            case 6:

                // This controller also listens on 112, but eventNotify has no case 4, so the
                // re-sent event has no effect on it.
                ROMainNotifierFactory.getInstance().getNotifier(112)
                        .eventNotify(4, new InitializerEventObject(6, 0));
                break;
        }
    }

    private void loadSubComponent(int componentId) {

        Intent intent = new Intent(mScrBase, ScrSubComponent.class);
        intent.putExtra("SUBCOMPONENT_ID", componentId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mScrBase.startActivityForResult(intent, 100);

    }

    /**
     * Only ownerState 10103 with a non-null payload shows the dialog; every path returns 3.
     */
    private int processMetadataEvent(int eventOwnerId, int ownerState, Object eventObj) {

        switch (ownerState) {
            case 10103:
                if (eventObj != null) {

                    showUpdatedMetadataDialog("Metadata Updated");

                }
                break;
        }
        return 3;
    }

    /**
     * Writes the static ScrBase.mMaterialDialog, the slot the license dialogs also use, replacing
     * what it held without dismissing it. Unlike most dialogs here it is built and shown on the
     * calling thread; OK restarts from ScrSplash and finishes this screen.
     */
    private void showUpdatedMetadataDialog(final String message) {
        ScrBase.mMaterialDialog = new MaterialDialog(mScrBase);
        ScrBase.mMaterialDialog.setTitle(mScrBase.getString(R.string.error_dialog_title), ContextCompat.getColor(mScrBase, R.color.black_solid));
        ScrBase.mMaterialDialog.setMessage(message, ContextCompat.getColor(mScrBase, R.color.black_solid));
        ScrBase.mMaterialDialog.setPositiveButton(mScrBase.getString(R.string.ok),
                ContextCompat.getColor(mScrBase, R.color.colorPrimaryContent), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ScrBase.mMaterialDialog.dismiss();
                        Intent intent = new Intent(mScrBase, ScrSplash.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mScrBase.startActivity(intent);
                        mScrBase.finish();
                    }

                });
        ScrBase.mMaterialDialog.show();
    }

    /**
     * Expiry dialog first; failing that, a validation error code of -1005 or 410 shows the
     * date-tampering dialog, and otherwise nothing appears.
     */
    private void processLicenseCheckFinished() {

        String packageID = LicenseSettings.getInstance().getCurrentPackageId();

        // All four must hold: a license exists for the id, it is not valid, the id is not -1 and
        // the package is not free. The && short-circuits, so parseInt runs only after the first
        // two pass; a non-numeric id then throws NumberFormatException.
        if (LicenseManager.getInstance().getLicenseByPackageId(packageID) != null
                && !LicenseManager.getInstance().isCurrentLicenseValid() && Integer.parseInt(packageID) != Integer.parseInt("-1")
                && !PackageManager.getInstance().isFreePackage(packageID)) {
            {
                showPackageExpiredDialog();
            }

        } else
            if (LicenseManager.getInstance().getLicenseValidationErrorCode() == -1005
                    || LicenseManager.getInstance().getLicenseValidationErrorCode() == 410) {
                // Show error dialog that the user system date has
                // been reversed and resulted in date tampering
                if (ScrBase.mMaterialDialog != null && ScrBase.mMaterialDialog.isShowing()) {
                    ScrBase.mMaterialDialog.dismiss();
                    ScrBase.mMaterialDialog = null;
                }
                // The dialog is built on the calling thread; only show is posted to the UI thread.
                ScrBase.mMaterialDialog = new MaterialDialog(mScrBase);
                ScrBase.mMaterialDialog.setTitle(mScrBase.getString(R.string.err_invalid_date),
                        ContextCompat.getColor(mScrBase, R.color.dialog_title_color));
                String lastSuccessfulLicenseCheck = LicenseManager.getInstance().getFormattedLicCheckDate();
                String message = mScrBase.getString(R.string.err_date_tampering_defualt);
                // Without a last successful check date the default text is used; otherwise the
                // formatted date is put into the message.
                if (lastSuccessfulLicenseCheck != null) {
                    message = mScrBase.getString(R.string.err_date_tampering_with_date, lastSuccessfulLicenseCheck);
                }
                ScrBase.mMaterialDialog.setMessage(message, ContextCompat.getColor(mScrBase, R.color.dialog_text_color));
                ScrBase.mMaterialDialog.setPositiveButton(mScrBase.getString(R.string.ok), mScrBase.getResources().getColor(R.color.colorPrimaryContent), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // OK also clears the shared static slot, then closes the screen.
                        ScrBase.mMaterialDialog.dismiss();
                        ScrBase.mMaterialDialog = null;
                        mScrBase.finish();
                    }
                });
                mScrBase.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ScrBase.mMaterialDialog.show();

                    }
                });
            }


    }

    /**
     * Type 1 uses the mandatory message with Exit and Update buttons; any other type gets the
     * optional message with Later and Update now. The dialog is local, so no field tracks it.
     */
    public void showUpdateDialog(final int upgradeUrlType, final String upgradeUrl, final int type) {

        final String title = mScrBase.getString(R.string.update_dialog_title);
        final String message;
        if (type == 1) {
            message = mScrBase.getString(R.string.mandatory_update_dialog_msg, mScrBase.getString(R.string.app_name));
        } else {
            message = mScrBase.getString(R.string.optional_update_dialog_msg, mScrBase.getString(R.string.app_name));
        }
        final String negButtonText;
        final String posButtonText;
        if (type == 1) {
            negButtonText = mScrBase.getString(R.string.btn_exit);
            posButtonText = mScrBase.getString(R.string.btn_update);
        } else {
            negButtonText = mScrBase.getString(R.string.btn_later);
            posButtonText = mScrBase.getString(R.string.btn_update_now);
        }
        final MaterialDialog dialog = new MaterialDialog(mScrBase);
        dialog.setTitle(title, ContextCompat.getColor(mScrBase, R.color.black_solid));
        dialog.setMessage(message, ContextCompat.getColor(mScrBase, R.color.black_solid));
        dialog.setPositiveButton(posButtonText, ContextCompat.getColor(mScrBase, R.color.splash_background_color), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog.setPositiveListener(null);

                // upgradeUrlType 1 downloads in-app after subscribing to notifier 113; 2 opens the
                // URL in another app; other values only dismiss the dialog.
                if (upgradeUrlType == 1) {
                    registerUpgradeDownloadListeners();
                    UpdateController.getInstance().downloadAppUpdate(upgradeUrl);

                } else if (upgradeUrlType == 2) {

                    openUpdateLink(upgradeUrl);

                }

            }
        });
        dialog.setNegativeButton(negButtonText, ContextCompat.getColor(mScrBase, R.color.splash_background_color), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog.setNegativeListener(null);
                // For type 1 the negative button closes the screen with result 100; otherwise it
                // only dismisses.
                if (type == 1) {
                    exitApp();
                } else {
                    dialog.dismiss();
                }

            }
        });
        dialog.show();


    }


    private void processUpgradeDownloadSuccess(final String updatePath) {

        mScrBase.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Uri.fromFile gives a file: Uri; the MIME type marks it as an APK for the
                // installer, and NEW_TASK runs that activity in its own task.
                intent.setDataAndType(Uri.fromFile(new File(updatePath)), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mScrBase.startActivity(intent);
            }
        });

    }

    private void registerUpgradeDownloadListeners() {

        // Removing any earlier registration first keeps repeated accepts from adding this listener
        // twice.
        unregisterUpgradeDownloadListeners();
        ROMainNotifierFactory.getInstance().
                getNotifier(113).registerListener(this, 500);

    }

    public void unregisterUpgradeDownloadListeners() {

        ROMainNotifierFactory.getInstance().getNotifier(113)
                .unRegisterListener(this);
    }

    public void openUpdateLink(final String url) {

        // Any activity that handles ACTION_VIEW for the URL may open it; with none installed
        // startActivity throws ActivityNotFoundException.
        mScrBase.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private void exitApp() {

        // Result 100 reaches whichever activity started this screen for a result.
        mScrBase.setResult(100);
        mScrBase.finish();
    }

    private void processUpgradeCheckFinished() {
        // Set to true whatever the response turns out to be.
        mIsUpdateMandatory = true;
        final UpgradeDetailsResponse upgradeDetailsResponse = UpdateController.getInstance().getUpgradeDetailsResponse();

        // A null response or a type other than 1 or 2 shows nothing; otherwise the dialog is
        // posted to the main looper.
        if (upgradeDetailsResponse != null) {
            if (upgradeDetailsResponse.type == 2 || upgradeDetailsResponse.type == 1) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showUpdateDialog(upgradeDetailsResponse.upgradeUrlType, upgradeDetailsResponse.upgradeUrl, upgradeDetailsResponse.type);
                    }
                });
            }
        }


    }

    /**
     * The field is assigned only here and not cleared on dismiss, so once built it stops this
     * instance from showing the expiry dialog again.
     */
    public void showPackageExpiredDialog() {
        mScrBase.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mPackageExpiredDialog == null) {
                    final String title = mScrBase.getString(R.string.package_expired_dialog_title);
                    final String message = mScrBase.getString(R.string.package_expired_dialog_msg);
                    mPackageExpiredDialog = new MaterialDialog(mScrBase);
                    mPackageExpiredDialog.setTitle(title, ContextCompat.getColor(mScrBase, R.color.black_solid));
                    mPackageExpiredDialog.setMessage(message, ContextCompat.getColor(mScrBase, R.color.black_solid));
                    mPackageExpiredDialog.setPositiveButton(mScrBase.getString(R.string.Ok), ContextCompat.getColor(mScrBase, R.color.colorPrimaryContent), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPackageExpiredDialog.dismiss();
                            mPackageExpiredDialog.setPositiveListener(null);
                            // Only feature UI type 0 navigates: My Packages becomes the last
                            // viewed and highlighted drawer item, the last viewed package screen
                            // becomes 2, and the screen loads My Packages. Other types just close
                            // the dialog.
                            if (ConfigProvider.getInstance().getFeatureUiType() == 0) {
                                DrawerManager drawerManager = DrawerManager.getInstance();
                                drawerManager.setLastViewedComponent(drawerManager.getLocationOfDrawerItem(DrawerManager.DrawerMenuType.MyPackages));
                                drawerManager.highlightSelectedItem(drawerManager.getLocationOfDrawerItem(DrawerManager.DrawerMenuType.MyPackages));
                                ConfigProvider.getInstance().setLastViewedPackageScreen(2);
                                mScrBase.loadMyPackages();
                            }
                        }
                    });

                    mPackageExpiredDialog.show();

                }
            }
        });
    }
}
