/*
 * Delete event carrying the string from key 'teid' as teId.
 */
package com.lornevo.messagecenter.event;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class DeleteTopicEntityEvent extends Event {

	private static final long serialVersionUID = 7077369305114951219L;
	public static final String FIELD_ADDTOPICENTITYEVENT_TOPICENTITYID = "teid";
	
	private String teId;
	
	@Override
	public void fromJsonObject(JsonObject jo) {
		if (jo == null || !(jo instanceof JsonObject)) return;
		super.fromJsonObject(jo);
		
		JsonElement teid = jo.get(FIELD_ADDTOPICENTITYEVENT_TOPICENTITYID);
        // An absent or JSON-null 'teid' leaves teId unchanged, which is null on a fresh event.
        if(teid != null && !teid.isJsonNull()) {
            this.teId = teid.getAsString();
        }
	}

	public String getTeId() {
		return teId;
	}

	public void setTeId(String teId) {
		this.teId = teId;
	}
}
