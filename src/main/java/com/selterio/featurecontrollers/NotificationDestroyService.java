package com.selterio.featurecontrollers;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs while the player notification is up, so that the notification is removed when the app's
 * task is swiped away.
 */
public class NotificationDestroyService extends Service {

    // ScrHalfScreenContentViewer.NOTIFICATION_ID
    private static final int PLAYER_NOTIFICATION_ID = 2;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        new RONotificationManager().removeNotification(PLAYER_NOTIFICATION_ID, this);
        stopSelf();
    }
}
