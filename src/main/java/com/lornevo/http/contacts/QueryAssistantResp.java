/*
 * Holds a status code, a ContactUser list and a description returned by the assistants query.
 */
package com.lornevo.http.contacts;

import com.lornevo.data.ContactUser;

import java.util.List;

public class QueryAssistantResp {

    private int code;//状态码
    private List<ContactUser> assistants;
    private String description;//描述

    /**
     * Maps a missing description to an empty string so callers need no null check; toString still
     * prints the raw field.
     */
    public String getDescription() {
        return description == null ? "" : description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Returns null until a list has been set.
     */
    public List<ContactUser> getAssistants() {
        return assistants;
    }

    public void setAssistants(List<ContactUser> assistants) {
        this.assistants = assistants;
    }

    @Override
    public String toString() {
        return "QueryAssistantResp{" +
                "code=" + code +
                ", assistants=" + assistants +
                ", description='" + description + '\'' +
                '}';
    }
}
