package com.lornevo.retrofit;

import com.google.gson.JsonElement;

/**
 * A JSON answer: its code, description and data.
 */
public class ResponseData {
    private int code;
    private String description;
    private JsonElement data;

    public int getCode() { return code; }

    public String getDescription() { return description; }

    public JsonElement getData() { return data; }
}
