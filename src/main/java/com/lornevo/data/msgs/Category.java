package com.lornevo.data.msgs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;

public class Category implements Serializable {

    /**
     * Fixed so that serialized instances stay readable after recompiling.
     */
    private static final long serialVersionUID = 1839751637561195697L;
    private static final String FIELD_CID = "cid";
    private static final String FIELD_NAME = "name";

    private String name;
    private String cId;

    public Category() {

    }

    public String getName() {
	return name;
    }

    public void setName(String name) {
	this.name = name;
    }

    public String getcId() {
	return cId;
    }

    public void setcId(String cId) {
	this.cId = cId;
    }

    /**
     * Absent or JSON-null keys leave the fields untouched, and toJsonObject omits null fields, so
     * a round trip keeps both values.
     */
    public void fromJsonObject(JsonObject obj) {
	if (obj == null || !obj.isJsonObject()) {
	    return;
	}
	JsonElement elem;

	elem = obj.get(FIELD_CID);
	if (elem != null && !elem.isJsonNull()) {
	    this.cId = elem.getAsString();
	}
	elem = obj.get(FIELD_NAME);
	if (elem != null && !elem.isJsonNull()) {
	    this.name = elem.getAsString();
	}
    }

    public JsonObject toJsonObject() {
	JsonObject obj = new JsonObject();
	if (cId != null) {
	    obj.addProperty(FIELD_CID, cId);
	}
	if (name != null) {
	    obj.addProperty(FIELD_NAME, name);
	}
	return obj;
    }
}
