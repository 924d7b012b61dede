/*
 * Body for the verify call. It carries the entered code and a needTurnserver flag, and toString
 * quotes the code for logging.
 */
package com.lornevo.http.webrtc_conference.request;

public class VerifyRequest {

    /**
     * enterCode : 0988119
     * needTurnserver : false
     */

    private String enterCode;
    /**
     * Primitive boolean, so it reads false rather than null when never set.
     */
    private boolean needTurnserver;

    public String getEnterCode() {
        return enterCode;
    }

    public void setEnterCode(String enterCode) {
        this.enterCode = enterCode;
    }

    public boolean isNeedTurnserver() {
        return needTurnserver;
    }

    public void setNeedTurnserver(boolean needTurnserver) {
        this.needTurnserver = needTurnserver;
    }

    @Override
    public String toString() {
        return "VerifyRequest{" +
                "enterCode='" + enterCode + '\'' +
                ", needTurnserver=" + needTurnserver +
                '}';
    }
}
