package com.lornevo.view.webrtc;

/**
 * An offer from a peer: its socket id and the session description.
 */
public class OfferEvent extends Event {
    private String socketId;
    private Sdp sdp;

    public String getSocketId() {
        return socketId == null ? "" : socketId;
    }

    public Sdp getSdp() {
        return sdp;
    }

    public static class Sdp {
        private String sdp;
        private String type;

        public String getSdp() {
            return sdp;
        }

        public String getType() {
            return type;
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{socketId='" + socketId + "'}";
    }
}
