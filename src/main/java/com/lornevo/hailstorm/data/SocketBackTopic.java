/*
 * Holds a topic reply that fromJsonObject reads from the JSON keys "id", "cid", "seq" and "time",
 * with accessors and a toString for logging. seq is a boxed Long, so it stays null when absent,
 * while createTime is a primitive that stays 0.
 */
package com.lornevo.hailstorm.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONException;

public class SocketBackTopic extends SocketBack {

    public static final String FIELD_ID = "id";
    public static final String FIELD_CID = "cid";
    public static final String FIELD_SEQ = "seq";
    public static final String FIELD_CRETETIME = "time";

    private String id;
    private String cid;
    private Long seq;
    private long createTime;

    /**
     * Each key is read only when present, and a missing key keeps the field's current value. Only
     * "id" also skips an explicit JSON null.
     */
    public void fromJsonObject(JsonObject acuJson) throws JSONException {
        JsonElement idElement = acuJson.get(FIELD_ID);
        if(idElement != null && ! idElement.isJsonNull()) {
            id = idElement.getAsString();
        }
        JsonElement cidElement = acuJson.get(FIELD_CID);
        if(cidElement != null) {
            cid = cidElement.getAsString();
        }
        JsonElement seqElement = acuJson.get(FIELD_SEQ);
        if(seqElement != null) {
            seq = seqElement.getAsLong();
        }
        JsonElement createTimeElement = acuJson.get(FIELD_CRETETIME);
        if(createTimeElement != null) {
            // The "time" value is stored as the number given, with no unit conversion.
            createTime = createTimeElement.getAsLong();
        }
    }

    @Override
    public String toString() {
        return "SocketBackTopic{" +
                "id='" + id + '\'' +
                ", cid='" + cid + '\'' +
                ", seq=" + seq +
                ", createTime=" + createTime +
                '}';
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public Long getSeq() {
        return seq;
    }

    public void setSeq(Long seq) {
        this.seq = seq;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
