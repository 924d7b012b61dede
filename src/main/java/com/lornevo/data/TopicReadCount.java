/*
 * Carries a read count and a sequence number for one topic entity and converts them to and from a
 * JSON object under the keys teId, seq and cnt. Both directions use the same three keys, so a
 * toJsonObject followed by fromJsonObject keeps all three values.
 */
package com.lornevo.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class TopicReadCount extends DataObject {
    
    private static final long serialVersionUID = 1L;
    private String teId;
    private int count;
    private long seq;
    
    public String getTeId() {
        return teId;
    }
    public void setTeId(String teId) {
        this.teId = teId;
    }
    public long getSeq() {
        return seq;
    }
    public void setSeq(long seq) {
        this.seq = seq;
    }
    public int getCount() {
        return count;
    }
    public void setCount(int count) {
        this.count = count;
    }
    
    @Override
    public void fromJsonObject(JsonObject json) {
        if (json == null || json.isJsonObject() != true)
            return;
        JsonElement jsElement = json.get("seq");
        if (jsElement != null) {
            seq = jsElement.getAsLong();
        }
        jsElement = json.get("cnt");
        if (jsElement != null) {
            count = jsElement.getAsInt();
        }
        jsElement = json.get("teId");
        // Only teId is guarded against JSON null. When seq or cnt is absent, the primitive keeps
        // its earlier value, which is 0 on a new object.
        if (jsElement != null && !jsElement.isJsonNull()) {
            teId = jsElement.getAsString();
        }
    }
    
    @Override
    public JsonObject toJsonObject(){
        JsonObject json = new JsonObject();
        // A null teId is written as JSON null, which fromJsonObject then skips on the way back in.
        json.addProperty("teId", this.teId);
        json.addProperty("seq", this.seq);
        json.addProperty("cnt", this.count);
        return json;
    }
    
}
