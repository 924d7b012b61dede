package com.calviren.tccore.modules.imclient;

import com.calviren.tccore.modules.imclient.impls.websocket.WebSocketIMClient;

/**
 * Builds the IM client of one conference member: who logs in (userId, token, terminal, service),
 * where (loginUrl), and the prefix of the events it sends.
 */
public class IMClientBuilder {
    private String userId;
    private String token;
    private Integer terminal;
    private String service;
    private String prefix = "im";
    private String loginUrl;

    public IMClientBuilder withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public IMClientBuilder withToken(String token) {
        this.token = token;
        return this;
    }

    public IMClientBuilder withTerminal(Integer terminal) {
        this.terminal = terminal;
        return this;
    }

    public IMClientBuilder withService(String service) {
        this.service = service;
        return this;
    }

    public IMClientBuilder withPrefix(String prefix) {
        this.prefix = prefix;
        return this;
    }

    public IMClientBuilder withLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
        return this;
    }

    public IMClient build() {
        if (userId == null || loginUrl == null) {
            throw new IllegalArgumentException("Need userId and loginUrl to build IMClient");
        }
        return new WebSocketIMClient(userId, token, terminal, service, prefix, loginUrl);
    }
}
