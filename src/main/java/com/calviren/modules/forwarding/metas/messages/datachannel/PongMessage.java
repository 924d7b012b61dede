/*
 * Data-channel message whose type is always set to "pong".
 */
package com.calviren.modules.forwarding.metas.messages.datachannel;

public class PongMessage extends DataChannelMessage {
    public static final String Type = "pong";
    public PongMessage() {
        setType(Type);
    }
}
