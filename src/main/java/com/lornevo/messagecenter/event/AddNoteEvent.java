/*
 * Event carrying one note message, parsed from key 'n' after the base event fields.
 */
package com.lornevo.messagecenter.event;

import com.lornevo.data.msgs.NoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class AddNoteEvent extends Event {

	private static final long serialVersionUID = -6381505115239504367L;
	public static final String FIELD_ADDTNOTEEVENT_NOTE = "n";
	
	private NoteMessage note;
	public NoteMessage getNote() {
		return note;
	}
	public void setNote(NoteMessage note) {
		this.note = note;
	}
	
	@Override
	public void fromJsonObject(JsonObject jo) {
		if (jo == null || !(jo instanceof JsonObject)) return;
		super.fromJsonObject(jo);
		
		JsonElement noteJson = jo.get(FIELD_ADDTNOTEEVENT_NOTE);
		// An absent or JSON-null 'n' leaves the note unchanged; otherwise a new NoteMessage
		// replaces it.
		if (noteJson != null && !noteJson.isJsonNull()) {
			NoteMessage note = new NoteMessage();
			note.fromJsonObject(noteJson.getAsJsonObject());
			this.note = note;
		}
	}
}
