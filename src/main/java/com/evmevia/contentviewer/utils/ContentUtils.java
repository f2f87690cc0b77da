package com.evmevia.contentviewer.utils;

import android.app.Activity;
import android.text.TextUtils;

import java.io.File;

public class ContentUtils {

    /**
     * True for http(s) and rtsp addresses, which the players stream without a local copy.
     */
    public static boolean isContentOnline(String path) {
        if (path == null) {
            return false;
        }
        String lower = path.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("rtsp://");
    }

    /**
     * True when the path names a file already on the device ("%20" read as a space).
     */
    public static boolean isContentOffline(String path, Activity activity) {
        if (TextUtils.isEmpty(path) || isContentOnline(path)) {
            return false;
        }
        return new File(path).exists() || new File(path.replace("%20", " ")).exists();
    }
}
