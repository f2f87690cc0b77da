/*
 * Formats durations for the assessment screens, as a clock string or as plural resource words.
 */
package com.selterio.features.assessment.utils;

import android.support.v4.app.FragmentActivity;

import com.selterio.R;

import java.util.Locale;

public class DateTimeUtility {

    /** Milliseconds as "HH:mm:ss". */
    public String getDurationStr(long milliseconds) {
        // Negative input is clamped to 0; 3,725,000 ms is 3725 s, giving "01:02:05".
        long seconds = Math.max(0, milliseconds / 1000);
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** Minutes as words, e.g. "1 hour 30 minutes". */
    public String getDurationStringFromMinutes(FragmentActivity activity, int minutes) {
        int hours = minutes / 60;
        String duration = "";
        if (hours > 0) {
            duration = activity.getResources().getQuantityString(R.plurals.assessment_hours, hours, hours);
        }
        // Example: 90 gives hours then minutes joined by a space, 120 gives hours only, and 0
        // gives the zero-minute plural; trim drops the leading space when there are no hours.
        if (minutes % 60 > 0 || hours == 0) {
            duration = (duration + " " + activity.getResources().getQuantityString(R.plurals.assessment_minutes,
                    minutes % 60, minutes % 60)).trim();
        }
        return duration;
    }
}
