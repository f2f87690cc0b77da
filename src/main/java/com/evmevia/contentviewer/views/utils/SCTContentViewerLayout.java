package com.evmevia.contentviewer.views.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The area of a viewer screen that holds the content player.
 */
public class SCTContentViewerLayout extends LinearLayout {

    public SCTContentViewerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Drops the player views when the viewer screen goes away.
     */
    public void cleanUp() {
        removeAllViews();
    }
}
