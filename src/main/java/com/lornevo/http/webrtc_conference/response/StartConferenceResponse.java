package com.lornevo.http.webrtc_conference.response;

import com.lornevo.http.Conference;

/**
 * Answer of POST /rest/apis/chat/p2p/start: code 1 is success, classUrl ends with the enter code
 * of the conference and conference describes it.
 */
public class StartConferenceResponse extends Conference {

    @Override
    public String toString() {
        return "StartConferenceResponse{code=" + getCode() + ", description='" + getDescription() + "', classUrl='"
                + getClassUrl() + "', conference=" + getConference() + '}';
    }
}
