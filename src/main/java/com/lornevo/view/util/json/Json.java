/*
 * Implements IJson with a single Gson instance, created lazily the first time getInstance is
 * called and then shared across the process. Every method hands its arguments straight to Gson.
 */
package com.lornevo.view.util.json;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class Json implements IJson {
    private static Json mJson;

    private Gson mGson = new Gson();

    private Json() {

    }

    public static Json getInstance() {
        // The lock is taken on every call, so two threads racing on the first call still create
        // only one instance.
        synchronized (Json.class) {
            if (mJson == null) {
                mJson = new Json();
            }
        }
        return mJson;
    }

    @Override
    public <T> T fromJson(JsonElement json, Class<T> classOfT) {
        return mGson.fromJson(json, classOfT);
    }

    @Override
    public <T> T fromJson(String json, Class<T> classOfT) {
        return mGson.fromJson(json, classOfT);
    }

    @Override
    public <T> T fromJson(String json, Type typeOfT) {
        return mGson.fromJson(json, typeOfT);
    }

    @Override
    public <T> String toJson(T t) {
        return mGson.toJson(t);
    }
}
