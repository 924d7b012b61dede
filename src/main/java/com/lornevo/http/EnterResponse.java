package com.lornevo.http;

import com.lornevo.messagecenter.event.conference.StartConferenceEvent;

/**
 * Answer to entering (or refusing) a conference: a code (1 is success), the class page to open
 * and the conference.
 */
public class EnterResponse {
    private String classUrl;
    private int code;
    private StartConferenceEvent.ConferenceBean conference;
    private String description;

    public String getClassUrl() {
        return classUrl;
    }

    public int getCode() {
        return code;
    }

    public StartConferenceEvent.ConferenceBean getConference() {
        return conference;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "EnterResponse{code=" + code + ", classUrl='" + classUrl + "', conference=" + conference
                + ", description='" + description + "'}";
    }
}
