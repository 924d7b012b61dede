package com.calviren.tccore.modules.imclient.impls.websocket;

/**
 * State of the IM channel, sent as the "<prefix>.status" event: "connecting", "connected",
 * "kicked" (another login took the place), "bye" (the server ended the session), "disconnected"
 * or "closed" (stopped by this side).
 */
public class ChannelStatus {

    public static final String CONNECTING = "connecting";
    public static final String CONNECTED = "connected";
    public static final String KICKED = "kicked";
    public static final String BYE = "bye";
    public static final String DISCONNECTED = "disconnected";
    public static final String CLOSED = "closed";

    private final String type;
    private final String reason;

    public ChannelStatus(String type, String reason) {
        this.type = type;
        this.reason = reason;
    }

    public String getType() {
        return type;
    }

    public String getReason() {
        return reason;
    }

    @Override
    public String toString() {
        return "ChannelStatus{" + type + (reason == null ? "" : ", " + reason) + '}';
    }
}
