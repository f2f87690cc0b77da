/*
 * Holds the single NotifierFactory instance of the data provider, created with the class;
 * MasterDataProvider takes notifier 10011 from it to report metadata results.
 */
package com.selterio.rodataprovider.notification;

import com.evmevia.notification.NotifierFactory;

public class RODataProviderNotifierFactory extends NotifierFactory {

    private static final RODataProviderNotifierFactory sInstance = new RODataProviderNotifierFactory();

    private RODataProviderNotifierFactory() {
    }

    public static RODataProviderNotifierFactory getInstance() {
        return sInstance;
    }
}
