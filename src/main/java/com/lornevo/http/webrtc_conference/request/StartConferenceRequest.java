/*
 * Body for startConference: a call type integer and the pIds list. A toString covers both for
 * logging.
 */
package com.lornevo.http.webrtc_conference.request;

import java.util.List;

public class StartConferenceRequest  {

    /**
     * callType : 0
     * pIds : ["5d832df88b24f967f0d04351","5d832de18b24f967f0d04350"]
     */

    private int callType;
    /**
     * Has no getter, and toString prints this list as null if it was never set.
     */
    private List<String> pIds;

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public void setPIds(List<String> pIds) {
        this.pIds = pIds;
    }

    @Override
    public String toString() {
        return "StartConferenceRequest{" +
                "callType=" + callType +
                ", pIds=" + pIds +
                '}';
    }
}
