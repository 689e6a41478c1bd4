// Stand-in for the Easemob chat SDK (not served by any registry): in-process replacement.
package com.easemob;

/** One chat event: the kind and what it carries (an EMMessage, or a List of them when offline). */
public class EMNotifierEvent {

    public enum Event {
        EventNewMessage,
        EventOfflineMessage,
        EventDeliveryAck,
        EventReadAck
    }

    private final Event event;
    private final Object data;

    public EMNotifierEvent(Event event, Object data) {
        this.event = event;
        this.data = data;
    }

    public Event getEvent() {
        return event;
    }

    public Object getData() {
        return data;
    }
}
