/*
 * Pairs an entity id with a top time and converts both to and from a Gson JsonObject under "eId"
 * and "topTime".
 */
package com.lornevo.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class TopEntity {
    private static final String FIELD_EID = "eId";
    private static final String FIELD_TOPTIME = "topTime";

    private String eId;
    private Long topTime;

    public String geteId() {
        return eId;
    }

    public void seteId(String eId) {
        this.eId = eId;
    }

    public Long getTopTime() {
        return topTime;
    }

    public void setTopTime(Long topTime) {
        this.topTime = topTime;
    }

    /**
     * Both keys are always written, and a null field becomes a JSON null through addProperty.
     */
    public JsonObject toJsonObject() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(FIELD_EID, eId);
        jsonObject.addProperty(FIELD_TOPTIME, topTime);

        return jsonObject;
    }

    /**
     * An explicit JSON null clears a field, whereas a missing key leaves it unchanged, so the
     * output of toJsonObject reads back to the same nulls.
     */
    public void fromJsonObject(JsonObject jsonObject) {
        if (jsonObject == null || !jsonObject.isJsonObject())
            return;

        JsonElement tmpEle = jsonObject.get(FIELD_EID);
        if (tmpEle != null) {
            eId = tmpEle.isJsonNull() ? null : tmpEle.getAsString();
        }

        tmpEle = jsonObject.get(FIELD_TOPTIME);
        if (tmpEle != null) {
            topTime = tmpEle.isJsonNull() ? null : tmpEle.getAsLong();
        }
    }
}
