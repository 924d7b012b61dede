package com.lornevo.http.pwd;

/**
 * Body of a password change: the old and the new password.
 */
public class ChangePWDRequest {
    private String oldpwd;
    private String pwd;

    public void setOldpwd(String oldpwd) { this.oldpwd = oldpwd; }

    public void setPwd(String pwd) { this.pwd = pwd; }
}
