/*
 * Event carrying one URL entity, built when key 'url' is present and not JSON null.
 */
package com.lornevo.messagecenter.event;

import com.lornevo.data.msgs.UrlEntity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class AddUrlEntityEvent extends Event {

	private static final long serialVersionUID = -5439695030822197636L;
	public static final String FIELD_ADDTOPICENTITYEVENT_URLENTITY = "url";
	
	private UrlEntity ue;
	
	@Override
	public void fromJsonObject(JsonObject jo) {
		if (jo == null || !(jo instanceof JsonObject)) return;
		super.fromJsonObject(jo);

        JsonElement ueJson = jo.get(FIELD_ADDTOPICENTITYEVENT_URLENTITY);
        if (ueJson != null && !ueJson.isJsonNull()) {
            UrlEntity ue = new UrlEntity();
            // The entity parses the whole event object; the 'url' element only decides whether it
            // is built.
            ue.fromEventJsonObject(jo);
            this.ue = ue;
        }
	}

	public UrlEntity getUe() {
		return ue;
	}

	public void setUe(UrlEntity ue) {
		this.ue = ue;
	}
	
}
