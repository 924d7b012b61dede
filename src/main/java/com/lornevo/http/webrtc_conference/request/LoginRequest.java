package com.lornevo.http.webrtc_conference.request;

/**
 * Body of the conference IM login; the token travels in the imapitoken header.
 */
public class LoginRequest {

    private String userId;
    private Integer terminal;
    private String service;

    public LoginRequest(String userId, Integer terminal, String service) {
        this.userId = userId;
        this.terminal = terminal;
        this.service = service;
    }

    public String getUserId() {
        return userId;
    }

    public Integer getTerminal() {
        return terminal;
    }

    public String getService() {
        return service;
    }
}
