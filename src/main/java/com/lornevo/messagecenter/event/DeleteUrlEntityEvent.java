/*
 * Delete event carrying the string from key 'ueid' as ueId.
 */
package com.lornevo.messagecenter.event;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class DeleteUrlEntityEvent extends Event {

	private static final long serialVersionUID = -5439695030822197636L;
	public static final String FIELD_ADDTOPICENTITYEVENT_URLENTITYID = "ueid";
	
	private String ueId;
	
	@Override
	public void fromJsonObject(JsonObject jo) {
		if (jo == null || !(jo instanceof JsonObject)) return;
		super.fromJsonObject(jo);
		
		JsonElement ueid = jo.get(FIELD_ADDTOPICENTITYEVENT_URLENTITYID);
		// An absent or JSON-null 'ueid' leaves ueId unchanged, which is null on a fresh event.
		if (ueid != null && !ueid.isJsonNull()) {
			ueId = ueid.getAsString();
		}
	}

	public String getUeId() {
		return ueId;
	}

	public void setUeId(String ueId) {
		this.ueId = ueId;
	}

}
