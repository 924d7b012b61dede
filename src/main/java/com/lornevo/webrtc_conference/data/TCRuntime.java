package com.lornevo.webrtc_conference.data;

import com.lornevo.messagecenter.event.conference.StartConferenceEvent;

/**
 * The conference that this user is being called into or is calling, from its start event or
 * start answer until it is answered elsewhere, rejected, cancelled or ended, and when it was set.
 */
public class TCRuntime {

    private static volatile StartConferenceEvent.ConferenceBean curTcConference;
    private static volatile long eventTime;

    public static StartConferenceEvent.ConferenceBean getCurTcConference() {
        return curTcConference;
    }

    public static void setCurTcConference(StartConferenceEvent.ConferenceBean conference) {
        curTcConference = conference;
        eventTime = conference == null ? 0 : System.currentTimeMillis();
    }

    /**
     * When the current conference was set (ms), 0 without one.
     */
    public static long getEventTime() {
        return eventTime;
    }
}
