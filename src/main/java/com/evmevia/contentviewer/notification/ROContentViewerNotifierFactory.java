/*
 * Gives the content viewer one NotifierFactory, created when the class loads; the private
 * constructor leaves getInstance() as the only way to reach it.
 */
package com.evmevia.contentviewer.notification;

import com.evmevia.notification.NotifierFactory;

public class ROContentViewerNotifierFactory extends NotifierFactory {

    private static final ROContentViewerNotifierFactory sInstance = new ROContentViewerNotifierFactory();

    private ROContentViewerNotifierFactory() {
    }

    public static ROContentViewerNotifierFactory getInstance() {
        return sInstance;
    }
}
