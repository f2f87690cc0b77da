/*
 * Creates each notifier on first request and keeps it, so senders and listeners using one id share
 * one bus; the lock stops two threads from creating two notifiers for the same id.
 */
package com.evmevia.notification;

import java.util.HashMap;
import java.util.Map;

/** Hands out one EventNotifier per notifier id. */
public class NotifierFactory {

    private final Map<Integer, EventNotifier> mNotifiers = new HashMap<>();

    public synchronized EventNotifier getNotifier(int notifierId) {
        EventNotifier notifier = mNotifiers.get(notifierId);
        if (notifier == null) {
            notifier = new EventNotifier();
            mNotifiers.put(notifierId, notifier);
        }
        return notifier;
    }
}
