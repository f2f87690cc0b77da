/*
 * Reports facts about the device: phone or tablet from a resource flag, a stable id, and signs of
 * a rooted system. The id from getUniqueDeviceId also keys EncryptDecryptHelper, so it must stay
 * the same across runs.
 */
package com.selterio.rodataprovider.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.selterio.R;

import java.io.File;
import java.util.UUID;

public class Device {

    /** Device types: tablets run in landscape, phones in portrait. */
    public static final int TYPE_TABLET = 0;
    public static final int TYPE_PHONE = 1;

    private static final String PREFS = "device";
    private static final String KEY_ID = "unique_id";
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/app/Superuser.apk", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su"};

    public int getDeviceType(Context context) {
        // The flag is read from the app's resources for the current configuration; true gives
        // TYPE_TABLET.
        return context.getResources().getBoolean(R.bool.isTablet) ? TYPE_TABLET : TYPE_PHONE;
    }

    public String getDeviceOSName() {
        return "Android";
    }

    /** ANDROID_ID, or else an id made once and kept in the app's preferences. */
    public String getUniqueDeviceId(Context context) {
        // Can be null or empty, in which case a generated id is used instead.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        id = prefs.getString(KEY_ID, null);
        if (id == null) {
            // Made once, then read back on later calls, so the id survives restarts until the
            // app's data is cleared.
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_ID, id).apply();
        }
        return id;
    }

    public boolean isRooted(Context context) {
        // Build tags containing "test-keys" count as rooted before any file is checked.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            // The first su path that exists ends the check.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
