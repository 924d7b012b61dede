package com.lornevo.data.msgs;

import com.lornevo.Json;
import com.lornevo.data.SimpleUser;

/**
 * Topic sent when a call is refused. Its extra fields come from the "content" object.
 */
public class RefuseCallTopic extends Topic {
	
	private String conferenceId;
	private SimpleUser caller;
	private int callBack;
	private int reEnter;
	
	
	
	public String getConferenceId() {
		return conferenceId;
	}
	
	public void setConferenceId(String conferenceId) {
		this.conferenceId = conferenceId;
	}
	
	public SimpleUser getCaller() {
		return caller;
	}

	public void setCaller(SimpleUser caller) {
		this.caller = caller;
	}

	public int getCallBack() {
		return callBack;
	}

	public void setCallBack(int callBack) {
		this.callBack = callBack;
	}

	public int getReEnter() {
		return reEnter;
	}

	public void setReEnter(int reEnter) {
		this.reEnter = reEnter;
	}

	@Override
	public void fromJsonObject(com.google.gson.JsonObject json){
		super.fromJsonObject(json);
		if(null == json ) return;
		super.fromJsonObject(json);
		// The payload fields are read from "content" through fromContentJsonElement.
		com.google.gson.JsonElement elements = json.get("content");
		if (elements != null) {
			fromContentJsonElement(elements);
		}

	}

	@Override
	public void fromContentJsonElement(com.google.gson.JsonElement json) {
		super.fromContentJsonElement(json);
		// Content that is not an object leaves these fields unchanged after the base handles it.
		if(null == json || !json.isJsonObject() ){
			return ;
		}

		com.google.gson.JsonObject object = json.getAsJsonObject();

		if (object != null) {
			com.google.gson.JsonElement e = object.get("conferenceId");
			// Absent or JSON-null values keep the previous field value.
			if (null != e && !e.isJsonNull()) {
				this.conferenceId = e.getAsString();
			}

			e = object.get("callBack");
			if (null != e && !e.isJsonNull()) {
				this.callBack = e.getAsInt();
			}

			e = object.get("reEnter");
			if (null != e && !e.isJsonNull()) {
				this.reEnter = e.getAsInt();
			}

			e = object.get("caller");
            if (null != e && !e.isJsonNull()) {
				// The caller is mapped through Json.getInstance() rather than
				// SimpleUser.fromJsonObject.
				this.caller = Json.getInstance().fromJson(e.getAsJsonObject(), SimpleUser.class);
			}

		}

	}
}
