package com.lanmeria.notification.data.models;

/**
 * One button of an action notification: its icon and label.
 */
public class ActionData {

    private final int mIcon;
    private final String mText;

    public ActionData(int icon, String text) {
        mIcon = icon;
        mText = text;
    }

    public int getIcon() {
        return mIcon;
    }

    public String getText() {
        return mText;
    }
}
