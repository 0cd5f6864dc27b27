/*
 * Wraps each event name and optional data in a MessageEvent for EventBus's default bus.
 */
package com.quatalio.astros_server.util;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts {@link MessageEvent}s on EventBus's default bus and (un)registers its subscribers.
 */
public class EventBusUtils {

    public static void register(Object subscriber) {
        // EventBus throws if a subscriber registers twice, so an already-registered one is
        // skipped.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static void post(String event) {
        post(event, null);
    }

    public static void post(String event, Object data) {
        EventBus.getDefault().post(new MessageEvent(event, data));
    }
}
