package com.calviren.modules.forwarding.metas;

/**
 * A room member as the forwarding manager sees it: its id, terminal and whether it is connected
 * to the signalling server.
 */
public class Participant {
    public static final Integer CONNECT_STATE_CONNECTED = 1;
    public static final Integer CONNECT_STATE_DISCONNECT = 0;

    private String userId;
    private Integer terminal;
    private Integer connectState;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Integer getTerminal() {
        return terminal;
    }

    public void setTerminal(Integer terminal) {
        this.terminal = terminal;
    }

    public Integer getConnectState() {
        return connectState;
    }

    public void setConnectState(Integer connectState) {
        this.connectState = connectState;
    }
}
