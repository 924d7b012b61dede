/*
 * Carries a device string for a notice event and returns an empty string when it is unset.
 * toString shows the raw value.
 */
package com.lornevo.view.webrtc;

public class NoticeEvent extends Event {
    private String device;

    public String getDevice() {
        return device == null ? "" : device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    @Override
    public String toString() {
        return "NoticeEvent{" +
                "device='" + device + '\'' +
                '}';
    }
}
