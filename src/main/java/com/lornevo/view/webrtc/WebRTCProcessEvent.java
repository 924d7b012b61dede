/*
 * Pairs an event name with an untyped payload so that both travel as one object. Receivers must
 * cast the payload according to the name.
 */
package com.lornevo.view.webrtc;

public class WebRTCProcessEvent {

    private String eventName;

    private Object mEvent;

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public Object getEvent() {
        return mEvent;
    }

    public void setEvent(Object event) {
        mEvent = event;
    }

    @Override
    public String toString() {
        return "WebRTCProcessEvent{" +
                "eventName='" + eventName + '\'' +
                ", mEvent=" + mEvent +
                '}';
    }
}
