/*
 * Holds a push result that is only filled from JSON: fromJsonObject reads an optional numeric push
 * code under key "c" and a quiet flag under key "q", and the getters and setters expose both
 * values. The type tag passed to Data comes from HailPack.
 */
package com.lornevo.hailstorm.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;

public class PushSortResult extends Data {

    public static final String FIELD_PUSHCODE = "c";
    public static final String FIELD_QUIET = "q";

    private Long pushCode;
    private boolean isNeedQuiet;

    public PushSortResult() {
        super(HailPack.TYPE_OUT_PUSHMESSAGE);
    }

    @Override
    public void persistent(OutputStream output) throws IOException {

    }

    @Override
    public void resurrect(InputStream input) throws IOException {

    }

    @Override
    public JsonObject toJsonObject() throws JSONException {
        return null;
    }

    @Override
    public void fromJsonObject(JsonObject acuJson) throws JSONException {

        // A missing or JSON-null "c" leaves pushCode at its current value, which is null on a new
        // instance; a non-numeric value makes getAsLong throw.
        JsonElement codeElement = acuJson.get(FIELD_PUSHCODE);
        if(codeElement != null && ! codeElement.isJsonNull()) {
            pushCode = codeElement.getAsLong();
        }

        JsonElement needQuietElement = acuJson.get(FIELD_QUIET);
        if(needQuietElement != null && ! needQuietElement.isJsonNull()) {
            isNeedQuiet = needQuietElement.getAsBoolean();
        } else {
            isNeedQuiet = false;
        }
    }

    public Long getPushCode() {
        return pushCode;
    }

    public void setPushCode(Long pushCode) {
        this.pushCode = pushCode;
    }

    public boolean isNeedQuiet() {
        return isNeedQuiet;
    }

    public void setNeedQuiet(boolean needQuiet) {
        isNeedQuiet = needQuiet;
    }
}
