package com.lornevo.http.login;

/**
 * Body of the account login.
 */
public class LoginRequestBody {
    private String account;
    private String pwd;
    private String clientId;
    private String domain;
    private String locale;
    private String terminal;
    private String devicetoken;

    public void setAccount(String account) { this.account = account; }

    public void setPwd(String pwd) { this.pwd = pwd; }

    public void setClientId(String clientId) { this.clientId = clientId; }

    public void setDomain(String domain) { this.domain = domain; }

    public void setLocale(String locale) { this.locale = locale; }

    public void setTerminal(String terminal) { this.terminal = terminal; }

    public void setDevicetoken(String devicetoken) { this.devicetoken = devicetoken; }

    public String getAccount() { return account; }

    public String getDomain() { return domain; }
}
