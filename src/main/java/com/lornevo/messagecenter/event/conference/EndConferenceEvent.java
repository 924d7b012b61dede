/*
 * Event payload for a conference ending. It holds the event uid, teid and conference id, plus an
 * int reason type. As with the other conference events, the constructor stamps the inherited
 * end-conference code into both the base type and the local eventType.
 */
package com.lornevo.messagecenter.event.conference;

import com.lornevo.messagecenter.event.Event;

public class EndConferenceEvent extends Event {

    /**
     * Calls the setters on fields declared at the bottom of the class. They have no initializers,
     * so the value set here is not overwritten afterwards.
     */
    public EndConferenceEvent() {
        setType(TYPE_END_CONFERENCE);
        setEventType(TYPE_END_CONFERENCE);
    }

    public int getReasonType() {
        return this.reasonType;
    }

    public void setReasonType(int reasonType) {
        this.reasonType = reasonType;
    }

    public int getEventType() {
        return this.eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public String getEventUid() {
        return this.eventUid;
    }

    public void setEventUid(String eventUid) {
        this.eventUid = eventUid;
    }

    public String getTeid() {
        return this.teid;
    }

    public void setTeid(String teid) {
        this.teid = teid;
    }

    public String getConferenceId() {
        return this.conferenceId;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    /**
     * Prints only this class's five fields. Inherited Event state, including the type set through
     * setType, does not appear in the output.
     */
    @Override
    public String toString() {
        return "EndConferenceEvent{" +
                "eventType=" + eventType +
                ", eventUid='" + eventUid + '\'' +
                ", teid='" + teid + '\'' +
                ", conferenceId='" + conferenceId + '\'' +
                ", reasonType=" + reasonType +
                '}';
    }

    private int eventType;
    private String eventUid;
    private String teid;
    private String conferenceId;
    /**
     * Stays 0 until setReasonType is called, so an event that is never given a reason reads as
     * reason 0.
     */
    private int reasonType;
}
