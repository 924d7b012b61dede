/*
 * Declares Gson-style JSON conversion: parsing a JsonElement or String into a class or generic
 * Type, and serializing objects.
 */
package com.lornevo;

import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public interface IJson {
    <T> T fromJson(JsonElement json, Class<T> classOfT);
    <T>T fromJson(String json, Class<T> classOfT);
    <T>  T fromJson(String json, Type typeOfT);
    <T> String toJson(T src);
}
