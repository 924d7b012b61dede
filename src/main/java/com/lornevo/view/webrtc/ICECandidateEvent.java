package com.lornevo.view.webrtc;

/**
 * An ICE candidate from a peer.
 */
public class ICECandidateEvent extends Event {
    private String socketId;
    private String id;
    private int label;
    private String candidate;

    public String getSocketId() {
        return socketId == null ? "" : socketId;
    }

    public String getId() {
        return id;
    }

    public int getLabel() {
        return label;
    }

    public String getCandidate() {
        return candidate;
    }

    @Override
    public String toString() {
        return "ICECandidateEvent{socketId='" + socketId + "', id='" + id + "', label=" + label + '}';
    }
}
