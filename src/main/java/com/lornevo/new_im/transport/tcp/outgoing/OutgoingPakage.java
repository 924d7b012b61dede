/*
 * Base outgoing packet that turns its type into a JSON object under the chatType key. Subclasses
 * call this toJSONObject first and add their own keys to the result.
 */
package com.lornevo.new_im.transport.tcp.outgoing;

import org.json.JSONException;
import org.json.JSONObject;

public class OutgoingPakage {
	public static final String OUTGOING_PACKAGR_TYPE = "chatType";
	private Integer type;

	public JSONObject toJSONObject() {
		JSONObject jsonObj = new JSONObject();
		try {
			// With no type set the key is left out, so the result is an empty object rather than
			// one holding a null value.
			if (type != null) {
				jsonObj.put(OUTGOING_PACKAGR_TYPE, type);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;

	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}
}
