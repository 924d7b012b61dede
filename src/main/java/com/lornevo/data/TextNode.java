package com.lornevo.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Text ("description") node of a note or rich topic; the text goes under "desc".
 */
public class TextNode extends Node {

	private static final long serialVersionUID = 1L;

	private String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public JsonObject toJsonObject() {
		JsonObject ret = super.toJsonObject();
		if (text != null) {
			ret.addProperty(FIELD_DESC, text);
		}
		return ret;
	}

	@Override
	public void fromJsonObject(JsonObject json) {
		if (json != null) {
			super.fromJsonObject(json);
			JsonElement el = json.get(FIELD_DESC);
			if (el != null && !el.isJsonNull()) {
				text = el.getAsString();
			}
		}
	}

	/**
	 * The page entry: type and text, each left out when null.
	 */
	public JsonObject toNodePageJson() {
		JsonObject entry = new JsonObject();
		if (type != null) {
			entry.addProperty(FIELD_TYPE, type);
		}
		if (text != null) {
			entry.addProperty(FIELD_DESC, text);
		}
		return entry;
	}
}
