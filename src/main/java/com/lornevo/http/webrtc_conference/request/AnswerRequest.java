/*
 * Request body for the conference answer call, holding only the conferenceId that is sent as the
 * request body.
 */
package com.lornevo.http.webrtc_conference.request;

public class AnswerRequest {

    /**
     * conferenceId : 9279c24a2eac45a3a914ebbc6af05a7d
     */

    private String conferenceId;

    public String getConferenceId() {
        return conferenceId;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }
}
