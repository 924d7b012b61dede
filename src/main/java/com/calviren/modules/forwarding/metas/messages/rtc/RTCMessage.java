package com.calviren.modules.forwarding.metas.messages.rtc;

/**
 * A message of the forwarding layer handed to the MessageSender; Forwarding carries a
 * ForwardingMessage (targets and the inner SDP or ICE message).
 */
public class RTCMessage<T> {

    public enum Type {
        Forwarding
    }

    private Type type;
    private T content;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public T getContent() {
        return content;
    }

    public void setContent(T content) {
        this.content = content;
    }
}
