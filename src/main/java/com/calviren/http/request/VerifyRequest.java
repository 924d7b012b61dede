/*
 * Mutable request body that WebRTCConferenceService.verify sends, carrying an entry code and the
 * needTurnserver flag through plain getters and setters; toString prints both fields for logging.
 */
package com.calviren.http.request;

public class VerifyRequest {
    private String enterCode;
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
