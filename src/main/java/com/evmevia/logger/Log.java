/*
 * Sends each entry at or above the minimum level to Android's log and, once initialize has given a
 * file, appends a timestamped line to it. Until initialize runs, every level is logged and nothing
 * goes to a file.
 */
package com.evmevia.logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** App log: Android's log plus, once a file is set, one line per entry in that file. */
public class Log {

    public static final int VERBOSE = android.util.Log.VERBOSE;
    public static final int INFO = android.util.Log.INFO;
    public static final int WARN = android.util.Log.WARN;
    public static final int ERROR = android.util.Log.ERROR;

    private static final String TAG = "Selterio";
    private static File sLogFile;
    private static int sMinLevel = VERBOSE;

    public static synchronized void initialize(File logFile, int minLevel) {
        sLogFile = logFile;
        sMinLevel = minLevel;
    }

    public static void log(int level, String message) {
        // The level is read without the lock, so a concurrent initialize may only take effect on a
        // later call.
        if (level < sMinLevel) {
            return;
        }
        android.util.Log.println(level, TAG, String.valueOf(message));
        writeToFile(level, message);
    }

    private static synchronized void writeToFile(int level, String message) {
        if (sLogFile == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        // The file is opened in append mode for each entry and closed again; a failed write is
        // reported only to Android's log.
        try (FileWriter writer = new FileWriter(sLogFile, true)) {
            // The letter comes from the level's offset from VERBOSE, clamped to 0..4: VERBOSE
            // gives V, INFO I, WARN W and ERROR E.
            writer.write(time + " " + "VDIWE".charAt(Math.max(0, Math.min(4, level - VERBOSE))) + " " + message + "\n");
        } catch (IOException e) {
            android.util.Log.w(TAG, "log file not writable: " + sLogFile);
        }
    }
}
