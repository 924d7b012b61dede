/*
 * Carries a socket id for a signalling event. The getter returns an empty string instead of null,
 * while toString prints the raw field.
 */
package com.lornevo.view.webrtc;

public class NewPeerEvent extends Event {
    private String socketId;

    public String getSocketId() {
        return socketId == null ? "" : socketId;
    }

    public void setSocketId(String socketId) {
        this.socketId = socketId;
    }

    @Override
    public String toString() {
        return "NewPeer{" +
                "socketId='" + socketId + '\'' +
                '}';
    }
}
