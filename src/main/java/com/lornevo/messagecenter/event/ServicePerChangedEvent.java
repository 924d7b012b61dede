/*
 * Signals a change in the current user's service permissions and carries only the shared Event
 * fields.
 */
package com.lornevo.messagecenter.event;

import com.google.gson.JsonObject;

public class ServicePerChangedEvent extends Event {
	
	private static final long serialVersionUID = -6381505115239504367L;

	@Override
	public void fromJsonObject(JsonObject jobject) {
		if (jobject == null || !(jobject instanceof JsonObject)) {
			return;
		}
		super.fromJsonObject(jobject);
	}
}
