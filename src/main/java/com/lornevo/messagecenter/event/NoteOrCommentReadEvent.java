/*
 * Holds a read receipt for a note or comment and adds one timestamp, read from the noteTime key
 * after the shared Event fields.
 */
package com.lornevo.messagecenter.event;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class NoteOrCommentReadEvent extends Event{

	private static final long serialVersionUID = -8759607779880012737L;

	public final static String FIELD_NOTE_READEVENT_NOTETIME="noteTime";
	
	private long updateTime;
	
	
	public long getUpdateTime() {
		return updateTime;
	}


	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}


	@Override
	public void fromJsonObject(JsonObject jobject) {
		if (jobject == null || !jobject.isJsonObject()) {
			return;
		}
		super.fromJsonObject(jobject);
		// The key is noteTime, but the value is kept as updateTime, and it stays 0 when the key is
		// absent.
		JsonElement stateElement = jobject.get(FIELD_NOTE_READEVENT_NOTETIME);
		if (stateElement != null) {
			updateTime= stateElement.getAsLong();
		}
		
	}
}
