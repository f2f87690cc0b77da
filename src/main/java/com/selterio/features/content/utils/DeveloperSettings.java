package com.selterio.features.content.utils;

import android.content.Context;
import android.provider.Settings;

public class DeveloperSettings {

    /**
     * True when the developer option "Don't keep activities" is on.
     */
    public static boolean isDontKeepActivitiesSet(Context context) {
        return Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0) != 0;
    }
}
