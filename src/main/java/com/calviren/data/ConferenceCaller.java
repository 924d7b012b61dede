/*
 * Serializable holder of one conference call's caller: a display title, a caller id, a conference
 * id and the current MemberBean, filled through setters and read back through getters.
 */
package com.calviren.data;

import java.io.Serializable;

public class ConferenceCaller implements Serializable {
    private String nameTitle;
    private String callerId;
    private String conferenceId;//会议id
    private MemberBean curMemberBean;

    /**
     * Each String getter returns an empty string instead of null, so callers can compare or
     * display the value without null checks.
     */
    public String getNameTitle() {
        return nameTitle == null ? "" : nameTitle;
    }

    public void setNameTitle(String nameTitle) {
        this.nameTitle = nameTitle;
    }

    public String getCallerId() {
        return callerId == null ? "" : callerId;
    }

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }

    public String getConferenceId() {
        return conferenceId == null ? "" : conferenceId;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    /**
     * May return null; serializing this object also requires the referenced MemberBean to be
     * serializable.
     */
    public MemberBean getCurMemberBean() {
        return curMemberBean;
    }

    public void setCurMemberBean(MemberBean curMemberBean) {
        this.curMemberBean = curMemberBean;
    }
}
