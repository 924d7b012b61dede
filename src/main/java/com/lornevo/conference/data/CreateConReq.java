package com.lornevo.conference.data;

import java.util.List;

/**
 * Body of POST /rest/apis/chat/{topicEntityId}/tc/start: the users called into the new conference
 * and whether it is a voice (1) or video (2) call.
 */
public class CreateConReq {

    private List<String> pIds;
    private int callType;

    public List<String> getPIds() {
        return pIds;
    }

    public void setPIds(List<String> pIds) {
        this.pIds = pIds;
    }

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }
}
