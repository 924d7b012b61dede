package com.lornevo.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 * Base of the model objects: an id that is read from and written to JSON under "id".
 */
public abstract class DataObject implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Writes the id when it is set; subclasses add their own fields to the result.
	 */
	public JsonObject toJsonObject() {
		JsonObject jo = new JsonObject();
		if (id != null) {
			jo.addProperty("id", id);
		}
		return jo;
	}

	/**
	 * Reads the id when the key is present and not JSON null; otherwise the id stays.
	 */
	public void fromJsonObject(JsonObject jo) {
		if (jo == null) {
			return;
		}
		JsonElement el = jo.get("id");
		if (el != null && !el.isJsonNull()) {
			id = el.getAsString();
		}
	}
}
