package com.evmevia.notification;

import com.evmevia.logger.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * One event bus. Listeners are called on the notifying thread, highest priority first; the
 * listeners themselves move view work to the UI thread.
 */
public class EventNotifier {

    private final List<IEventListener> mListeners = new ArrayList<>();
    private final List<Integer> mPriorities = new ArrayList<>();

    public synchronized void registerListener(IEventListener listener, int priority) {
        if (listener == null || mListeners.contains(listener)) {
            return;
        }
        int i = 0;
        while (i < mPriorities.size() && mPriorities.get(i) >= priority) {
            i++;
        }
        mListeners.add(i, listener);
        mPriorities.add(i, priority);
    }

    public synchronized void unRegisterListener(IEventListener listener) {
        int i = mListeners.indexOf(listener);
        if (i >= 0) {
            mListeners.remove(i);
            mPriorities.remove(i);
        }
    }

    public void eventNotify(int eventType, Object data) {
        List<IEventListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<>(mListeners);
        }
        for (IEventListener listener : listeners) {
            // One failing listener must not stop the others or the notifying thread (e.g. a download).
            try {
                listener.eventNotify(eventType, data);
            } catch (RuntimeException e) {
                Log.log(Log.ERROR, "EventNotifier: event " + eventType + " failed in " + listener + ": "
                        + android.util.Log.getStackTraceString(e));
            }
        }
    }
}
