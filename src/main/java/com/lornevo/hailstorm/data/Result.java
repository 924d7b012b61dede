/*
 * Carries a numeric status code and a description, with CODE_SUCCESS and CODE_FAILED as the two
 * named codes. It moves in two encodings. JSON uses keys "code" and "desp" through fromJsonObject
 * and toJsonObject. The binary form goes through persistent and resurrect, which write and read
 * the same two fields in the same order: an int, then a UTF string.
 */
package com.lornevo.hailstorm.data;

import com.lornevo.util.DataInputStreamEx;
import com.lornevo.util.DataOutputStreamEx;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;

public class Result extends Data {

    public static final String FIELD_CODE = "code";
    public static final String FIELD_DESCRIPTION = "desp";

    public static final int CODE_SUCCESS = 1;
    public static final int CODE_FAILED = 0;

    private Integer code;
    private String description;

    public Result() {
        super(HailPack.TYPE_OUT_RESULT);
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public Integer getCode() {
        return  code;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Absent or JSON-null keys leave the matching field untouched rather than clearing it, so
     * values from an earlier parse survive.
     */
    @Override
    public void fromJsonObject(JsonObject acuJson) throws JSONException {
        JsonElement codeElement = acuJson.get(FIELD_CODE);
        if(codeElement != null && !codeElement.isJsonNull()) {
            code = codeElement.getAsInt();
        }
        JsonElement desciirptionElement = acuJson.get(FIELD_DESCRIPTION);
        if(desciirptionElement != null && !desciirptionElement.isJsonNull()) {
            description = desciirptionElement.getAsString();
        }
    }

    @Override
    public void persistent(OutputStream output) throws IOException {
        DataOutputStreamEx outputStream = new DataOutputStreamEx(output);

        // resurrect reads readInt and then readUTF, so this write order must stay in step with it;
        // changing one side alone breaks the other.
        outputStream.writeInt(code);
        outputStream.writeUTF(description);
    }

    @Override
    public void resurrect(InputStream input) throws IOException {
        DataInputStreamEx inputStream = new DataInputStreamEx(input);

        code = inputStream.readInt();
        description = inputStream.readUTF();
    }

    @Override
    public JsonObject toJsonObject() throws JSONException {
        JsonObject jsonObject = new JsonObject();

        // Null fields are left out, so a new Result serialises to an empty object, and parsing
        // that object back leaves both fields null again.
        if(code != null) {
            jsonObject.add(FIELD_CODE, new JsonPrimitive(code));
        }
        if(description != null) {
            jsonObject.add(FIELD_DESCRIPTION, new JsonPrimitive(description));
        }
        return jsonObject;
    }
}
