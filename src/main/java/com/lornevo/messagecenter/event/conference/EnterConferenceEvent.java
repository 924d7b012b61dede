/*
 * Event payload for a terminal entering a conference. It has the same fields as the answer event
 * (event uid, teid, conference id, terminal). Its constructor sets the inherited enter-conference
 * code into both eventType and the base type.
 */
package com.lornevo.messagecenter.event.conference;

import com.lornevo.messagecenter.event.Event;

public class EnterConferenceEvent extends Event {

    private int eventType;
    private String eventUid;
    private String teid;
    private String conferenceId;
    private String terminal;

    /**
     * The order of these two calls does not matter, because they write separate fields with the
     * same constant.
     */
    public EnterConferenceEvent() {
        setEventType(TYPE_ENTER_CONFERENCE);
        setType(TYPE_ENTER_CONFERENCE);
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
