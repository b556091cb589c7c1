// Stand-in for com.easemob.EMNotifierEvent (Easemob chat SDK 2.x): one chat event and its data
// (an EMMessage for EventNewMessage, a List of EMMessage for EventOfflineMessage).
package com.easemob;

public class EMNotifierEvent {

    public enum Event {
        EventNewMessage,
        EventOfflineMessage,
        EventConversationListChanged
    }

    private final Event mEvent;
    private final Object mData;

    public EMNotifierEvent(Event event, Object data) {
        mEvent = event;
        mData = data;
    }

    public Event getEvent() {
        return mEvent;
    }

    public Object getData() {
        return mData;
    }
}
