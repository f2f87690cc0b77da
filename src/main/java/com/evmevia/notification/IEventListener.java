/*
 * Called by EventNotifier with an event type and data; the returned int is ignored there.
 */
package com.evmevia.notification;

public interface IEventListener {

    int eventNotify(int eventType, Object data);
}
