package com.calviren.http.request;

import java.util.List;

/**
 * Body of POST /rest/apis/chat/p2p/adduser: the users invited into a running conference.
 */
public class AddUserRequest {

    private String conferenceId;
    private List<String> pIds;

    public AddUserRequest(String conferenceId, List<String> pIds) {
        this.conferenceId = conferenceId;
        this.pIds = pIds;
    }

    public String getConferenceId() {
        return conferenceId;
    }

    public List<String> getPIds() {
        return pIds;
    }
}
