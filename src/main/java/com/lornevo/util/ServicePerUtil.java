/*
 * Persists two parallel string lists, service types and their ids, as JSON in the private
 * SharedPreferences file ServicePerUtil, where entry i of one list pairs with entry i of the
 * other. setList writes both keys together and getList reads one of them back. The two remove
 * methods load both lists, drop matching pairs by index and rewrite them through setList. Every
 * method takes its Context from Runtime, which must be ready before any call.
 */
package com.lornevo.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lornevo.runtime.Runtime;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于同步方式保存字符串
 */
public class ServicePerUtil {

    public static void setList(List<String> types, List<String> ids) {
        Context context = Runtime.getInstance().getContext();
        SharedPreferences sp = context.getSharedPreferences("ServicePerUtil", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // Both lists are stored only when types is non-empty; otherwise both keys are cleared,
        // since putting a null string removes a key. ids is written as given and is not checked
        // against types.
        if (types != null && types.size() > 0) {
            Gson gson = new Gson();
            String typesJsonString = gson.toJson(types);
            String idJsonString = gson.toJson(ids);
            editor.putString("servicePerTypes", typesJsonString);
            editor.putString("servicePerIds", idJsonString);
        } else {
            editor.putString("servicePerTypes", null);
            editor.putString("servicePerIds", null);
        }

        // commit writes synchronously and returns only after the write has finished.
        editor.commit();
    }

    /**
     * 获取保存的类型列表或ID列表
     * @param isType true 返回类型列表, false 返回ID列表
     */
    public static List<String> getList(boolean isType) {
        Context context = Runtime.getInstance().getContext();
        SharedPreferences sp = context.getSharedPreferences("ServicePerUtil", Context.MODE_PRIVATE);

        String jsonString;
        if (isType) {
            jsonString = sp.getString("servicePerTypes", null);
        } else {
            jsonString = sp.getString("servicePerIds", null);
        }

        // A missing key, including one cleared by setList, yields a new empty list rather than
        // null.
        if (jsonString == null)
            return new ArrayList<String>();

        Gson gson = new Gson();
        return gson.fromJson(jsonString, new TypeToken<List<String>>() {
        }.getType());
    }

    /**
     * 删除某个值
     */
    public static void removeEntryByType(String type) {
        Context context = Runtime.getInstance().getContext();
        SharedPreferences sp = context.getSharedPreferences("ServicePerUtil", Context.MODE_PRIVATE);

        // These defaults stay in place when a key is missing.
        List<String> types = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        String typesJsonString = sp.getString("servicePerTypes", null);
        if (typesJsonString != null) {
            Gson gson = new Gson();
            types = gson.fromJson(typesJsonString, new TypeToken<List<String>>() {
            }.getType());
        }

        String idsJsonString = sp.getString("servicePerIds", null);
        if (idsJsonString != null) {
            Gson gson = new Gson();
            ids = gson.fromJson(idsJsonString, new TypeToken<List<String>>() {
            }.getType());
        }

        if (types != null || types.size() > 0) {
            // Removes every pair whose type matches. Removing at the same index in both lists
            // keeps them aligned, and i-- re-checks the element that shifted into slot i. Example:
            // types a, b, a with ids 1, 2, 3 and type a leave b with 2.
            for (int i = 0; i < types.size(); i++) {
                if (types.get(i).equals(type)) {
                    types.remove(i);
                    ids.remove(i);
                    i--;
                }
            }
        }

        // If every pair was removed, setList clears both keys.
        setList(types, ids);
    }

    /**
     * 删除某个值
     */
    public static void removeEntryById(String id) {
        Context context = Runtime.getInstance().getContext();
        SharedPreferences sp = context.getSharedPreferences("ServicePerUtil", Context.MODE_PRIVATE);

        List<String> types = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        String typesJsonString = sp.getString("servicePerTypes", null);
        if (typesJsonString != null) {
            Gson gson = new Gson();
            types = gson.fromJson(typesJsonString, new TypeToken<List<String>>() {
            }.getType());
        }

        String idsJsonString = sp.getString("servicePerIds", null);
        if (idsJsonString != null) {
            Gson gson = new Gson();
            ids = gson.fromJson(idsJsonString, new TypeToken<List<String>>() {
            }.getType());
        }

        if (ids != null || ids.size() > 0) {
            // Same index pairing as removeEntryByType, matched on id instead. Example: ids 1, 2, 1
            // with id 1 leave only the pair that was at index 1.
            for (int i = 0; i < types.size(); i++) {
                if (ids.get(i).equals(id)) {
                    ids.remove(i);
                    types.remove(i);
                    i--;
                }
            }
        }

        setList(types, ids);
    }
}
