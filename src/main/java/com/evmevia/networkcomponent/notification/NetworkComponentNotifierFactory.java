/*
 * Gives the network component one shared NotifierFactory, so every caller of getInstance gets the
 * same notifier for an id such as 41.
 */
package com.evmevia.networkcomponent.notification;

import com.evmevia.notification.NotifierFactory;

public class NetworkComponentNotifierFactory extends NotifierFactory {

    private static final NetworkComponentNotifierFactory sInstance = new NetworkComponentNotifierFactory();

    private NetworkComponentNotifierFactory() {
    }

    public static NetworkComponentNotifierFactory getInstance() {
        return sInstance;
    }
}
