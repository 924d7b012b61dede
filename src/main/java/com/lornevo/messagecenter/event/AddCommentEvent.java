/*
 * Event carrying one note comment, parsed from key 'c' after the base event fields.
 */
package com.lornevo.messagecenter.event;

import com.lornevo.data.msgs.NoteComment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class AddCommentEvent extends Event {

	private static final long serialVersionUID = -7632004537444765769L;
	public static final String FIELD_ADDCOMMENTEVENT_COMMENT = "c";
	
	private NoteComment comment;
	
	public NoteComment getComment() {
		return comment;
	}

	public void setComment(NoteComment comment) {
		this.comment = comment;
	}

	@Override
	public void fromJsonObject(JsonObject jo) {
		if (jo == null || !jo.isJsonObject()) return;
		super.fromJsonObject(jo);
		
		JsonElement commentJson = jo.get(FIELD_ADDCOMMENTEVENT_COMMENT);
		// When 'c' is absent the comment keeps its earlier value; otherwise a new NoteComment
		// replaces it.
		if (commentJson != null) {
			NoteComment comment = new NoteComment();
			comment.fromJsonObject(commentJson.getAsJsonObject());
			this.comment = comment;
		}
	}
}
