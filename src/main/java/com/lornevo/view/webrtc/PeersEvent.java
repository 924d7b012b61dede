/*
 * Holds the peer list sent in a peers signalling event together with this client's own socket id.
 * Both getters replace null with an empty list or an empty string.
 */
package com.lornevo.view.webrtc;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PeersEvent extends Event {

    private List<String> connections; //需要我向他们创建offer的peers
    /**
     * Gson fills this field from the JSON key "you" rather than from the field name.
     */
    @SerializedName("you")
    private String myselfSocketId;

    public List<String> getConnections() {
        // A missing list yields a fresh empty list, so callers need no null check, but items added
        // to that list are not kept.
        return connections == null ? new ArrayList<String>() : connections;
    }

    public void setConnections(List<String> connections) {
        this.connections = connections;
    }

    public String getMyselfSocketId() {
        return myselfSocketId == null ? "" : myselfSocketId;
    }

    public void setMyselfSocketId(String myselfSocketId) {
        this.myselfSocketId = myselfSocketId;
    }

    @Override
    public String toString() {
        return "PeersEvent{" +
                "connections=" + connections +
                ", myselfSocketId='" + myselfSocketId + '\'' +
                '}';
    }
}
