/*
 * Holds the one app-wide NotifierFactory, built when the class loads, from which numbered
 * notifiers such as 112 are fetched.
 */
package com.selterio.notification;

import com.evmevia.notification.NotifierFactory;

public class ROMainNotifierFactory extends NotifierFactory {

    private static final ROMainNotifierFactory sInstance = new ROMainNotifierFactory();

    private ROMainNotifierFactory() {
    }

    public static ROMainNotifierFactory getInstance() {
        return sInstance;
    }
}
