/*
 * Points the logger at a dated file in a logs folder under the app's files directory. Calling
 * changeLogFileNameToCurrentDate on a later day starts a new file; on the same day it names the
 * same file.
 */
package com.selterio.utils;

import com.evmevia.logger.Log;
import com.selterio.MainApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Keeps the app's log files in files/logs, one file per day. */
public class LogManager {

    /**
     * Created with the class; MainApplication.sContext must be set before getLogFolder runs.
     */
    private static final LogManager sInstance = new LogManager();

    private LogManager() {
    }

    public static LogManager getInstance() {
        return sInstance;
    }

    public File getLogFolder() {
        File folder = new File(MainApplication.sContext.getFilesDir(), "logs");
        // Creates the folder if it is missing; for an existing folder, mkdirs does nothing.
        folder.mkdirs();
        return folder;
    }

    public void changeLogFileNameToCurrentDate() {
        // The name is "log_" plus the year, month and day as eight digits, formatted in the US
        // locale so the digits stay ASCII.
        String name = "log_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + ".txt";
        // Re-initializes the logger at verbose level, writing to this file.
        Log.initialize(new File(getLogFolder(), name), Log.VERBOSE);
    }
}
