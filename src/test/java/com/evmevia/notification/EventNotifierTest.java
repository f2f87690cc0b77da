/*
 * Checks that each factory and notifier id forms its own event bus. An event on
 * ROMainNotifierFactory's notifier 112 reaches only the listeners registered there, ordered from
 * the higher registration value to the lower. A listener that unregisters stops hearing events.
 */
package com.evmevia.notification;

import static org.junit.Assert.assertEquals;

import com.evmevia.cachemanager.notification.CMNotifierFactory;
import com.selterio.notification.ROMainNotifierFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventNotifierTest {

    private final List<String> mCalls = new ArrayList<>();

    private IEventListener listener(final String name) {
        return new IEventListener() {
            @Override
            public int eventNotify(int eventType, Object data) {
                // Records name, event type and data in one string, so the list's toString shows
                // both who heard the event and the order.
                mCalls.add(name + eventType + data);
                return 2;
            }
        };
    }

    @Test
    public void eventReachesOnlyTheListenersOfItsBus() {
        IEventListener low = listener("low");
        ROMainNotifierFactory.getInstance().getNotifier(112).registerListener(low, 100);
        ROMainNotifierFactory.getInstance().getNotifier(112).registerListener(listener("high"), 1000);
        ROMainNotifierFactory.getInstance().getNotifier(113).registerListener(listener("otherId"), 1000);
        CMNotifierFactory.getInstance().getNotifier(112).registerListener(listener("otherFactory"), 1000);

        ROMainNotifierFactory.getInstance().getNotifier(112).eventNotify(1, "x");
        // "high" (1000) is called before "low" (100) although it registered later; the listeners
        // on id 113 and on CMNotifierFactory hear nothing.
        assertEquals("[high1x, low1x]", mCalls.toString());

        mCalls.clear();
        ROMainNotifierFactory.getInstance().getNotifier(112).unRegisterListener(low);
        ROMainNotifierFactory.getInstance().getNotifier(112).eventNotify(2, null);
        assertEquals("[high2null]", mCalls.toString());
    }
}
