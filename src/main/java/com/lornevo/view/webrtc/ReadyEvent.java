/*
 * Carries the socket id for a ready signalling event and returns an empty string when none is set.
 * toString shows the stored value, null included.
 */
package com.lornevo.view.webrtc;

/**
 * 有新的新的peer加入
 * 或有唯一的一个peer发出offer
 */
public class ReadyEvent extends Event {

    private String socketId;

    public String getSocketId() {
        return socketId == null ? "" : socketId;
    }

    public void setSocketId(String socketId) {
        this.socketId = socketId;
    }

    @Override
    public String toString() {
        return "ReadyEvent{" +
                "socketId='" + socketId + '\'' +
                '}';
    }
}
