package com.lornevo.http.login;

/**
 * Body of the login with a kept session instead of the password.
 */
public class AutoLoginRequest {
    private String account;
    private String aclsid;
    private String terminal;
    private String token;

    public void setAccount(String account) { this.account = account; }

    public void setAclsid(String aclsid) { this.aclsid = aclsid; }

    public void setTerminal(String terminal) { this.terminal = terminal; }

    public void setToken(String token) { this.token = token; }
}
