/*
 * Wraps one lazily created Gson instance in a process-wide singleton, and every conversion method
 * simply forwards to that Gson.
 */
package com.lornevo;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class Json implements IJson {
    private static Json mJson;
    private Json(){
        mGson = new Gson();
    }
    public static Json getInstance(){
        // The lock is taken on every call, so concurrent first calls still create only one
        // instance.
        synchronized(Json.class) {
            if(mJson == null){
                mJson = new Json();
            }
        }
        return mJson;
    }
    private Gson mGson;
    public <T> T fromJson(JsonElement json, Class<T> classOfT){
        return mGson.fromJson(json, classOfT);
    }
    public <T> T fromJson(String json, Class<T> classOfT){
        return mGson.fromJson(json, classOfT);
    }
    public <T> T fromJson(String json, Type typeOfT){
        return mGson.fromJson(json, typeOfT);
    }
    /**
     * Extra overload not declared in IJson, reachable only through the Json type.
     */
    public <T> T fromJson(JsonElement json, Type typeOfT){
        return mGson.fromJson(json, typeOfT);
    }
    public <T> String toJson(T src){
        return mGson.toJson(src);
    }
}
