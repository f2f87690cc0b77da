/*
 * Sets up file logging and keeps the log folder small. initialize switches the log file to one
 * named for the current date, sets the application-wide initialised flag and logs the folder and
 * package name. uploadLogs uploads nothing; it trims the folder to the newest seven files.
 */
package com.selterio.utils;

import android.content.Context;

import com.evmevia.logger.Log;
import com.selterio.MainApplication;

import java.io.File;
import java.util.Arrays;

public class ROLogger {

    /**
     * Number of files uploadLogs keeps; with 10 files it deletes 3.
     */
    private static final int MAX_LOG_FILES = 7;

    public void initialize(Context context) {
        LogManager.getInstance().changeLogFileNameToCurrentDate();
        // The flag is set only after the file name has been switched, so anything checking it
        // finds logging already pointed at today's file.
        MainApplication.mIsLoggerInitialised = true;
        Log.log(Log.INFO, "ROLogger: logging to " + LogManager.getInstance().getLogFolder() + " from " + context.getPackageName());
    }

    /** No log server is configured: the logs stay on the device, the oldest beyond a week are dropped. */
    public void uploadLogs() {
        // listFiles returns null if the folder is missing or unreadable; that case and seven or
        // fewer files both leave the folder untouched.
        File[] files = LogManager.getInstance().getLogFolder().listFiles();
        if (files == null || files.length <= MAX_LOG_FILES) {
            return;
        }
        // Sorts by pathname. The first files in that order are deleted: with 10 files, indices 0
        // to 2 go and the last 7 stay.
        Arrays.sort(files);
        for (int i = 0; i < files.length - MAX_LOG_FILES; i++) {
            files[i].delete();
        }
    }
}
