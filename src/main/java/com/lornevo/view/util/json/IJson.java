/*
 * Declares JSON conversion from a parsed tree or a string into a class or generic Type, and
 * object-to-string serialization.
 */
package com.lornevo.view.util.json;

import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public interface IJson {
    <T> T fromJson(JsonElement json, Class<T> classOfT);

    <T> T fromJson(String json, Class<T> classOfT);

    <T> T fromJson(String json, Type typeOfT);

    <T> String toJson(T t);
}
