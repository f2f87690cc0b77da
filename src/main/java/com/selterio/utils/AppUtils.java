/*
 * Reads the app's PackageInfo to give its version name and a plain-text header for log files. Both
 * methods still return a result, without version data, when the package lookup fails.
 */
package com.selterio.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.selterio.MainApplication;

import java.util.Date;

public class AppUtils {

    public String getApplicationVersion() {
        PackageInfo info = getPackageInfo(MainApplication.sContext);
        // Returns "" when the package info cannot be found.
        return info == null ? "" : info.versionName;
    }

    public static String getLogFileHeader(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Builds four lines: "Date: …", "App: <package> <versionName> (<versionCode>)", "Device:
        // <maker> <model>" and "Android: <release> (API <level>)". The version part is left out
        // when there is no package info.
        return "Date: " + new Date()
                + "\nApp: " + context.getPackageName()
                + (info == null ? "" : " " + info.versionName + " (" + info.versionCode + ")")
                + "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL
                + "\nAndroid: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
