/*
 * Formats dates as strings with SimpleDateFormat in the US locale, so digits and month names do
 * not change with the device language.
 */
package com.selterio.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtils {

    private static final String NATIVE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String getDate(Long millis, String format) {
        // millis is unboxed, so a null value throws NullPointerException; the device's default
        // time zone is used.
        return new SimpleDateFormat(format, Locale.US).format(new Date(millis));
    }

    /** The date in the format the content decryptor key expects. */
    public String setNativeDateFormat(Date date) {
        // Uses the 24-hour clock with zero-padded fields and no time zone in the text.
        return new SimpleDateFormat(NATIVE_FORMAT, Locale.US).format(date);
    }
}
