package com.lornevo.data.msgs;

import com.lornevo.Json;
import com.lornevo.data.SimpleUser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class CancelcallTopic extends Topic {
	private String conferenceId;
	private int callBack;
	private int reEnter;
	private SimpleUser caller;

	/**
	 * Topic's fromJsonObject is called before the null check, so it must accept null. This class
	 * reads fields only when content is a JSON object.
	 */
	public void fromJsonObject(JsonObject obj) {
		super.fromJsonObject(obj);
		if (obj == null)
			return;
		super.fromJsonObject(obj);
		JsonElement elem = obj.get("content");
		if (elem != null) {
			fromContentJsonElement(elem);
		}
		return;
	}

	/**
	 * A key that is absent or JSON null leaves its field as it is, so callBack and reEnter stay 0
	 * on a new topic. A non-object caller makes getAsJsonObject throw.
	 */
	public void fromContentJsonElement(JsonElement elem) {
		super.fromContentJsonElement(elem);
		if (elem == null) {
			return;
		}
		JsonObject obj;
		JsonElement elemTmp;
		if (elem.isJsonObject()) {
			obj = elem.getAsJsonObject();
			if (obj != null) {
				elemTmp = obj.get("conferenceId");
				if (elemTmp != null && !elemTmp.isJsonNull()) {
					this.conferenceId = elemTmp.getAsString();
				}
				elemTmp = obj.get("callBack");
				if (elemTmp != null && !elemTmp.isJsonNull()) {
					this.callBack = elemTmp.getAsInt();
				}
				elemTmp = obj.get("reEnter");
				if (elemTmp != null && !elemTmp.isJsonNull()) {
					this.reEnter = elemTmp.getAsInt();
				}
				elemTmp = obj.get("caller");
				if (elemTmp != null && !elemTmp.isJsonNull()) {
					this.caller = Json.getInstance().fromJson(elemTmp.getAsJsonObject(),
							SimpleUser.class);
				}
			}
		}
	}

	public String getConferenceId() {
		return conferenceId;
	}

	public void setConferenceId(String conferenceId) {
		this.conferenceId = conferenceId;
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

	public SimpleUser getCaller() {
		return caller;
	}

	public void setCaller(SimpleUser caller) {
		this.caller = caller;
	}

}
