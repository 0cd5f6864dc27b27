package com.quatalio.astros_server.util;

/**
 * A named event with its payload, posted on EventBus's default bus by {@link EventBusUtils}.
 */
public class MessageEvent {
    private final String event;
    private final Object data;

    public MessageEvent(String event, Object data) {
        this.event = event;
        this.data = data;
    }

    public String getEvent() {
        return event;
    }

    public Object getData() {
        return data;
    }
}
