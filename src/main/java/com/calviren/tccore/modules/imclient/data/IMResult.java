package com.calviren.tccore.modules.imclient.data;

/**
 * The server's answer to one sent data or message, matched by forId; code 1 is success.
 */
public class IMResult {

    public static final int CODE_SUCCESS = 1;

    private String forId;
    private int code;
    private String description;
    private long time;

    public String getForId() {
        return forId;
    }

    public void setForId(String forId) {
        this.forId = forId;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "IMResult{forId='" + forId + "', code=" + code + ", description='" + description + "'}";
    }
}
