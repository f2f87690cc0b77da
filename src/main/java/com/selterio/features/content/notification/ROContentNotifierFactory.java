/*
 * Gives the content feature one eagerly created NotifierFactory; the private constructor leaves
 * getInstance as the only access.
 */
package com.selterio.features.content.notification;

import com.evmevia.notification.NotifierFactory;

public class ROContentNotifierFactory extends NotifierFactory {

    private static final ROContentNotifierFactory sInstance = new ROContentNotifierFactory();

    private ROContentNotifierFactory() {
    }

    public static ROContentNotifierFactory getInstance() {
        return sInstance;
    }
}
