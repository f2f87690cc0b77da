/*
 * Holds the fields of one notification. Type, icon, title and text are fixed by the constructor,
 * while the id, touch intent, auto-cancel and ongoing flags have setters. The right icon, progress
 * values, action list, listener, lights and vibration have no setters here, so they keep their
 * defaults of 0, false or null.
 */
package com.lanmeria.notification.data.models;

import android.content.Intent;

import java.util.ArrayList;

/**
 * What NotificationController posts. Types: 11/12 progress (12 with a clickable right icon),
 * 13 info, 14 info with a right icon, 15 info with action buttons. Importance 1..4 is high,
 * default, low, min.
 */
public class NotificationData {

    /**
     * The only constructor value with a setter.
     */
    private int mId;
    private final int mType;
    private final int mIcon;
    private final String mTitle;
    private final String mText;
    private int mRightIcon;
    private int mMaxProgress;
    private int mProgress;
    private boolean mIsProgressInDeterminate;
    private ArrayList<ActionData> mActionList;
    private Intent mPendingIntent;
    private Object mNotificationListener;
    private boolean mIsAutoCancel;
    private boolean mIsOngoing;
    /**
     * Defaults to 3, the low level on the 1..4 scale in the class comment, and has no setter.
     */
    private int mNotificationImportance = 3;
    private boolean mEnableLights;
    private boolean mEnableVibration;

    public NotificationData(int id, int type, int icon, String title, String text) {
        mId = id;
        mType = type;
        mIcon = icon;
        mTitle = title;
        mText = text;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getType() {
        return mType;
    }

    public int getIcon() {
        return mIcon;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getText() {
        return mText;
    }

    public int getRightIcon() {
        return mRightIcon;
    }

    public int getMaxProgress() {
        return mMaxProgress;
    }

    public int getProgress() {
        return mProgress;
    }

    public boolean isProgressInDeterminate() {
        return mIsProgressInDeterminate;
    }

    /**
     * Returns the stored list itself, which is null because nothing here assigns it.
     */
    public ArrayList<ActionData> getActionList() {
        return mActionList;
    }

    /**
     * The activity intent opened when the notification is touched.
     */
    public Intent getPendingIntent() {
        return mPendingIntent;
    }

    public void setPendingIntent(Intent pendingIntent) {
        mPendingIntent = pendingIntent;
    }

    public Object getNotificationListener() {
        // Typed Object, so a reader must cast it to the listener type it expects; nothing here
        // assigns it.
        return mNotificationListener;
    }

    public boolean isAutoCancel() {
        return mIsAutoCancel;
    }

    public void setAutoCancel(boolean isAutoCancel) {
        mIsAutoCancel = isAutoCancel;
    }

    public boolean isOngoing() {
        return mIsOngoing;
    }

    public void setOngoing(boolean isOngoing) {
        mIsOngoing = isOngoing;
    }

    public int getmNotificationImportance() {
        return mNotificationImportance;
    }

    public boolean ismEnableLights() {
        return mEnableLights;
    }

    public boolean ismEnableVibration() {
        return mEnableVibration;
    }
}
