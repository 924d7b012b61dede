/*
 * Marks a rejected TC call; it adds no fields and reads only the shared Event data.
 */
package com.lornevo.messagecenter.event;

import com.google.gson.JsonObject;

public class RejectTCEvent extends Event {

	private static final String TAG = "RejectTCEvent";
		

	@Override
	public void fromJsonObject(JsonObject jobject) {
		if (jobject == null || !jobject.isJsonObject()) {
			return;
		}
		super.fromJsonObject(jobject);
	}
}
