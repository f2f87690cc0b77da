/*
 * Reduces raw OrientationEventListener angles to portrait or landscape and calls the subclass only
 * when that state changes. Angles within 30 degrees of 0 or 180 count as portrait, and angles
 * within 30 degrees of 90 or 270 count as landscape. Angles in the bands between keep the last
 * state, so a device held near a diagonal does not flip back and forth.
 */
package com.evmevia.contentviewer.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.view.OrientationEventListener;

/**
 * Reduces sensor angles to portrait or landscape (Configuration.ORIENTATION_*) and reports only
 * changes between the two.
 */
public abstract class SimpleOrientationListener extends OrientationEventListener {

    /**
     * Starts as UNDEFINED, so the first portrait or landscape reading is always reported, with
     * UNDEFINED as the previous value.
     */
    private int mOrientation = Configuration.ORIENTATION_UNDEFINED;

    public SimpleOrientationListener(Context context) {
        super(context);
    }

    @Override
    public void onOrientationChanged(int degrees) {
        if (degrees == ORIENTATION_UNKNOWN) {
            return;
        }
        int orientation;
        // E.g. 45 matches neither range and returns early, leaving the last state; 100 gives
        // landscape; 200 gives portrait.
        if (degrees < 30 || degrees > 330 || (degrees > 150 && degrees < 210)) {
            orientation = Configuration.ORIENTATION_PORTRAIT;
        } else if ((degrees > 60 && degrees < 120) || (degrees > 240 && degrees < 300)) {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        } else {
            return;
        }
        if (orientation != mOrientation) {
            int previous = mOrientation;
            mOrientation = orientation;
            onSimpleOrientationChanged(orientation, previous);
        }
    }

    public abstract void onSimpleOrientationChanged(int orientation, int previousOrientation);
}
