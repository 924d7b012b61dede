/*
 * Event payload for a terminal answering a conference. It carries an event uid, a teid, a
 * conference id and a terminal string. Its constructor writes the inherited answer-conference type
 * code into two places: the base Event type through setType, and this class's own eventType field.
 */
package com.lornevo.messagecenter.event.conference;

import com.lornevo.messagecenter.event.Event;

public class AnswerConferenceEvent extends Event {

    /**
     * Kept apart from the inherited type set through setType. The constructor gives both the same
     * code, but a later setEventType call changes only this field.
     */
    private int eventType;
    private String eventUid;
    private String teid;
    private String conferenceId;
    private String terminal;

    /**
     * Both setters receive the same inherited constant, so a freshly built event reports one code
     * through either accessor.
     */
    public AnswerConferenceEvent() {
        setType(TYPE_ANSWER_CONFERENCE);
        setEventType(TYPE_ANSWER_CONFERENCE);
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

    public String getTerminal() {
        return this.terminal;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

}
