/*
 * An acknowledgement payload of type TYPE_IN_ACKMESSAGE that holds one optional Long. The value is
 * read from and written to JSON under the "time" key, and read from a stream through
 * DataInputStreamEx.
 */
package com.lornevo.hailstorm.data;

import com.lornevo.util.DataInputStreamEx;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;

public class ACKMessage extends Data {
    public static final String FIELD_LASTTIME = "time";

    /**
     * Null means no time, and toJsonObject then leaves the key out: null gives {} and 42 gives
     * {"time":42}.
     */
    private Long lastTime;
    public ACKMessage() {
        super(HailPack.TYPE_IN_ACKMESSAGE);
    }

    /* (non-Javadoc)
     * @see com.lornevo.hailstorm.data.Data#fromJsonObject(com.google.gson.JsonObject)
     */
    @Override
    public void fromJsonObject(JsonObject o) throws JSONException {
        JsonElement lastTE = o.get(FIELD_LASTTIME);
        // A missing, null, object or array value keeps the earlier lastTime; a string that is not
        // a number makes getAsLong throw NumberFormatException.
        if (null != lastTE && lastTE.isJsonPrimitive()) {
            lastTime = lastTE.getAsLong();
        }

    }

    /* (non-Javadoc)
     * @see com.lornevo.hailstorm.data.Data#resurrect(java.io.InputStream)
     */
    @Override
    public void resurrect(InputStream i) throws IOException {
        DataInputStreamEx dis = new DataInputStreamEx(i);
        // Replaces lastTime with the next long on the stream.
        lastTime = dis.readLong();
    }

    /* (non-Javadoc)
     * @see com.lornevo.hailstorm.data.Data#toJsonObject()
     */
    @Override
    public JsonObject toJsonObject() {
        JsonObject o = new JsonObject();
        if (null != lastTime) {
            o.add(FIELD_LASTTIME, new JsonPrimitive(lastTime));
        }
        return o;
    }

    /* (non-Javadoc)
     * @see com.lornevo.hailstorm.data.Data#persistent(java.io.OutputStream)
     */
    @Override
    public void persistent(OutputStream o) throws IOException {
    }

    public void setLastTime(Long lastTime) {
        this.lastTime = lastTime;
    }

    public Long getLastTime() {
        return lastTime;
    }

}
