/*
 * Gson target for the latest-notes timeline response, holding a status code, a description and raw
 * note JSON objects. The getters replace missing values with empty ones, so callers need not check
 * for null.
 */
package com.lornevo.http.note;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class GetTimeLineResult {
    private int code;
    private String description;
    private List<JsonObject> notebases;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDescription() {
        // A missing description reads as "", which keeps HttpRuntimeException messages non-null.
        if(description == null){
            return "";
        }
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<JsonObject> getNotebases() {
        // A missing list yields a new empty list on each call. Items added to it are not kept in
        // this result.
        if(notebases == null){
            return new ArrayList<>();
        }
        return notebases;
    }

    public void setNotebases(List<JsonObject> notebases) {
        this.notebases = notebases;
    }

    @Override
    public String toString() {
        return "GetTimeLineResult{" +
                "code=" + code +
                ", description='" + description + '\'' +
                ", notebases=" + notebases +
                '}';
    }
}
