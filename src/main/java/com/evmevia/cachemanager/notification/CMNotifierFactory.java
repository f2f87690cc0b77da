/*
 * Gives the cache manager one shared NotifierFactory, created when the class loads and reached
 * through getInstance.
 */
package com.evmevia.cachemanager.notification;

import com.evmevia.notification.NotifierFactory;

public class CMNotifierFactory extends NotifierFactory {

    private static final CMNotifierFactory sInstance = new CMNotifierFactory();

    private CMNotifierFactory() {
    }

    public static CMNotifierFactory getInstance() {
        return sInstance;
    }
}
