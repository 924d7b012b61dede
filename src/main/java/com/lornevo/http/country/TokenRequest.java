package com.lornevo.http.country;

/**
 * Body of the push token registration: {"token": ...}.
 */
public class TokenRequest {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
