/*
 * Feeds download requests to DownloadSchedular and mirrors its state in one status-bar
 * notification. The constructor pushes cache size, content path and the Wi-Fi rule from ROSettings
 * into DownloadController, and registers for events on notifier 100. getInstance rebuilds the
 * controller and moves that registration when the application context changes. Setting changes and
 * app visibility reach the scheduler only as pause or resume events on notifier 400. Queue events
 * arriving in eventNotify create, update or cancel the notification.
 */
package com.evmevia.cachemanager.featurecontrollers;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.format.Formatter;

import com.evmevia.cachemanager.R;
import com.evmevia.cachemanager.data.models.DownloadRequest;
import com.evmevia.cachemanager.notification.CMNotifierFactory;
import com.evmevia.cachemanager.utils.DownloadSchedular;
import com.evmevia.cachemanager.views.ScrDownloadQueue;
import com.evmevia.downloadcomponent.common.Constants;
import com.evmevia.downloadcomponent.controller.DownloadController;
import com.evmevia.logger.Log;
import com.evmevia.networkcomponent.NetworkManager;
import com.evmevia.notification.IEventListener;
import com.selterio.MainApplication;
import com.selterio.data.models.ROSettings;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;

import java.util.ArrayList;

/**
 * Entry point of the cache manager: queues downloads on the DownloadSchedular, applies the download
 * settings, and shows the download progress notification that opens the queue screen.
 */
public class CMController implements IEventListener {

    /**
     * Codes passed to notifySettingsChanged to say which setting changed. Any other value falls
     * through its switch with no effect.
     */
    private static final int SETTING_WIFI_ONLY = 1;
    private static final int SETTING_CONTENT_PATH = 2;
    private static final int SETTING_CACHE_SIZE = 3;
    private static final int SETTING_BACKGROUND_DOWNLOAD = 4;

    /**
     * A single notification id is reused, so each update replaces the previous notification.
     */
    private static final int NOTIFICATION_ID = 4001;
    private static final String CHANNEL_ID = "downloads";
    /**
     * Event codes sent on notifier 400 to pause or resume the scheduler.
     */
    private static final int EVENT_PAUSE = 1020;
    private static final int EVENT_RESUME = 1023;

    private static CMController sInstance;

    /** Screens of the app started and not stopped. */
    private static int sStartedActivities;

    private final Context mContext;
    /**
     * Progress last put in the notification. MIN_VALUE means none is shown, so the next progress
     * event always redraws.
     */
    private int mShownProgress = Integer.MIN_VALUE;

    /**
     * Runs on the first getInstance call for a context, so DownloadController matches the stored
     * settings before anything is queued through this controller.
     */
    private CMController(Context context) {
        mContext = context;
        DownloadController downloadController = DownloadController.getInstance();
        downloadController.setCacheSize(ROSettings.getInstance().getCacheSize());
        downloadController.updateCachePath(ROSettings.getInstance().getContentPath());
        downloadController.setDownloadOnlyOnWifi(ROSettings.getInstance().isDownloadOnlyOnWifi());
        CMNotifierFactory.getInstance().getNotifier(100).registerListener(this, 100);
    }

    /** Follows whether a screen of the app is visible, for the background download setting. */
    public static void watchAppVisibility(Application application) {
        // The count restarts at zero, so screens started before this call are not counted.
        sStartedActivities = 0;
        application.registerActivityLifecycleCallbacks(new AppVisibilityWatcher());
    }

    private static void onAppVisibilityChanged(boolean visible) {
        // With background download on, visibility changes send nothing. With no controller created
        // yet, nothing is sent either.
        if (sInstance != null && !ROSettings.getInstance().isBackgroundDownload()) {
            sInstance.notifySchedular(visible ? EVENT_RESUME : EVENT_PAUSE);
        }
    }

    public static synchronized CMController getInstance() {
        if (sInstance == null || sInstance.mContext != MainApplication.sContext) {
            if (sInstance != null) {
                // The old instance is unregistered so that notifier 100 does not deliver events to
                // two controllers.
                CMNotifierFactory.getInstance().getNotifier(100).unRegisterListener(sInstance);
            }
            sInstance = new CMController(MainApplication.sContext);
        }
        return sInstance;
    }

    public Context getContext() {
        return mContext;
    }

    public boolean isCacheManagerEnabled() {
        return ConfigProvider.getInstance().isCacheManagerEnabled();
    }

    public boolean isWifiAvailable() {
        return NetworkManager.isNetworkAvailable(NetworkManager.TYPE_WIFI);
    }

    /** Queues the requests and starts the queue unless it is running or a queued download is paused. */
    public void scheduleForDownload(ArrayList<DownloadRequest> requests) {
        DownloadSchedular schedular = DownloadSchedular.getInstance();
        // Read before queuing. An empty queue means nothing was running or paused before these
        // requests arrived.
        boolean wasEmpty = schedular.getDownloadRequestList().isEmpty();
        schedular.scheduleForDownload(requests);
        // COMPLETED lasts only until the finishing transfer's thread resets the scheduler to IDLE.
        try {
            // Polls at most 50 times, 10 ms apart (about half a second), for the status to leave
            // COMPLETED.
            for (int i = 0; i < 50 && schedular.getDownloadStatus() == Constants.DownloadStatus.DOWNLOAD_STATE_COMPLETED; i++) {
                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag and goes straight on to check the status without waiting
            // further.
            Thread.currentThread().interrupt();
        }
        Constants.DownloadStatus status = schedular.getDownloadStatus();
        // Resumes when the scheduler is idle, or when the queue was empty before and no transfer
        // is in progress. A queue that already held paused requests therefore stays paused when
        // more are added.
        if (!schedular.getDownloadRequestList().isEmpty() && (status == Constants.DownloadStatus.DOWNLOAD_STATE_IDLE
                || wasEmpty && status != Constants.DownloadStatus.DOWNLOAD_IN_PROGRESS)) {
            schedular.resumeDownload();
        }
    }

    public boolean isAlreadyScheduledForDownload(ArrayList<DownloadRequest> requests) {
        // True only when every given request is already queued, matched by URL through
        // DownloadRequest.equals. An empty list gives true.
        return DownloadSchedular.getInstance().getDownloadRequestList().containsAll(requests);
    }

    public void cancelDownload(DownloadRequest request) {
        if (request != null) {
            DownloadSchedular.getInstance().cancelDownload(request);
        }
    }

    public void removeFromDownloadQueue(ArrayList<DownloadRequest> requests) {
        DownloadSchedular.getInstance().removeFromDownloadQueue(requests);
    }

    public DownloadRequest getCurrentDownloadRequest() {
        return DownloadSchedular.getInstance().getCurrentDownloadRequest();
    }

    /** Applies a changed setting (stored in ROSettings before this call) to the downloads. */
    public void notifySettingsChanged(int setting) {
        Log.log(Log.INFO, "CMController: setting changed " + setting);
        ROSettings settings = ROSettings.getInstance();
        switch (setting) {
            case SETTING_WIFI_ONLY:
                // A running transfer is paused before the rule applies, so it stops as a pause.
                boolean waitForWifi = settings.isDownloadOnlyOnWifi() && !isWifiAvailable();
                if (waitForWifi) {
                    notifySchedular(EVENT_PAUSE);
                }
                DownloadController.getInstance().setDownloadOnlyOnWifi(settings.isDownloadOnlyOnWifi());
                // When Wi-Fi is not required, or Wi-Fi is up, a resume follows the new rule, so
                // downloads paused for Wi-Fi restart.
                if (!waitForWifi) {
                    notifySchedular(EVENT_RESUME);
                }
                break;
            case SETTING_CONTENT_PATH:
                DownloadController.getInstance().updateCachePath(settings.getContentPath());
                break;
            case SETTING_CACHE_SIZE:
                DownloadController.getInstance().setCacheSize(settings.getCacheSize());
                break;
            case SETTING_BACKGROUND_DOWNLOAD:
                // Pauses only when no screen is visible. Turning background download on sends
                // nothing here, so downloads paused while the app was hidden are not resumed by
                // this case.
                if (sStartedActivities == 0 && !settings.isBackgroundDownload()) {
                    notifySchedular(EVENT_PAUSE);
                }
                break;
        }
    }

    private void notifySchedular(int event) {
        // Sends only the event code, with no data, on notifier 400.
        CMNotifierFactory.getInstance().getNotifier(400).eventNotify(event, null);
    }

    /** The progress notification of the request; tapping it opens the download queue. */
    public void showProgressNotification(DownloadRequest request) {
        if (request == null) {
            dismissNotification();
            return;
        }
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26. The channel is created once and reused, at
        // low importance so updates make no sound.
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mContext.getString(R.string.download_progress), NotificationManager.IMPORTANCE_LOW));
        }
        Intent intent = new Intent(mContext, ScrDownloadQueue.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT reuses one pending intent across updates. FLAG_IMMUTABLE is demanded
        // by recent Android versions.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        int progress = request.getProgress();
        long total = request.getTotalFileSize();
        // The text shows bytes so far, plus " / total" only when the size is known (above 0), for
        // example "1.2 MB / 5.0 MB". Negative progress shows an indeterminate bar. The
        // notification can be swiped away unless a transfer is in progress.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_download)
                .setContentTitle(request.getName())
                .setContentText(Formatter.formatShortFileSize(mContext, request.getTotalDownloadedSizeInBytes())
                        + (total > 0 ? " / " + Formatter.formatShortFileSize(mContext, total) : ""))
                .setContentIntent(pendingIntent)
                .setOnlyAlertOnce(true)
                .setOngoing(DownloadSchedular.getInstance().getDownloadStatus() == Constants.DownloadStatus.DOWNLOAD_IN_PROGRESS)
                .setProgress(100, Math.max(progress, 0), progress < 0);
        manager.notify(NOTIFICATION_ID, builder.build());
        // Stored so eventNotify can skip redraws when the progress has not changed.
        mShownProgress = progress;
    }

    public void dismissNotification() {
        ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        mShownProgress = Integer.MIN_VALUE;
    }

    /** Keeps the notification in step with the queue: 906 started, 902 progress, 905 queue done, 903 failed, 910 cancelled. */
    @Override
    public int eventNotify(int eventType, Object data) {
        switch (eventType) {
            case 906:
            case 902:
                DownloadRequest request = (DownloadRequest) data;
                // Start events always redraw. Progress events redraw only when the value differs
                // from the one shown, so repeated 42% updates post one notification.
                if (eventType == 906 || request.getProgress() != mShownProgress) {
                    showProgressNotification(request);
                }
                break;
            case 910:
                // After a cancel, the notification stays if another request has become current.
                if (DownloadSchedular.getInstance().getCurrentDownloadRequest() == null) {
                    dismissNotification();
                }
                break;
            case 903:
            case 905:
                dismissNotification();
                break;
        }
        // Returns 2 for every event, including ones not handled.
        return 2;
    }

    /** Pauses downloads while no screen of the app is visible, unless background download is on. */
    private static class AppVisibilityWatcher implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityStarted(Activity activity) {
            // Post-increment: only the first started screen (count going from 0 to 1) counts as
            // the app becoming visible.
            if (sStartedActivities++ == 0) {
                onAppVisibilityChanged(true);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // The > 0 check keeps the count from going negative for screens started before
            // watchAppVisibility reset it.
            if (sStartedActivities > 0 && --sStartedActivities == 0) {
                onAppVisibilityChanged(false);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
