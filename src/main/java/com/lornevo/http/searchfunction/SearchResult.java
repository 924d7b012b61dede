package com.lornevo.http.searchfunction;

import com.google.gson.JsonArray;

/**
 * The mixed search: how many of each kind matched, and the matches.
 */
public class SearchResult {
    private int code;
    private String description;
    private Integer accountTotal;
    private Integer userTotal;
    private Integer userGroupTotal;
    private Integer topicTotal;
    private Integer noteTotal;
    private Integer docTotal;
    private JsonArray users;
    private JsonArray topics;

    public int getCode() { return code; }

    public String getDescription() { return description; }

    public Integer getAccountTotal() { return accountTotal; }

    public Integer getUserTotal() { return userTotal; }

    public Integer getUserGroupTotal() { return userGroupTotal; }

    public Integer getTopicTotal() { return topicTotal; }

    public Integer getNoteTotal() { return noteTotal; }

    public Integer getDocTotal() { return docTotal; }

    public JsonArray getUsers() { return users; }

    public JsonArray getTopics() { return topics; }
}
