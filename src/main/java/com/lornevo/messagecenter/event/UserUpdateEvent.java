/*
 * Parses a user update event: after the base fields, an optional "user" object is parsed into a
 * SimpleUser and exposed through the getter.
 */
package com.lornevo.messagecenter.event;

import com.lornevo.data.SimpleUser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class UserUpdateEvent extends Event {

	private static final long serialVersionUID = -8457036812562892698L;

	private SimpleUser user;
	
	/**
	 * A present "user" key must hold an object, or getAsJsonObject throws. When the key is absent,
	 * user keeps its previous value.
	 */
	@Override
	public void fromJsonObject(JsonObject event) {
		if(event != null && event.isJsonObject()){
			super.fromJsonObject(event);
			JsonElement e = event.get("user");
			if(null != e){
				user = new SimpleUser();
				user.fromJsonObject(e.getAsJsonObject());
			}
		}
	}

	public SimpleUser getUser() {
		return user;
	}

	public void setUser(SimpleUser user) {
		this.user = user;
	}
}
