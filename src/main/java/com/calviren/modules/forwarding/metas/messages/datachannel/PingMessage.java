/*
 * Data-channel message whose type is always set to "ping".
 */
package com.calviren.modules.forwarding.metas.messages.datachannel;

public class PingMessage extends DataChannelMessage {
    public static final String Type = "ping";
    public PingMessage() {
        setType(Type);
    }
}
