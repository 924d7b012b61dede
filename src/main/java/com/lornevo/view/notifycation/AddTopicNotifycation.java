package com.lornevo.view.notifycation;

/**
 * A new message in a topic; seq is the message's sequence number.
 */
public class AddTopicNotifycation extends BaseNotifycation {

    private long seq;

    public AddTopicNotifycation() {
        setEventType(NotifycationEvent.ADD_TOPIC);
    }

    public long getSeq() {
        return seq;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }
}
