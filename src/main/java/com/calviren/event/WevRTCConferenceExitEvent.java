/*
 * Conference event that presets its type to WebRTCEventType.EXIT on creation.
 */
package com.calviren.event;

public class WevRTCConferenceExitEvent extends WebRTCConferenceEvent {
    public WevRTCConferenceExitEvent() {
        setEventType(WebRTCEventType.EXIT);
    }
}
