/*
 * Stand-in for org.webrtc (the WebRTC media engine). It replaces the served
 * io.getstream:stream-webrtc-android AAR entirely (pom.xml no longer declares it: its native
 * engine only loads on Android). Only the members that the project calls are here. No media
 * flows; offers, answers, ICE candidates, tracks and data channels are real objects that peer
 * connections of this process exchange, see PeerConnection.
 */
package org.webrtc;

import java.nio.ByteBuffer;

/**
 * A data channel of a PeerConnection. Once the connection is up it is paired with the channel of
 * the same label on the other side, and send() hands each buffer to that channel's observer.
 */
public class DataChannel {

    public static class Init {
        public boolean ordered = true;
        public int maxRetransmitTimeMs = -1;
        public int maxRetransmits = -1;
        public String protocol = "";
        public boolean negotiated = false;
        public int id = -1;
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    public interface Observer {
        void onBufferedAmountChange(long previousAmount);

        void onStateChange();

        void onMessage(Buffer buffer);
    }

    public enum State {
        CONNECTING, OPEN, CLOSING, CLOSED
    }

    private final String label;
    private volatile State state = State.CONNECTING;
    private volatile Observer observer;
    volatile DataChannel partner;

    DataChannel(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }

    public State state() {
        return state;
    }

    public void registerObserver(Observer observer) {
        this.observer = observer;
    }

    public void unregisterObserver() {
        observer = null;
    }

    public boolean send(Buffer buffer) {
        DataChannel to = partner;
        if (state != State.OPEN || to == null) {
            return false;
        }
        ByteBuffer copy = ByteBuffer.allocate(buffer.data.remaining());
        copy.put(buffer.data.duplicate());
        copy.flip();
        Buffer delivered = new Buffer(copy, buffer.binary);
        PeerConnection.post(() -> {
            Observer o = to.observer;
            if (o != null && to.state == State.OPEN) {
                o.onMessage(delivered);
            }
        });
        return true;
    }

    void changeState(State newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        PeerConnection.post(() -> {
            Observer o = observer;
            if (o != null) {
                o.onStateChange();
            }
        });
    }

    public void close() {
        DataChannel to = partner;
        partner = null;
        changeState(State.CLOSED);
        if (to != null) {
            to.partner = null;
            to.changeState(State.CLOSED);
        }
    }

    public void dispose() {
        close();
        observer = null;
    }
}
