package com.calviren.views.util.json;

import com.google.gson.Gson;

/**
 * Shared Gson of the conference views.
 */
public class Json {

    private static final Json INSTANCE = new Json();

    private final Gson gson = new Gson();

    public static Json getInstance() {
        return INSTANCE;
    }

    public <T> T fromJson(String json, Class<T> clz) {
        return gson.fromJson(json, clz);
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }
}
