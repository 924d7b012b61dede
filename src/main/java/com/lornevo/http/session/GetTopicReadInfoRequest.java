/*
 * Request body for the read-info call, sent with action preset to "uidseq" plus a uid; getters
 * turn null fields into empty strings, while toString prints the raw values.
 */
package com.lornevo.http.session;

public class GetTopicReadInfoRequest {

    /**
     * action : uidseq
     */

    private String action="uidseq";

    private String uid;

    public String getAction() {
        return action == null ? "" : action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getUid() {
        return uid == null ? "" : uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        return "GetTopicReadInfoRequest{" +
                "action='" + action + '\'' +
                ", uid='" + uid + '\'' +
                '}';
    }
}
