package com.lornevo.http.webrtc_conference.request;

/**
 * Body of the classroom verify call that yields a conference's enter code from its password.
 */
public class EnterCodeRequest {

    private String password;

    public EnterCodeRequest(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }
}
