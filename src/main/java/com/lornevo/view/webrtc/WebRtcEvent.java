package com.lornevo.view.webrtc;

import com.google.gson.JsonObject;

/**
 * One signalling message as it arrives: the event name and its still unparsed data.
 */
public class WebRtcEvent {
    private String eventName;
    private JsonObject data;

    public String getEventName() {
        return eventName;
    }

    public JsonObject getData() {
        return data;
    }

    @Override
    public String toString() {
        return "WebRtcEvent{eventName='" + eventName + "', data=" + data + '}';
    }
}
