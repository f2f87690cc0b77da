/*
 * Runs the splash screen's startup and picks the first real screen. The constructor either blocks
 * a rooted device with a dialog or starts a 2-second timer. The timer leads to a
 * storage-permission request, then initApp, which handles an app-version upgrade, sets up logging
 * and databases, and asks whether initialization is still valid. Initializer, data-provider and
 * update-download events arrive through eventNotify, which passes them by event owner into
 * handlers. Those handlers set the status text, show dialogs, restart initializer flows, or end in
 * proceedFurther and launchLoginScreen, which choose the next activity from license type, saved
 * user, packages and config. The mMaterialDialog field is shared by the progress, error and date
 * dialogs, and deinit drops all listeners and the activity reference.
 */
package com.selterio.views.controllers;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.selterio.MainApplication;
import com.selterio.R;
import com.selterio.data.dataproviders.LicenseSettings;
import com.selterio.data.models.ROSettings;
import com.selterio.featurecontrollers.DatabaseManager;
import com.selterio.featurecontrollers.LicenseManager;
import com.selterio.featurecontrollers.MetadataManager;
import com.selterio.featurecontrollers.PackageManager;
import com.selterio.featurecontrollers.UserManager;
import com.selterio.initializer.ApplicationInitializer;
import com.selterio.initializer.InitializerEventObject;
import com.selterio.maxcountfeaturecontrollers.MaxCountDatabaseManager;
import com.selterio.notification.ROMainNotifierFactory;
import com.selterio.rodataprovider.data.database.LastVisitedLevelInfoTable;
import com.selterio.rodataprovider.data.database.UserTable;
import com.selterio.rodataprovider.dataproviders.AppConfigSettings;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;
import com.selterio.rodataprovider.dataproviders.MasterDataProvider;
import com.selterio.rodataprovider.notification.RODataProviderNotifierFactory;
import com.selterio.rodataprovider.utils.Device;
import com.selterio.rodataprovider.utils.Locale;
import com.selterio.utils.AppUtils;
import com.selterio.utils.LogManager;
import com.selterio.utils.ROLogger;
import com.selterio.views.IPermissionRequestListener;
import com.selterio.views.ScrBase;
import com.selterio.views.ScrBrowseContentPath;
import com.selterio.views.ScrGetLicense;
import com.selterio.views.ScrLogin;
import com.selterio.views.ScrSplash;
import com.lanmeria.components.versionchecker.UpgradeDetailsResponse;
import com.evmevia.customfontviews.RobotoMediumTextView;
import com.evmevia.customfontviews.RobotoRegularTextView;
import com.evmevia.dialogcomponent.dialog.MaterialDialog;
import com.evmevia.logger.Log;
import com.evmevia.networkcomponent.NetworkManager;
import com.evmevia.notification.IEventListener;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * Implements IPermissionRequestListener so ScrSplash can report the storage-permission result back
 * here, and IEventListener so every notifier it registers with delivers to eventNotify.
 */
public class SplashController implements IPermissionRequestListener, IEventListener {

    private final String TAG = "SplashController: ";
    /**
     * 2 * 1000 = 2000 ms, the time the timer thread sleeps so the splash layout is visible before
     * startup work begins.
     */
    private final int UI_DELAY = 2 * 1000;
    /**
     * Resolves at runtime to the simple class name plus ": ", for example "SplashController: ",
     * and prefixes the eventNotify and processAppInvalidState log lines.
     */
    public final String mTag = getClass().getSimpleName() + ": ";
    /**
     * Intent extra key that is put with the value true on the ScrLogin intent when no user row is
     * saved and no last package screen is recorded.
     */
    public static final String SHOW_SKIP = "Show skip";
    /**
     * The owning activity, used for resources, dialogs and starting activities. deinit sets it to
     * null, and most methods here dereference it, so deinit belongs at the end of the controller's
     * life.
     */
    public ScrSplash mScrSplash = null;
    private Class mNextScreen;
    /**
     * Set by initApp from handleAppUpdate. When true, handleInitializationFinished skips its own
     * startExecution because handleAppUpdate has already started one.
     */
    private boolean isAppUpdate = false;

    /**
     * Holds whichever progress, error or date dialog is current. showProgressDialog,
     * dismissProgressDialog, showErrorDialog and proceedFurther all replace or clear it, so
     * dismissing it can close an error dialog as well as the progress one.
     */
    private MaterialDialog mMaterialDialog;

    public SplashController(ScrSplash scrSplash) {
        mScrSplash = scrSplash;

        // The check runs only when the integer resource equals 1. Because && short-circuits,
        // Device.isRooted is never called when the check is off.
        boolean isRootCheckRequired = mScrSplash.getResources().getInteger(R.integer.IS_ROOT_CHECK_REQUIRED) == 1;
        if (isRootCheckRequired && new Device().isRooted(mScrSplash)) {
            // A local dialog rather than the field, so the progress and error helpers never see or
            // dismiss it. On a rooted device the only way out is its OK button calling exitApp,
            // and the splash timer never starts.
            final MaterialDialog mMaterialDialog = new MaterialDialog(mScrSplash);
            mMaterialDialog.setTitle(mScrSplash.getString(R.string.rooted_device_dialog_heading), mScrSplash.getResources().getColor(R.color.black_solid));
            mMaterialDialog.setMessage(mScrSplash.getString(R.string.rooted_device_error_msg), mScrSplash.getResources().getColor(R.color.black_solid));
            mMaterialDialog.setPositiveButton(mScrSplash.getString(R.string.button_str_ok), mScrSplash.getResources().getColor(R.color.colorPrimaryContent), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMaterialDialog.setPositiveListener(null);
                    exitApp();
                }
            });
            mMaterialDialog.show();
        } else {
            startSplashTimer();
        }
    }

    /**
     * ScrSplash shows the explanatory text when needed and reports the outcome to
     * onPermissionGranted on this controller.
     */
    private void checkStoragePermission() {
        mScrSplash.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, mScrSplash.getString(R.string.info_text_permission_storage),
                this);
    }

    /**
     * Reacts only to WRITE_EXTERNAL_STORAGE and ignores other permissions. The listener is cleared
     * first so a later result cannot re-enter. A grant continues into initApp; a denial exits.
     */
    @Override
    public void onPermissionGranted(String permission, boolean result) {
        if (permission != null && permission.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            mScrSplash.setPermissionRequestListener(null);
            if (result) {
                initApp();
            } else {
                exitApp();
            }
        }
    }

    /**
     * Order matters. handleAppUpdate runs first because it registers the initializer listener and
     * may start execution. The logger is set up before the header is written.
     * handleInitializationFinished runs last and reads the isAppUpdate flag set here.
     */
    public void initApp() {
        isAppUpdate = handleAppUpdate();
        ROLogger logger = new ROLogger();
        // The MainApplication flag keeps the logger from being initialized twice in one process.
        // uploadLogs is still called on this local instance.
        if (!MainApplication.mIsLoggerInitialised) logger.initialize(MainApplication.sContext);
        // A failure while building the log header is logged at level 6 and does not stop startup.
        try {
            Log.log(4, "*****************************HEADER START*************************************");
            Log.log(4, AppUtils.getLogFileHeader(MainApplication.sContext));
            Log.log(4, "*****************************HEADER END*************************************");
        } catch (Exception e) {
            Log.log(6, "initApp:Exception: " + android.util.Log.getStackTraceString(e));
        }

        GetKeyHash();

        logger.uploadLogs();

        MaxCountDatabaseManager.getInstance().initializeDatabase();

        handleInitializationFinished();
    }

    /**
     * Method to set Locale of User
     *
     * @param forceUpdate : boolean
     */
    private void setUserLocale(boolean forceUpdate) {
        // Recomputes the locale only when forced or when none is stored. Example: stored "en",
        // device now "de", forced → the package timestamp is reset and "de" is saved. Stored null
        // → the new value is saved without a reset, since nothing changed.
        String oldLocale = ROSettings.getInstance().getUserLocale();
        if (forceUpdate || oldLocale == null) {
            String newLocale = new Locale().getLocale(mScrSplash);
            if (oldLocale != null && !oldLocale.equals(newLocale)) {
                //invalidate the local time stamp so that each time new call is made
                PackageManager.getInstance().resetLastTimeStamp();
            }
            ROSettings.getInstance().setUserLocale(newLocale);
        }
    }

    /**
     * Compares the stored version code with the installed one. Example: stored 41, installed 42 →
     * the reset steps run, 42 is saved, and the method returns true. If getPackageInfo throws, the
     * installed code stays 0, so a stored code of 0 or more never counts as an upgrade.
     */
    private boolean handleAppUpdate() {
        int iSavedVersionCode = AppConfigSettings.getInstance().getAppVersionCode();
        int iCurrentVersionCode = 0;

        try {
            iCurrentVersionCode = mScrSplash.getPackageManager().getPackageInfo(mScrSplash.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            Log.log(6, "handleAppUpdate:Exception: " + android.util.Log.getStackTraceString(e));
        }

        Log.log(4, "handleAppUpdate: savedVersion : " + iSavedVersionCode + " currentVersion: " + iCurrentVersionCode);
        // Registered on both paths so this controller hears initializer events, including those
        // from the startExecution below.
        registerListeners();
        if (iSavedVersionCode < iCurrentVersionCode) {
            // The reset steps run before startExecution so the new run starts from default
            // settings and without the old config table.
            ROSettings.getInstance().changeCacheFolderName();

            ROSettings.getInstance().writeDefaultSettings();

            LogManager.getInstance().changeLogFileNameToCurrentDate();

            DatabaseManager.getInstance().dropConfigDataTable();

            ApplicationInitializer.getInstance().startExecution(false);

            // The new version code is saved only after every reset step. If any step throws, the
            // old code stays stored and the upgrade work repeats on the next launch.
            AppConfigSettings.getInstance().setAppVersionCode(iCurrentVersionCode);
            return true;
        }
        return false;
    }

    /**
     * For each signing certificate, takes a "SHA" (SHA-1) digest and Base64-encodes it with flag 0
     * (DEFAULT, which appends a line break), then writes the result to both the app log and
     * standard output. Every exception is caught and only logged, so startup continues.
     */
    private void GetKeyHash() {
        try {
            PackageInfo info = mScrSplash.getPackageManager().getPackageInfo(mScrSplash.getPackageName(), android.content.pm.PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String KeyHashContent = new String(Base64.encode(md.digest(), 0));
                Log.log(4, "keyhash= " + KeyHashContent);
                System.out.println("keyhash= " + KeyHashContent);
            }
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            android.util.Log.e("name not found", e.toString());
        } catch (NoSuchAlgorithmException e) {
            android.util.Log.e("no such an algorithm", e.toString());
        } catch (Exception e) {
            android.util.Log.e("exception", e.toString());
        }
    }

    /**
     * Runs on a background thread so the 2000 ms sleep does not block the UI. Because the
     * permission check sits in finally, it runs even when the sleep is interrupted or the status
     * update throws. setStatus("") also makes the progress layout visible.
     */
    private void startSplashTimer() {
        new Thread() {
            public void run() {
                super.run();
                try {
                    mScrSplash.getClass();
                    Thread.sleep(UI_DELAY);
                    //once the UI elements are shown to the user, proceed further
                    if (ApplicationInitializer.getInstance().isConfigDataValid()) {
                        setStatus("");
                    }
                } catch (Exception e) {
                } finally {
                    checkStoragePermission();
                }
            }
        }.start();

    }

    /**
     * Unregisters before registering, so the many repeated calls in processAppInvalidState
     * re-register this listener on notifier 112 instead of adding it again.
     */
    public void registerListeners() {
        unregisterListeners();
        ROMainNotifierFactory.getInstance().getNotifier(112).registerListener(this, 100);
    }

    public void unregisterListeners() {
        ROMainNotifierFactory.getInstance().getNotifier(112).unRegisterListener(this);
    }

    public void registerDateChangedListener() {
        ROMainNotifierFactory.getInstance().getNotifier(104)
                .registerListener(this, 500);
    }

    public void unRegisterDateChangedListener() {
        ROMainNotifierFactory.getInstance().getNotifier(104)
                .unRegisterListener(this);
    }

    /**
     * Called from the update dialog just before UpdateController.downloadAppUpdate, so this
     * controller is already listening on notifier 113 when the download starts.
     */
    private void registerUpgradeDownloadListeners() {
        unregisterUpgradeDownloadListeners();
        ROMainNotifierFactory.getInstance().getNotifier(113).registerListener(this,
                500);
    }

    public void unregisterUpgradeDownloadListeners() {
        ROMainNotifierFactory.getInstance().getNotifier(113).unRegisterListener(this);
    }

    /**
     * Hands the URL to any app that handles ACTION_VIEW for it, and does not close the splash
     * screen.
     */
    public void openUpdateLink(String updateUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
        mScrSplash.startActivity(intent);
    }

    /**
     * Starts mNextScreen only while the splash is not already finishing, but always finishes the
     * splash.
     */
    private void launchNextScreen() {
        Intent oIntent = new Intent(mScrSplash, mNextScreen);
        oIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!mScrSplash.isFinishing()) mScrSplash.startActivity(oIntent);
        mScrSplash.finish();
    }

    /**
     * With feature UI type 0: if the user has no active package, a free package opens screen 0,
     * otherwise a catalog opens screen 1, otherwise the activation screen opens. If the user has a
     * package, screen 2 opens. Any other UI type records screen 3 and opens ScrBase.
     */
    private void launchNextDesiredScreen() {
        Log.log(4, "SplashController:  launchNextDesiredScreen: ");
        ConfigProvider configProvider = ConfigProvider.getInstance();
        if (configProvider.getFeatureUiType() == 0) {
            if (LicenseManager.getInstance().getActivePackageByUserId().size() == 0) {
                if (configProvider.isFreePackageEnabled()) {
                    launchFragment(0);
                } else if (configProvider.isCatelogEnabled()) {
                    launchFragment(1);
                } else {
                    launchActivationScreen();
                }
            } else {
                launchMyPackageFragment();
            }
        } else {
            configProvider.setLastViewedPackageScreen(3);
            Intent intent = new Intent(mScrSplash, ScrBase.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (!mScrSplash.isFinishing()) mScrSplash.startActivity(intent);
            mScrSplash.finish();
        }
    }

    /**
     * Chooses the next activity. License type 0 branches on purchased package count, data source
     * and content path. Any other license type branches on saved user, last viewed screen and paid
     * licenses. The early returns finish the splash themselves, and every other path reaches the
     * finish at the end.
     */
    private void launchLoginScreen() {
        ConfigProvider configProvider = ConfigProvider.getInstance();
        Intent intent;
        int packagesCount = PackageManager.getInstance().getAllPurchesedPacakges().size();

        int licenseType = LicenseSettings.getInstance().getLicenseType();
        if (licenseType == 0) {
            // With no purchased packages and data source 1, the license screen opens with
            // Skip_Login false.
            if (packagesCount == 0 && configProvider.getDataProviderSource() == 1) {
                intent = new Intent(mScrSplash, ScrGetLicense.class);
                intent.putExtra("Skip_Login", false);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mScrSplash.startActivity(intent);
                mScrSplash.finish();
                return;
            } else if (packagesCount >= 1 && (configProvider.getDataProviderSource() == 1) && (ROSettings.getInstance().getContentDataPath().equals(""))) {
                intent = new Intent(mScrSplash, ScrBrowseContentPath.class);
                mScrSplash.startActivity(intent);
                mScrSplash.finish();
                return;
            } else {
                launchNextDesiredScreen();
            }
        } else {
            // checkUserPhoto runs here and again just before startActivity below, so it runs twice
            // on this path when the splash is not finishing.
            UserManager userManager = new UserManager();
            userManager.checkUserPhoto();
            intent = new Intent();
            UserTable userTable = new UserTable();
            // All six filters are null, so every user row is loaded. A saved user means at least
            // one row, and a null or empty list means none.
            ArrayList<Object> userDetailList = userTable.load(null, null, null, null, null, null);
            boolean isUserIdSaved = !(userDetailList == null || userDetailList.size() == 0);
            if (isUserIdSaved) {
                // -1 means no package screen has been recorded yet, so the first-run choices below
                // apply.
                if (configProvider.getLastViewedPackageScreen() == -1) {
                    int featureUiType = configProvider.getFeatureUiType();
                    if (LicenseManager.getInstance().getUsersPaidLicenses().size() == 0) {
                        // Catalog takes priority over free package. Worked case: no paid licenses,
                        // catalog off, free package on, feature UI type 0 → screen 2 is stored and
                        // ScrBase opens with CLEAR_TOP, then the splash finishes.
                        if (configProvider.isCatelogEnabled()) {
                            launchFragment(1);
                            mScrSplash.finish();
                            // Returns before the shared start and finish below. launchFragment has
                            // already started ScrBase, and the splash is finished just above.
                            return;
                        } else if (configProvider.isFreePackageEnabled()) {
                            if (featureUiType == 0) {
                                configProvider.setLastViewedPackageScreen(2);
                            } else {
                                configProvider.setLastViewedPackageScreen(3);
                            }
                            intent = new Intent(mScrSplash, ScrBase.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        } else {
                            // With no paid licenses and neither catalog nor free package, the user
                            // is sent to get a license, and login is skipped because a user is
                            // already saved.
                            intent = new Intent(mScrSplash, ScrGetLicense.class);
                            intent.putExtra("Skip_Login", true);
                        }
                    } else {
                        // Users with paid licenses still go to folder selection first when data
                        // source is 1 and no content path is stored.
                        if ((ROSettings.getInstance().getContentDataPath().equals("")) && (ConfigProvider.getInstance().getDataProviderSource() == 1)) {
                            intent = new Intent(mScrSplash, ScrBrowseContentPath.class);
                        } else {
                            if (featureUiType == 0) {
                                configProvider.setLastViewedPackageScreen(2);
                            } else {
                                configProvider.setLastViewedPackageScreen(3);
                            }
                            intent = new Intent(mScrSplash, ScrBase.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        }
                    }
                } else {
                    // A screen was viewed before. The content path is checked first; then, for
                    // data source 3 with no active license among purchased packages, the license
                    // screen opens; otherwise ScrBase opens.
                    if ((ROSettings.getInstance().getContentDataPath().equals("")) && (ConfigProvider.getInstance().getDataProviderSource() == 1)) {
                        intent = new Intent(mScrSplash, ScrBrowseContentPath.class);
                    } else if ((LicenseManager.getInstance().getActiveLicensesFromPurchasedPackages().size() == 0) && ConfigProvider.getInstance().getDataProviderSource() == 3) {
                        intent = new Intent(mScrSplash, ScrGetLicense.class);
                        intent.putExtra("Skip_Login", true);
                    } else {
                        intent = new Intent(mScrSplash, ScrBase.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                }
            } else {
                // With no saved user, first runs get the login screen with a skip option. Users
                // who have viewed a package screen before go straight to ScrBase.
                if (configProvider.getLastViewedPackageScreen() == -1) {
                    intent = new Intent(mScrSplash, ScrLogin.class);
                    intent.putExtra(SHOW_SKIP, true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else {
                    intent = new Intent(mScrSplash, ScrBase.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
            }
            // The intent is started only when the splash is not already finishing, but the finish
            // below always runs.
            if (!mScrSplash.isFinishing()) {
                userManager = new UserManager();
                userManager.checkUserPhoto();
                mScrSplash.startActivity(intent);
            }
        }
        mScrSplash.finish();
    }

    /**
     * NEW_TASK together with CLEAR_TASK removes the existing back stack, so the license screen
     * becomes the only activity in its task, with login skipped.
     */
    private void launchActivationScreen() {
        Intent activationScreenIntent = new Intent(mScrSplash, ScrGetLicense.class);
        activationScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activationScreenIntent.putExtra("Skip_Login", true);
        mScrSplash.startActivity(activationScreenIntent);
        mScrSplash.finish();
    }

    /**
     * Posts to the UI thread so event handlers can call it from any thread. The dialog's only
     * button dismisses it and exits the app.
     */
    private void showConfigErrorDailog(final String errorHeader, final String errorMsg) {
        mScrSplash.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final MaterialDialog mMaterialDialog = new MaterialDialog(mScrSplash);
                mMaterialDialog.setTitle(errorHeader, mScrSplash.getResources().getColor(R.color.black_solid));
                mMaterialDialog.setMessage(errorMsg, mScrSplash.getResources().getColor(R.color.black_solid));
                mMaterialDialog.setPositiveButton(mScrSplash.getString(R.string.button_str_ok), ContextCompat.getColor(mScrSplash, R.color.colorPrimaryContent), new View.OnClickListener() {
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
     * Result code 100 is also one of the two result codes that handleActivityResult treats as a
     * reason to finish.
     */
    public void exitApp() {
        mScrSplash.setResult(100);
        mScrSplash.finish();
    }

    /**
     * Replaces a showing dialog in mMaterialDialog with a vertical layout holding a message above
     * an indeterminate horizontal bar. A stored dialog that is not showing is simply overwritten.
     */
    public void showProgressDialog() {
        mScrSplash.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMaterialDialog != null && mMaterialDialog.isShowing()) {
                    mMaterialDialog.dismiss();
                    mMaterialDialog = null;
                }

                LinearLayout progressDialog = new LinearLayout(mScrSplash);
                progressDialog.setOrientation(LinearLayout.VERTICAL);
                RobotoMediumTextView textViewMsg = new RobotoMediumTextView(mScrSplash);
                textViewMsg.setText(mScrSplash.getString(R.string.download_update_progress));
                ProgressBar progressBar = new ProgressBar(mScrSplash, null, android.R.attr.progressBarStyleHorizontal);
                progressBar.setIndeterminate(true);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                progressDialog.addView(textViewMsg, layoutParams);
                progressDialog.addView(progressBar, layoutParams);

                mMaterialDialog = new MaterialDialog(mScrSplash);
                mMaterialDialog.setContentView(progressDialog);
                mMaterialDialog.show();
            }
        });
    }

    /**
     * Clears whatever dialog the field holds. Both this and showErrorDialog post runnables to the
     * UI thread, and these run in order, so calling this first and then showErrorDialog closes the
     * old dialog before the new one is stored.
     */
    public void dismissProgressDialog() {
        mScrSplash.runOnUiThread(new Runnable() {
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
     * OK either exits or continues through proceedFurther. The dialog is stored in mMaterialDialog
     * but shown only while the app is in the foreground; otherwise neither action runs.
     */
    private void showErrorDialog(final String errorMsg, final boolean performExit) {
        mScrSplash.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMaterialDialog = new MaterialDialog(mScrSplash);
                mMaterialDialog.setTitle(mScrSplash.getString(R.string.error_dialog_title), ContextCompat.getColor(mScrSplash, R.color.black_solid));
                mMaterialDialog.setMessage(errorMsg, ContextCompat.getColor(mScrSplash, R.color.black_solid));
                mMaterialDialog.setPositiveButton(mScrSplash.getString(R.string.ok), ContextCompat.getColor(mScrSplash, R.color.colorPrimaryContent), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mMaterialDialog.dismiss();
                        if (performExit) {
                            exitApp();
                        } else {
                            proceedFurther();
                        }
                    }
                });
                if (mScrSplash.isAppInForground()) {
                    mMaterialDialog.show();
                }
            }
        });
    }

    /**
     * Registered just before launchBrowsePathScreen; deinit removes it through
     * unregisterBrowsePathListener.
     */
    private void registerBrowsePathListeners() {
        ROMainNotifierFactory.getInstance().getNotifier(111)
                .registerListener(this, 1000);
    }

    /**
     * Type 1 is mandatory, with Exit and Update buttons; any other type gets Later and Update now,
     * where Later continues through proceedFurther. On Update, URL type 1 downloads in the app and
     * URL type 2 opens the link; any other URL type only closes the dialog. It does not post to
     * the UI thread itself, and processUpgradeCheckFinished posts it to the main looper.
     */
    public void showUpdateDialog(final int iUplodUrlType, final String upodUrl, final int type) {
        final MaterialDialog dialog;
        final String updateDialogTitle = mScrSplash.getString(R.string.update_dialog_title);
        final String updateDialogMsg;
        if (type == 1) {
            updateDialogMsg = mScrSplash.getString(R.string.mandatory_update_dialog_msg, mScrSplash.getString(R.string.app_name));
        } else {
            updateDialogMsg = mScrSplash.getString(R.string.optional_update_dialog_msg, mScrSplash.getString(R.string.app_name));
        }
        String negativeButtonText;
        String positiveButtonText;
        if (type == 1) {
            negativeButtonText = mScrSplash.getString(R.string.btn_exit);
            positiveButtonText = mScrSplash.getString(R.string.btn_update);
        } else {
            negativeButtonText = mScrSplash.getString(R.string.btn_later);
            positiveButtonText = mScrSplash.getString(R.string.btn_update_now);
        }

        dialog = new MaterialDialog(mScrSplash);
        dialog.setTitle(updateDialogTitle, ContextCompat.getColor(mScrSplash, R.color.black_solid));
        dialog.setMessage(updateDialogMsg, ContextCompat.getColor(mScrSplash, R.color.black_solid));
        dialog.setPositiveButton(positiveButtonText, ContextCompat.getColor(mScrSplash, R.color.colorPrimaryContent), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog.setPositiveListener(null);
                if (iUplodUrlType == 1) {
                    registerUpgradeDownloadListeners();
                    UpdateController.getInstance().downloadAppUpdate(upodUrl);
                } else if (iUplodUrlType == 2) {
                    openUpdateLink(upodUrl);
                }
            }
        });

        dialog.setNegativeButton(negativeButtonText,
                ContextCompat.getColor(mScrSplash, R.color.colorPrimaryContent), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        dialog.setNegativeListener(null);
                        if (type == 1) {
                            exitApp();
                        } else {
                            proceedFurther();
                        }
                    }
                });
        dialog.show();
    }

    /**
     * Logs the event, then dispatches it. Ids 0 to 4 carry an InitializerEventObject for started,
     * finished, error, update and initialization-finished. The other ids carry a Boolean, Integer
     * or String payload as the casts show. It returns 2 in every case.
     */
    @Override
    public int eventNotify(int eventId, Object eventObject) {
        if (eventObject != null) {
            Log.log(3, mTag + "eventNotify: EVENT : " + eventId +
                    eventObject.toString());
        } else {
            Log.log(3, mTag + "eventNotify: EVENT : " + eventId);
        }

        switch (eventId) {
            case 0: {
                handleProcessStarted((InitializerEventObject) eventObject);
                break;
            }
            case 1: {
                handleProcessFinished((InitializerEventObject) eventObject);
                break;
            }
            case 2: {
                handleProcessError((InitializerEventObject) eventObject);
                break;
            }
            case 3: {
                handleProcessUpdate((InitializerEventObject) eventObject);
                break;
            }
            case 4: {
                handleInitializationFinished();
                break;
            }
            // The payload must be a Boolean; only true forces a locale refresh, which can reset
            // the package timestamp.
            case 1204: {
                if ((Boolean) eventObject) {
                    setUserLocale(true);
                }
                break;
            }
            case 1219: {
                showProgressDialog();
                break;
            }
            case 1217: {
                // The payload must be an Integer error code; handleUpgradeDownloadError acts on 1
                // and 2 and ignores any other value.
                handleUpgradeDownloadError((Integer) eventObject);
                break;
            }
            case 1218: {
                processUpgradeDownloadSuccess((String) eventObject);
                break;
            }
            case 10103: {
                // Prepares the last-visited table for the current package. It then stops listening
                // to the data provider and sends event 1 with an InitializerEventObject(5, 0) on
                // notifier 112. If this controller is registered there, that comes back through
                // case 1 into handleProcessFinished.
                LastVisitedLevelInfoTable lastVisitedLevelInfoTable = new LastVisitedLevelInfoTable();
                lastVisitedLevelInfoTable.init(LicenseSettings.getInstance().getCurrentPackageId());
                setStatus("");
                unregisterDataProviderListeners();
                InitializerEventObject eventObj = new InitializerEventObject(5, 0);
                ROMainNotifierFactory.getInstance().getNotifier(112).eventNotify(1, eventObj);
                break;
            }
            case 10104: {
                setStatus("");
                unregisterDataProviderListeners();
                // Chooses between error and success. With invalid metadata, event 2 carries the
                // Integer error code to handleProcessError; otherwise event 1 reports success. The
                // payload must be an Integer on the invalid path.
                if ((!ApplicationInitializer.getInstance().isMetadataValid())) {
                    InitializerEventObject obj = new InitializerEventObject(5,
                            10104, Integer.valueOf(((Integer) eventObject).intValue()));
                    ROMainNotifierFactory.getInstance().getNotifier(112).eventNotify(2, obj);
                } else {
                    InitializerEventObject obj = new InitializerEventObject(5, 0);
                    ROMainNotifierFactory.getInstance().getNotifier(112).eventNotify(1, obj);
                }
                break;
            }
        }
        return 2;
    }

    /**
     * Four outcomes. Valid and not timed out → proceed. Timed out and online → re-register,
     * refresh the locale and restart the initializer unless an upgrade already started it. Timed
     * out and offline → proceed only if the current license is valid, else block. Invalid but not
     * timed out → processAppInvalidState.
     */
    protected void handleInitializationFinished() {
        ApplicationInitializer appInitializer = ApplicationInitializer.getInstance();

        boolean isValidationTimeElapsed = appInitializer.isValidationTimeElapsed();
        if (appInitializer.isAppInitValid() && !isValidationTimeElapsed) {
            Log.log(4, "SplashController: handleInitializationFinished: proceedFurther app is valid and time is not elapsed");
            proceedFurther();
        } else if (isValidationTimeElapsed) {
            if (NetworkManager.isNetworkAvailable()) {
                Log.log(4, "SplashController: handleInitializationFinished: startExecution ");
                registerListeners();
                setUserLocale(true);
                if (!isAppUpdate) appInitializer.startExecution(false);
            } else {
                if (!LicenseManager.getInstance().isCurrentLicenseValid()) {
                    Log.log(4, "SplashController: handleInitializationFinished: blockAppAccess lic invalid");
                    blockAppAccess();
                } else {
                    Log.log(4, "SplashController: handleInitializationFinished: proceedFurther lic valid");
                    proceedFurther();
                }
            }
        } else {
            Log.log(4, "SplashController: handleInitializationFinished: processAppInvalidState");
            processAppInvalidState();
        }
    }

    /**
     * Shows the access-denied error; performExit true means OK closes the app instead of
     * continuing.
     */
    public void blockAppAccess() {
        showErrorDialog(mScrSplash.getString(R.string.msg_access_denied_as_validation_time_elapsed), true);
    }

    /**
     * State 4: the first failing check picks the flow — config or package data, then license, then
     * pending update, then data source. Other states: state 2 with a last event restarts the flow
     * owned by that event. Otherwise the state and last event are fed back into eventNotify.
     */
    public void processAppInvalidState() {
        ApplicationInitializer appInitializer = ApplicationInitializer.getInstance();
        Log.log(4, "SplashController: processAppInvalidState: initializer.getCurrentState(): " + appInitializer.getCurrentState());
        if (appInitializer.getCurrentState() == 4) {
            registerListeners();
            if (!appInitializer.isConfigDataValid() || !appInitializer.isCurrentPackageDataValid()) {
                Log.log(4, "SplashController: processAppInvalidState: startExecution");
                registerListeners();
                appInitializer.startExecution(false);
            } else if (!appInitializer.isLicenseSettingsValid()) {
                Log.log(4, "SplashController: processAppInvalidState: executeLicenseValidationFlow");
                registerListeners();
                appInitializer.executeLicenseValidationFlow();
            } else if (UpdateController.getInstance().isUpdateAvailable()) {
                Log.log(4, "SplashController: processAppInvalidState: processUpgradeCheckFinished");
                registerListeners();
                processUpgradeCheckFinished();
            } else {
                Log.log(4, "SplashController: processAppInvalidState: isMetadataValid");
                // Data source 1 needs a folder picked through the browse screen. Data source 3
                // opens ScrBase on screen 3 without finishing the splash. Any other source runs
                // the metadata flow.
                if (ConfigProvider.getInstance().getDataProviderSource() == 1) {
                    registerBrowsePathListeners();
                    launchBrowsePathScreen();
                } else if (ConfigProvider.getInstance().getDataProviderSource() == 3) {
                    ConfigProvider.getInstance().setLastViewedPackageScreen(3);
                    mScrSplash.startActivity(new Intent(mScrSplash, ScrBase.class));
                } else {
                    Log.log(4, "SplashController: processAppInvalidState: executeMetadataFlow");
                    registerListeners();
                    appInitializer.executeMetadataFlow();
                }
            }
        } else {
            Log.log(3, mTag + "processAppInvalidState : else: ");

            if (appInitializer.getCurrentState() == 2 &&
                    appInitializer.getLastEvent() != null) {

                InitializerEventObject event = appInitializer.getLastEvent();
                if (event.getEventOwner() == 1) {
                    Log.log(3, mTag + "processAppInvalidState : else: startExecution");
                    registerListeners();
                    appInitializer.startExecution(false);
                } else if (event.getEventOwner() == 3) {
                    Log.log(3, mTag + "processAppInvalidState : else: executeLicenseValidationFlow ");
                    registerListeners();
                    appInitializer.executeLicenseValidationFlow();
                } else if (event.getEventOwner() == 4) {
                    Log.log(3, mTag + "processAppInvalidState : else: executeUpgradeCheckFlow ");
                    registerListeners();
                    appInitializer.executeUpgradeCheckFlow();
                } else if (event.getEventOwner() == 5) {
                    Log.log(3, mTag + "processAppInvalidState : metadata");
                    if (ConfigProvider.getInstance().getDataProviderSource() != 1) {
                        Log.log(3, mTag + "processAppInvalidState : else: executeMetadataFlow");
                        registerListeners();
                        appInitializer.executeMetadataFlow();
                    } else {
                        Log.log(3, mTag + "processAppInvalidState : else: launchBrowsePathScreen");
                        registerBrowsePathListeners();
                        launchBrowsePathScreen();
                    }
                }
            } else {
                Log.log(3, mTag + "processAppInvalidState : event notify ");
                registerListeners();
                // The state is used directly as an event id. Example: state 3 routes to
                // handleProcessUpdate with the last event. A null last event makes each of those
                // handlers return early.
                eventNotify(appInitializer.getCurrentState(), appInitializer.getLastEvent());
            }
        }
    }

    /**
     * Registers on data-provider notifier 10011 before requesting data for the current package, so
     * no response is missed. The 10103 and 10104 cases in eventNotify unregister again.
     */
    public void getData() {
        registerDataProviderListeners();
        MasterDataProvider.getInstance(MainApplication.sContext).getData(LicenseSettings.getInstance().getCurrentPackageId());
    }

    /**
     * Returns true when no license key is stored (TextUtils.isEmpty also covers null) or when the
     * current license is not valid, and false only for a stored key whose license is valid.
     */
    private boolean processLicenseCheckFinished() {
        String key = LicenseSettings.getInstance().getCurrentPackageLicenseKey();
        if (key == null || TextUtils.isEmpty(key)) {
            return true;
        } else {
            return !LicenseManager.getInstance().isCurrentLicenseValid();
        }
    }

    /**
     * Ignores a null event. The owner decides the handler: 1 and 4 cast the payload to Integer, 3
     * re-checks the license, and 5 passes event code 2 with the owner state. Any other owner is
     * ignored.
     */
    public void handleProcessError(InitializerEventObject eventObject) {
        if (eventObject == null) {
            return;
        }

        int eventOwner = eventObject.getEventOwner();
        switch (eventOwner) {
            case 1:
                processConfigCheckError(((Integer) eventObject.getEventObject()).intValue());
                break;
            case 3:
                processLicenseCheckFinished();
                break;
            case 4:
                processUpgradeCheckError(((Integer) eventObject.getEventObject()).intValue());
                break;
            case 5:
                processMetadataEvent(2, eventObject.getOwnerState(), eventObject.getEventObject());
                break;
        }
    }

    /**
     * Request 101 is the browse-path screen. A child returning 100 (the code exitApp sets) or 101
     * also closes the splash.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == 100 || requestCode == 101)
                && (resultCode == 100 || resultCode == 101)) {
            mScrSplash.finish();
        }
    }

    public void handleActivityResume() {
    }

    /**
     * Only metadata-owner progress (owner 5) is acted on, passed to processMetadataEvent as event
     * code 3.
     */
    public void handleProcessUpdate(InitializerEventObject eventObject) {
        if (eventObject == null) {
            return;
        }

        int eventOwner = eventObject.getEventOwner();
        switch (eventOwner) {
            case 1:
                break;
            case 3:
                break;
            case 4:
                break;
            case 5:
                processMetadataEvent(3, eventObject.getOwnerState(), eventObject.getEventObject());
                break;
        }
    }

    /**
     * Shows a status string for the owner that started: config, license, update, metadata or
     * mandatory download. Metadata also goes to processMetadataEvent with event code 0.
     */
    public void handleProcessStarted(InitializerEventObject eventObject) {
        if (eventObject == null) {
            return;
        }

        int eventOwner = eventObject.getEventOwner();
        switch (eventOwner) {
            case 1:
                setStatus(mScrSplash.getString(R.string.appinit_status_config));
                break;
            case 3:
                setStatus(mScrSplash.getString(R.string.appinit_status_license));
                break;
            case 4:
                setStatus(mScrSplash.getString(R.string.appinit_status_update));
                break;
            case 5:
                setStatus(mScrSplash.getString(R.string.appinit_status_metadata));
                processMetadataEvent(0, eventObject.getOwnerState(), eventObject.getEventObject());
                break;
            case 6:
                setStatus(mScrSplash.getString(R.string.appinit_status_mandatory_download));
                break;
        }
    }

    /**
     * Owner 6 finishing sends event 4 on notifier 112, which comes back to case 4 of eventNotify
     * and so reruns handleInitializationFinished.
     */
    public void handleProcessFinished(InitializerEventObject eventObject) {
        if (eventObject == null) {
            return;
        }

        int eventOwner = eventObject.getEventOwner();
        switch (eventOwner) {
            case 1:
                break;
            case 3:
                processLicenseCheckFinished();
                break;
            case 4:
                processUpgradeCheckFinished();
                break;
            case 5:
                processMetadataEvent(1, eventObject.getOwnerState(), eventObject.getEventObject());
                break;
            case 6:
                InitializerEventObject eventObj = new InitializerEventObject(6, 0);
                ROMainNotifierFactory.getInstance().getNotifier(112).eventNotify(4, eventObj);
                break;
            default:
                break;
        }
    }

    /**
     * Codes 1209 and 1211 are handled the same way: with invalid config the app shows a fatal
     * dialog, and with config still valid the check is reported as finished through event 1. Any
     * other reason is ignored.
     */
    private void processConfigCheckError(int reason) {
        switch (reason) {
            case 1209:
                if (!ApplicationInitializer.getInstance().isConfigDataValid()) {
                    showConfigErrorDailog(mScrSplash.getString(R.string.config_error_dialog_header), mScrSplash.getString(R.string.config_parse_error_dialog));
                } else {
                    ROMainNotifierFactory.getInstance().getNotifier(112).eventNotify(1, new InitializerEventObject(1, 0));
                }
                break;
            case 1211:
                if (!ApplicationInitializer.getInstance().isConfigDataValid()) {
                    showConfigErrorDailog(mScrSplash.getString(R.string.config_error_dialog_header), mScrSplash.getString(R.string.config_parse_error_dialog));
                } else {
                    ROMainNotifierFactory.getInstance().getNotifier(112).eventNotify(1, new InitializerEventObject(1, 0));
                }
                break;
        }
    }

    private void processUpgradeCheckError(int errorCode) {
    }

    /**
     * No response, or a type other than 1 or 2, means no update to offer, so startup goes on to
     * the screen choice. Otherwise the update dialog is posted to the main looper because
     * showUpdateDialog builds views without its own UI-thread post.
     */
    private void processUpgradeCheckFinished() {
        final UpgradeDetailsResponse upgradeDetailsResponse = UpdateController.getInstance().getUpgradeDetailsResponse();
        if (upgradeDetailsResponse == null ||
                (upgradeDetailsResponse.type != 1 && upgradeDetailsResponse.type != 2)) {
            launchLoginScreen();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showUpdateDialog(upgradeDetailsResponse.upgradeUrlType, upgradeDetailsResponse.upgradeUrl, upgradeDetailsResponse.type);
                }
            });
        }
    }

    /**
     * Code 1 shows a Wi-Fi message. Code 2 closes the progress dialog and then shows a download
     * error. In both cases OK continues through proceedFurther instead of exiting.
     */
    public void handleUpgradeDownloadError(int errorObject) {
        switch (errorObject) {
            case 1: {
                showErrorDialog(mScrSplash.getString(R.string.download_msg_wifi_unavailable), false);
                break;
            }
            case 2: {
                dismissProgressDialog();
                showErrorDialog(mScrSplash.getString(R.string.update_download_error), false);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Closes the progress dialog and hands the downloaded file, tagged with the APK MIME type, to
     * an activity that views it. NEW_TASK starts it in its own task.
     */
    public void processUpgradeDownloadSuccess(final String downloadFilePath) {
        mScrSplash.runOnUiThread(new Runnable() {
            public void run() {
                dismissProgressDialog();
                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                installIntent.setDataAndType(Uri.fromFile(new File(downloadFilePath)), "application/vnd.android.package-archive");
                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mScrSplash.startActivity(installIntent);
            }
        });
    }

    public void unregisterBrowsePathListener() {
        ROMainNotifierFactory.getInstance().getNotifier(111)
                .unRegisterListener(this);
    }

    private void registerDataProviderListeners() {
        RODataProviderNotifierFactory.getInstance().getNotifier(10011).registerListener(this, 500);
    }

    private void registerPackageListeners() {
        RODataProviderNotifierFactory.getInstance().getNotifier(117)
                .registerListener(this, 500);
        RODataProviderNotifierFactory.getInstance().getNotifier(116)
                .registerListener(this, 500);
    }

    private void unregisterPackageListeners() {
        RODataProviderNotifierFactory.getInstance().getNotifier(117).unRegisterListener(this);
        RODataProviderNotifierFactory.getInstance().getNotifier(116).unRegisterListener(this);
    }

    public void unregisterDataProviderListeners() {
        RODataProviderNotifierFactory.getInstance().getNotifier(10011).unRegisterListener(this);
    }

    /**
     * Removes the data-provider, license, browse-path and initializer registrations, then drops
     * the activity reference. The update-download (113) and package (116/117) registrations are
     * not removed here.
     */
    public void deinit() {
        unregisterDataProviderListeners();
        unregisterLicenseEventListener();
        unregisterBrowsePathListener();
        unregisterListeners();
        mScrSplash = null;
    }

    private void registerLicenseEventListener() {
        ROMainNotifierFactory.getInstance().getNotifier(102).registerListener(this,
                1000);
    }

    public void unregisterLicenseEventListener() {
        ROMainNotifierFactory.getInstance().getNotifier(102).unRegisterListener(this);
    }

    /**
     * Switches on the owner state passed as error. 10022 shows a downloading status. 10104 stops
     * data listening and shows a fatal dialog, using code 0 when no code is given, and returns 1.
     * 10103 shows a fatal dialog only when a code is present and returns 3. Any other state
     * returns 3.
     */
    private int processMetadataEvent(int event, int error, Object object) {
        int retVal = 2;

        switch (error) {
            case 10022: {
                setStatus(R.string.progress_status_download_in_progress);
                break;
            }
            case 10104:
                setStatus("");
                unregisterDataProviderListeners();
                int intErrorCode = 0;
                if (object != null) {
                    intErrorCode = ((Integer) object).intValue();
                }
                showErrorDialog(MetadataManager.getInstance().getErrorMessage(intErrorCode), true);
                retVal = 1;
                break;
            case 10103: {
                setStatus("");
                if (object != null) {
                    int intMetaDataErrorCode = (Integer) object;
                    showErrorDialog(MetadataManager.getInstance().getErrorMessage(intMetaDataErrorCode), true);
                }
                retVal = 3;
                break;
            }
            default: {
                retVal = 3;
                break;
            }

        }
        return retVal;
    }

    /**
     * Unlike the String overload, this one does not touch the progress layout's visibility.
     */
    public void setStatus(final int statusTextId) {
        mScrSplash.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                RobotoRegularTextView statusTV = (RobotoRegularTextView) mScrSplash.findViewById(R.id.tv_status);
                statusTV.setText(mScrSplash.getText(statusTextId));
            }
        });
    }

    /**
     * Always makes the progress layout visible first, even for an empty string, so setStatus("")
     * keeps the spinner area shown while clearing its text.
     */
    public void setStatus(final String statusText) {
        showProgressLayout(true);
        mScrSplash.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                RobotoRegularTextView statusTV = (RobotoRegularTextView) mScrSplash.findViewById(R.id.tv_status);
                statusTV.setText(statusText);
            }
        });
    }

    public void showProgressLayout(final boolean visible) {
        mScrSplash.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RelativeLayout layoutProgress = (RelativeLayout) mScrSplash.findViewById(R.id.ll_progress_layout);
                if (visible) {
                    layoutProgress.setVisibility(View.VISIBLE);
                } else {
                    layoutProgress.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Starts the browse screen only while the app is in the foreground. REORDER_TO_FRONT brings an
     * existing instance forward, and request code 101 lets handleActivityResult close the splash
     * when it returns 100 or 101.
     */
    private void launchBrowsePathScreen() {
        if (mScrSplash.isAppInForground()) {
            Intent intent = new Intent(mScrSplash, ScrBrowseContentPath.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            mScrSplash.startActivityForResult(intent, 101);
        }
    }

    /**
     * First sends event 1208 on notifier 102. License error codes -1005 or 410 lead to an
     * invalid-date dialog whose OK closes the splash; any other code continues to
     * launchLoginScreen. If mMaterialDialog already exists and is showing, no date dialog is set
     * up.
     */
    private void proceedFurther() {
        removeMyPackageFragment();
        Log.log(4, "SplashController:  proceedFurther removeMyPackageFragment removed: " +
                LicenseManager.getInstance().getLicenseValidationErrorCode());
        if (LicenseManager.getInstance().getLicenseValidationErrorCode() == -1005
                || LicenseManager.getInstance().getLicenseValidationErrorCode() == 410) {
            Log.log(4, "SplashController:  proceedFurther ekse");
            if (mMaterialDialog == null) {
                mMaterialDialog = new MaterialDialog(mScrSplash);
            }
            Log.log(4, "SplashController:  proceedFurther : " + !mMaterialDialog.isShowing());
            if (!mMaterialDialog.isShowing()) {
                mMaterialDialog.setTitle(mScrSplash.getString(R.string.err_invalid_date), ContextCompat.getColor(mScrSplash, R.color.dialog_title_color));
                String lastCheckDate = LicenseManager.getInstance().getFormattedLicCheckDate();
                String message = mScrSplash.getString(R.string.err_date_tampering_defualt);
                // A null formatted check date falls back to the generic message; otherwise the
                // date is put into the message.
                if (lastCheckDate != null) {
                    message = mScrSplash.getString(R.string.err_date_tampering_with_date, lastCheckDate);
                }
                mMaterialDialog.setMessage(message, ContextCompat.getColor(mScrSplash, R.color.dialog_text_color));
                mMaterialDialog.setPositiveButton(mScrSplash.getString(R.string.ok), mScrSplash.getResources().getColor(R.color.colorPrimaryContent), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mMaterialDialog.dismiss();
                        mMaterialDialog = null;
                        mScrSplash.finish();
                    }
                });
                // Only show is posted to the UI thread; the title, message and button are set on
                // the calling thread.
                mScrSplash.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mMaterialDialog.show();
                    }
                });
            }
        } else {
            Log.log(4, "SplashController:  proceedFurther launchLoginScreen");
            launchLoginScreen();
        }
    }

    private void launchMyPackageFragment() {
        dismissProgressDialog();
        // Screen 2 is recorded so ScrBase and later launches of launchLoginScreen know a package
        // screen was already viewed.
        ConfigProvider.getInstance().setLastViewedPackageScreen(2);
        new UserManager().checkUserPhoto();
        Intent intent = new Intent(mScrSplash, ScrBase.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mScrSplash.startActivity(intent);
    }

    /**
     * Sends event 1208 on notifier 102 with no payload to whatever listeners are registered there.
     */
    private void removeMyPackageFragment() {
        ROMainNotifierFactory.getInstance().getNotifier(102)
                .eventNotify(1208, null);
    }

    public void handleMetadataReadSuccess() {
        launchLoginScreen();
    }

    /**
     * Records screenType as the last viewed package screen, then opens ScrBase.
     * launchNextDesiredScreen passes 0 or 1 and launchLoginScreen passes 1. The splash is not
     * finished here, so launchLoginScreen finishes it.
     */
    private void launchFragment(int screenType) {
        dismissProgressDialog();
        ConfigProvider.getInstance().setLastViewedPackageScreen(screenType);
        new UserManager().checkUserPhoto();
        Intent intent = new Intent(mScrSplash, ScrBase.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mScrSplash.startActivity(intent);
    }
}
