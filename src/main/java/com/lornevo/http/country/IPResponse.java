package com.lornevo.http.country;

/**
 * The public IP address of this device and the place it belongs to.
 */
public class IPResponse {
    private String cip;
    private String cid;
    private String cname;

    public String getCip() { return cip; }

    public String getCid() { return cid; }

    public String getCname() { return cname; }
}
