package com.lornevo.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lornevo.runtime.Runtime;

import org.exception.MException;

/**
 * Parses the JSON bodies of the chat server.
 */
public class JsonUtil {
    /** The "code" of a body that reports success. */
    static final int CODE_SUCCESS = 1;

    private JsonUtil() {
    }

    /**
     * The body as a JSON object (null when it is JSON but not an object). A body that is empty or
     * not JSON throws MException 30001 (ERROR_GENERAL_JSONPARSE); a body whose "code" is not 1
     * throws MException with that code and the body's "description".
     */
    public static JsonObject parseResponseData(String body) throws MException {
        JsonElement e;
        try {
            e = body == null ? null : JsonParser.parseString(body);
        } catch (RuntimeException ex) {
            throw new MException(Runtime.ERROR_GENERAL_JSONPARSE, "not JSON: " + ex.getMessage());
        }
        if (e == null || e.isJsonNull()) {
            throw new MException(Runtime.ERROR_GENERAL_JSONPARSE, "empty body");
        }
        if (!e.isJsonObject()) {
            return null;
        }
        JsonObject o = e.getAsJsonObject();
        JsonElement code = o.get("code");
        if (code != null && code.isJsonPrimitive() && code.getAsJsonPrimitive().isNumber()
                && code.getAsInt() != CODE_SUCCESS) {
            JsonElement d = o.get("description");
            throw new MException(code.getAsInt(), d != null && d.isJsonPrimitive() ? d.getAsString() : "code " + code.getAsInt());
        }
        return o;
    }

    /** A WebRTC signalling frame (an object with an "eventName"); null for any other frame. */
    public static JsonObject parseResponseEventNameData(String body) {
        try {
            JsonElement e = body == null ? null : JsonParser.parseString(body);
            if (e != null && e.isJsonObject() && e.getAsJsonObject().has("eventName")) {
                return e.getAsJsonObject();
            }
        } catch (RuntimeException ex) {
            LogEx.e("JsonUtil", "not JSON: " + ex.getMessage());
        }
        return null;
    }
}
