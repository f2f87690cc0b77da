package com.selterio.featurecontrollers;

import android.content.Context;
import android.content.Intent;

import com.lanmeria.notification.data.models.NotificationData;
import com.lanmeria.notification.featurecontrollers.NotificationController;
import com.selterio.R;

/**
 * Posts and removes the player notification ("Now Playing" / "Paused" with the item's name)
 * through NotificationController.
 */
public class RONotificationManager {

    private static final int TYPE_INFO = 13;
    private static final String PLAYING = "Now Playing";

    /**
     * Touching the notification opens intent again. It stays while playing and can be swiped away
     * when paused.
     */
    public void createNotification(Intent intent, Context context, String status, String contentName, int id) {
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        NotificationData data = new NotificationData(id, TYPE_INFO, R.drawable.ic_play, contentName, status);
        data.setPendingIntent(intent);
        data.setOngoing(PLAYING.equals(status));
        data.setAutoCancel(!PLAYING.equals(status));
        NotificationController.getInstance().send(data, context);
    }

    public void removeNotification(int id, Context context) {
        NotificationController.getInstance().remove(id, context);
    }
}
