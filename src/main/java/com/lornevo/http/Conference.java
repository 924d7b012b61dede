package com.lornevo.http;

import com.lornevo.messagecenter.event.conference.StartConferenceEvent;

/**
 * Answer to creating a conference in a chat.
 */
public class Conference {
    private int code;
    private String description;
    private String classUrl;
    private StartConferenceEvent.ConferenceBean conference;

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getClassUrl() {
        return classUrl;
    }

    public StartConferenceEvent.ConferenceBean getConference() {
        return conference;
    }
}
