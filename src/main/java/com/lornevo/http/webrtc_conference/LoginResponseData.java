package com.lornevo.http.webrtc_conference;

/**
 * Answer of the IM login (POST {host}/rest/tcclass/imlogin/proxy): the IM host and websocket port
 * to connect to, the server name sent first on the socket, and the session id.
 */
public class LoginResponseData {

    private String host;
    private String server;
    private String sid;
    private int wsport;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public int getWsport() {
        return wsport;
    }

    public void setWsport(int wsport) {
        this.wsport = wsport;
    }

    @Override
    public String toString() {
        return "LoginResponseData{host='" + host + "', server='" + server + "', sid='" + sid + "', wsport=" + wsport + '}';
    }
}
