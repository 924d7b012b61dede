package com.lornevo.new_im.event;

/**
 * Signalling payload posted to conference peers: an action ("sdpOffer", "sdpAnswer",
 * "candidate") and its content (an SDP string or an ICE candidate).
 */
public class MSG {
    private String action;
    private Object content;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Object getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContent(com.lornevo.new_im.msg.IceCandidate content) {
        this.content = content;
    }
}
