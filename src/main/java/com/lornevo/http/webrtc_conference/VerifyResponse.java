package com.lornevo.http.webrtc_conference;

import java.util.List;

/**
 * Answer of the conference verify call (POST {host}/rest/tcclass/verify): who the entering member
 * is in the room, which IM service and terminal it logs in with, and the TURN servers to use.
 */
public class VerifyResponse {

    private String userId;
    private String roomId;
    private Integer terminal;
    private String service;
    private List<TurnServer> turnServers;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public Integer getTerminal() {
        return terminal;
    }

    public void setTerminal(Integer terminal) {
        this.terminal = terminal;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public List<TurnServer> getTurnServers() {
        return turnServers;
    }

    public void setTurnServers(List<TurnServer> turnServers) {
        this.turnServers = turnServers;
    }

    @Override
    public String toString() {
        return "VerifyResponse{userId='" + userId + "', roomId='" + roomId + "', terminal=" + terminal
                + ", service='" + service + "', turnServers=" + turnServers + '}';
    }

    public static class TurnServer {
        private String ip;
        private int port;
        private String username;
        private String credential;

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public int getPort() {
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getCredential() {
            return credential;
        }

        public void setCredential(String credential) {
            this.credential = credential;
        }

        @Override
        public String toString() {
            return "turn:" + ip + ":" + port;
        }
    }
}
