package com.lornevo.data.msgs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class EndcallTopic extends Topic {
	private String conferenceId;
	private int callBack;
	private int reEnter;
	private long duration;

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

	public long getDuration() {
		return this.duration;
	}

	/**
	 * Takes an int, so a duration beyond the int range can only arrive through parsing, which
	 * reads a long.
	 */
	public void setDuration(int duration) {
		this.duration = duration;
	}

	/**
	 * Topic's fromJsonObject runs before the null check, so it must accept null.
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
	 * Content must be a JSON object for anything to be read here. A key that is absent or JSON
	 * null leaves its field as it is.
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
				if (elemTmp != null && !elemTmp.isJsonNull())
					conferenceId = elemTmp.getAsString();
				elemTmp = obj.get("callBack");
				if (elemTmp != null && !elemTmp.isJsonNull())
					callBack = elemTmp.getAsInt();
				elemTmp = obj.get("reEnter");
				if (elemTmp != null && !elemTmp.isJsonNull())
					reEnter = elemTmp.getAsInt();
				elemTmp = obj.get("duration");
				if (elemTmp != null && !elemTmp.isJsonNull())
					duration = elemTmp.getAsLong();
			}
		}
	}

}
