package com.selterio.initializer;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evmevia.networkcomponent.NetworkManager;
import com.evmevia.notification.IEventListener;
import com.selterio.data.dataproviders.LicenseSettings;
import com.selterio.data.dataproviders.UserSettings;
import com.selterio.featurecontrollers.LicenseManager;
import com.selterio.featurecontrollers.MetadataManager;
import com.selterio.initializer.process.ConfigProcess;
import com.selterio.initializer.process.MandatoryDownloadProcess;
import com.selterio.notification.ROMainNotifierFactory;
import com.selterio.rodataprovider.data.database.PackageTable;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;
import com.selterio.rodataprovider.dataproviders.MasterDataProvider;
import com.selterio.utils.EncryptDecryptHelper;
import com.selterio.views.controllers.UpdateController;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Runs the start-up processes one after the other by owner id (1 config, 3 licence, 4 upgrade
 * check; 5 metadata, 6 mandatory downloads) and follows their reports on notifier 112:
 * event 0 started, 1 finished, 2 error, 3 update, 4 all finished. A finished process starts the
 * next one; an error stops the run until its process reports finished after all. A run ending
 * with the licence check (or a set-back date found by it) reports event 4.
 */
public class ApplicationInitializer implements IEventListener {

    private static final int[] START_FLOW = {1, 3, 4};
    private static final int[] METADATA_FLOW = {5, 6};
    private static final int[] FULL_FLOW = {1, 3, 4, 5, 6};
    private static ApplicationInitializer sInstance;

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private int mCurrentState = 4;
    private InitializerEventObject mLastEvent;
    private int[] mFlow = new int[0];
    private int mIndex;

    private ApplicationInitializer() {
        LicenseManager.getInstance().init();
        ROMainNotifierFactory.getInstance().getNotifier(112).registerListener(this, 10000);
    }

    public static synchronized ApplicationInitializer getInstance() {
        if (sInstance == null) {
            sInstance = new ApplicationInitializer();
        }
        return sInstance;
    }

    /**
     * @param iWithMetadata also load the current package's metadata and its mandatory downloads
     */
    public void startExecution(boolean iWithMetadata) {
        startFlow(iWithMetadata ? FULL_FLOW : START_FLOW);
    }

    public void executeLicenseValidationFlow() {
        startFlow(new int[]{3});
    }

    public void executeUpgradeCheckFlow() {
        startFlow(new int[]{4});
    }

    public void executeMetadataFlow() {
        startFlow(METADATA_FLOW);
    }

    private synchronized void startFlow(int[] iFlow) {
        ConfigProvider.getInstance().init(MasterDataProvider.getContext());
        mFlow = iFlow;
        mIndex = 0;
        runCurrent();
    }

    private synchronized void runCurrent() {
        final int owner = mFlow[mIndex];
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ROMainNotifierFactory.getInstance().getNotifier(112).eventNotify(0, new InitializerEventObject(owner, 0));
                if (owner == 3) {
                    LicenseSettings.getInstance().setLicenseSettingsValid(true);
                    syncLicenses();
                }
                getProcess(owner).execute();
            }
        });
    }

    /**
     * Reports on notifier 112 from the main thread, where the listeners show their dialogs (the
     * start of a process is reported from the initializer's own thread, before the process runs).
     */
    public static void notifyOnMainThread(final int iEvent, final InitializerEventObject iEventObject) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ROMainNotifierFactory.getInstance().getNotifier(112).eventNotify(iEvent, iEventObject);
            }
        });
    }

    /**
     * Before the licence check, a signed-in user's licences are fetched again from the licence
     * server (LicenseManager reports the end of the paging with 1228 on notifier 102).
     */
    private void syncLicenses() {
        if (!UserSettings.getInstance().getIsUserLoggedIn() || !NetworkManager.isNetworkAvailable()) {
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        IEventListener listener = new IEventListener() {
            @Override
            public int eventNotify(int eventType, Object data) {
                if (eventType == 1228) {
                    done.countDown();
                }
                return 3;
            }
        };
        ROMainNotifierFactory.getInstance().getNotifier(102).registerListener(listener, 1);
        LicenseManager.getInstance().getMylicenses(UserSettings.getInstance().getUserEmail(), 1);
        try {
            done.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        ROMainNotifierFactory.getInstance().getNotifier(102).unRegisterListener(listener);
    }

    private IAppInitializerProcess getProcess(int iOwner) {
        switch (iOwner) {
            case 1:
                return new ConfigProcess();
            case 3:
                return LicenseManager.getInstance();
            case 4:
                return UpdateController.getInstance();
            case 5:
                return MetadataManager.getInstance();
            default:
                return new MandatoryDownloadProcess();
        }
    }

    @Override
    public synchronized int eventNotify(int eventType, Object data) {
        if (eventType < 0 || eventType > 4) {
            return 3;
        }
        mCurrentState = eventType;
        final InitializerEventObject event = (InitializerEventObject) data;
        mLastEvent = event;
        boolean isCurrent = event != null && mIndex < mFlow.length && event.getEventOwner() == mFlow[mIndex];
        if (eventType == 1 && isCurrent) {
            mIndex++;
            boolean isDateValid = event.getEventOwner() != 3 || checkDate();
            if (isDateValid && mIndex < mFlow.length) {
                runCurrent();
            } else {
                mCurrentState = 4;
                if (!isDateValid || event.getEventOwner() == 3) {
                    notifyOnMainThread(4, new InitializerEventObject(3, 0));
                }
            }
        } else if (eventType == 2 && isCurrent) {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    getProcess(event.getEventOwner()).handleError(event);
                }
            });
        }
        return 2;
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    public InitializerEventObject getLastEvent() {
        return mLastEvent;
    }

    public boolean isConfigDataValid() {
        return ConfigProvider.getInstance().isAppConfigInitialised();
    }

    public boolean isCurrentPackageDataValid() {
        String packageId = LicenseSettings.getInstance().getCurrentPackageId();
        return ConfigProvider.DEFAULT_PACKAGE_ID.equals(packageId)
                || ConfigProvider.getInstance().isPackageConfigAvailable(packageId);
    }

    /**
     * Stores the time of the licence check just done; a clock set back before the last check
     * stops the flow with error -1005.
     */
    private boolean checkDate() {
        if (LicenseManager.getInstance().compareAndSetCurrentDateToSystemSettings()) {
            return true;
        }
        LicenseManager.getInstance().setLicenseValidationErrorCode(-1005);
        return false;
    }

    /**
     * @return true once a licence check stored its time, unless the clock is now before it and
     * no check in this run found that yet, or a sign-in or log-out came after the check
     */
    public boolean isLicenseSettingsValid() {
        long last = getLastValidationTime();
        int error = LicenseManager.getInstance().getLicenseValidationErrorCode();
        return last > 0 && (last <= System.currentTimeMillis() || error == -1005 || error == 410)
                && LicenseSettings.getInstance().isLicenseSettingsValid();
    }

    public boolean isMetadataValid() {
        String packageId = LicenseSettings.getInstance().getCurrentPackageId();
        if (ConfigProvider.DEFAULT_PACKAGE_ID.equals(packageId)) {
            return new PackageTable().load(null, null, null, null, null, null).size() > 0;
        }
        return new PackageTable().load("id = ? OR rootPkgId = ?", new String[]{packageId, packageId}, null, null, null, null).size() > 0;
    }

    public boolean isAppInitValid() {
        return isConfigDataValid() && isCurrentPackageDataValid() && isLicenseSettingsValid()
                && !UpdateController.getInstance().isUpdateAvailable();
    }

    /**
     * @return true when the last licence check is older than the configured cycle (or missing)
     */
    public boolean isValidationTimeElapsed() {
        long last = getLastValidationTime();
        long cycle = ConfigProvider.getInstance().getMinutesPerLicenseValidationCycle() * 60000L;
        return last <= 0 || System.currentTimeMillis() - last > cycle;
    }

    private long getLastValidationTime() {
        String stamp = LicenseSettings.getInstance().getCurrentTimeStamp();
        if (TextUtils.isEmpty(stamp)) {
            return -1;
        }
        try {
            return new EncryptDecryptHelper().decodeData(stamp);
        } catch (Exception e) {
            return -1;
        }
    }
}
