package com.lornevo.http.login;

import com.google.gson.annotations.SerializedName;
import com.lornevo.data.SimpleUser;

/**
 * What a login answers: the session id, the chat server host, the server name, the upload
 * server, the user and the push WebSocket.
 */
public class LoginResponce {
    private String aclsid;
    private String host;
    @SerializedName(value = "s", alternate = {"server"})
    private String server;
    private String upload;
    private SimpleUser user;
    private Wss wss;

    public String getAclsid() { return aclsid; }

    public String getHost() { return host; }

    public String getServer() { return server; }

    public String getUpload() { return upload; }

    public SimpleUser getUser() { return user; }

    public Wss getWss() { return wss; }

    /** The push WebSocket: its URL and heartbeat interval. */
    public static class Wss {
        private String host;
        private long hbt;

        public String getHost() { return host; }

        public long getHbt() { return hbt; }
    }
}
