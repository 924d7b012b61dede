package com.lornevo.http.webrtc_conference.request;

import java.util.List;

/**
 * Body of POST /rest/apis/chat/p2p/adduser: the users invited into a running conference.
 */
public class AddUserRequest {

    private String conferenceId;
    private List<String> pIds;

    public String getConferenceId() {
        return conferenceId;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public List<String> getPIds() {
        return pIds;
    }

    public void setPIds(List<String> pIds) {
        this.pIds = pIds;
    }
}
