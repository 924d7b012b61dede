/*
 * Gson target for the getReplyMsg response. It holds a numeric status code, a description and the
 * topics as a raw JsonArray left for callers to parse.
 */
package com.lornevo.http.message;

import com.google.gson.JsonArray;

public class ReplyMsgResult {
    private int code;
    private JsonArray topics;
    private String description;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public JsonArray getTopics() {
        return topics;
    }

    public void setTopics(JsonArray topics) {
        this.topics = topics;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * All three fields are printed, and topics uses JsonArray's own JSON text.
     */
    @Override
    public String toString() {
        return "ReplyMsgResult{" +
                "code=" + code +
                ", topics=" + topics +
                ", description='" + description + '\'' +
                '}';
    }
}
