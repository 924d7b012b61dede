/*
 * A comment that replies to another comment. On top of the NoteComment fields it keeps ids inside
 * a "reply" object, reads them from incoming JSON, and writes them when the comment is submitted.
 * The constructor marks every instance with comment type 1.
 */
package com.lornevo.data.msgs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class SubNoteComment extends NoteComment {
	private static final long serialVersionUID = -2551908748224837975L;
	
	private String pcid;
	private String pcuid;
	
	private String rcun;
	
	private String rcid;
	private String rcuid;

	
	
	public SubNoteComment() {
		super();
		
		// Type 1 is set at construction, so each instance is submitted with it unless
		// setCommentType is called again.
		setCommentType(1);
	}

	public String getPcid() {
		return pcid;
	}

	public void setPcid(String pcid) {
		this.pcid = pcid;
	}

	public String getPcuid() {
		return pcuid;
	}

	public void setPcuid(String pcuid) {
		this.pcuid = pcuid;
	}

	public String getRcun() {
		return rcun;
	}


	public void setRcun(String rcun) {
		this.rcun = rcun;
	}


	public String getRcid() {
		return rcid;
	}

	public void setRcid(String rcid) {
		this.rcid = rcid;
	}

	public String getRcuid() {
		return rcuid;
	}

	public void setRcuid(String rcuid) {
		this.rcuid = rcuid;
	}

	@Override
	public void fromJsonObject(JsonObject jsonObject) {
		super.fromJsonObject(jsonObject);
		
		if(jsonObject==null || !(jsonObject.isJsonObject())) {
			return;
		}
		
		JsonElement replyJsonElement = jsonObject.get("reply");
		// Without a "reply" object the reply fields keep their current values; the base fields are
		// already filled by this point.
		if(replyJsonElement==null || !(replyJsonElement.isJsonObject())) {
			return;
		}
		
		JsonObject replyJsonObject = replyJsonElement.getAsJsonObject();
		if(replyJsonObject==null || !(replyJsonObject.isJsonObject())) {
			return;
		}
		
		// Only pcid, pcuid, rcuid and rcun are read from the reply; rcid keeps whatever value it
		// had.
		JsonElement tmpElement = null;
		
		tmpElement = replyJsonObject.get("pcid");
		if(tmpElement!=null && !tmpElement.isJsonNull()) {
			this.setPcid(tmpElement.getAsString());
		}

		tmpElement = replyJsonObject.get("pcuid");
		if(tmpElement!=null && !tmpElement.isJsonNull()) {
			this.setPcuid(tmpElement.getAsString());
		}
		
		tmpElement = replyJsonObject.get("rcuid");
		if(tmpElement!=null && !tmpElement.isJsonNull()) {
			this.setRcuid(tmpElement.getAsString());
		}
		
		tmpElement = replyJsonObject.get("rcun");
		if(tmpElement!=null && !tmpElement.isJsonNull()) {
			this.setRcun(tmpElement.getAsString());
		}
	}

	
	@Override
	public JsonObject toSubmitJsonObject() {
		JsonObject jsonObject = super.toSubmitJsonObject();
		
		JsonObject replyJsonObject = new JsonObject();
		replyJsonObject.addProperty("pcid", pcid);
		replyJsonObject.addProperty("pcuid", pcuid);
		replyJsonObject.addProperty("rcid", rcid);
		replyJsonObject.addProperty("rcuid", rcuid);
		
		jsonObject.add("reply", replyJsonObject);
		
		return jsonObject;
	}
	
}
