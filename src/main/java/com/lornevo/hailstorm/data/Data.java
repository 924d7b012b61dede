/*
 * Abstract base for payloads: each subclass passes its HailPack type code to the constructor and
 * supplies JSON and stream conversions. fromHailPack turns a pack's content into text, parses it
 * as JSON and hands an object to fromJsonObject. toHailPack does the reverse through toJsonObject
 * and fills the pack's content, length, encode and type.
 */
package com.lornevo.hailstorm.data;

import com.lornevo.util.LogEx;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;

public abstract class Data {
    private Integer type;

    public Data(int type) {
        this.type = type;
    }

    /**
     * Content is decoded as UTF-8 JSON. A top-level value that is not an object, such as an array,
     * is ignored without error, and malformed text makes JsonParser throw JsonSyntaxException.
     */
    public void fromHailPack(HailPack hailpack) throws IOException, JSONException {
        hailpack.getEncode();
        byte[] content = hailpack.getContent();
        if (null == content) {
            throw new NullPointerException("HailPack's content is null, " + this);
        } else {
            String s = new String(content, "utf8");
            LogEx.d("HailStormService", "receiving data = " + s);
            JsonParser parser = new JsonParser();
            JsonElement jel = parser.parse(s);
            
            if (null != jel && jel.isJsonObject()) {
                fromJsonObject(jel.getAsJsonObject());
            }
        }

    }

    /**
     * Plain JSON gets the marker =end= appended, and length is the byte count: {"time":5} becomes
     * the 15 bytes {"time":5}=end=.
     */
    public HailPack toHailPack(int encode) throws IOException, JSONException {
        HailPack hailpack = new HailPack();

        byte[] content = null;

        switch (encode) {
        case HailPack.ENCODE_JSON:
            String s = toJsonObject().toString() + "=end=";
            content = s.getBytes("utf8");
            break;

        // The GZIP form has no end marker, and length is the compressed size; close() must come
        // before toByteArray() because it writes the gzip trailer.
        case HailPack.ENCODE_JSON_GZIP:
            String s2 = toJsonObject().toString();
            ByteArrayOutputStream bos = new ByteArrayOutputStream(s2.length());
            GZIPOutputStream gzipout = new GZIPOutputStream(bos);

            gzipout.write(s2.getBytes("utf8"));
            gzipout.close();
            content = bos.toByteArray();
            break;

        // Unsupported codes throw before any setter runs, so no half-filled pack is returned.
        case HailPack.ENCODE_JAVABINARY:
        default:
            throw new IllegalArgumentException("Unsupported HailPack encode, " + encode);
        }

        hailpack.setContent(content);
        hailpack.setLength(content.length);
        hailpack.setEncode(encode);
        hailpack.setType(type);

        return hailpack;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getType() {
        return type;
    }

    public abstract void fromJsonObject(JsonObject o) throws JSONException;

    public abstract void resurrect(InputStream inputStream) throws IOException;

    public abstract JsonObject toJsonObject() throws JSONException;

    public abstract void persistent(OutputStream os) throws IOException;

}
