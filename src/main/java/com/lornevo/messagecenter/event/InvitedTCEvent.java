/*
 * Holds an incoming TC invitation. After the shared Event fields are read, fromJsonObject takes
 * the teid, the inviting user as a nested SimpleUser, the sid and a timeout, all from the same
 * JSON object. toString prints these fields plus the inherited id instead of Event's JSON form.
 */
package com.lornevo.messagecenter.event;

import com.lornevo.data.SimpleUser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class InvitedTCEvent extends Event{
	
	private static final String TAG = "InvitedTCEvent";
	
	private static final String FIELD_TEID = "teid";
	private static final String FIELD_CONFIG = "config";
	private static final String FIELD_USER = "user";
	private static final String TIMEOUT = "timeout";
	private static final String SID = "sid";
	
	
	/**
	 * Stays 0 when the JSON has no timeout key.
	 */
	private int timeout;
	private String sid;
	private String teId;
	private SimpleUser inviter;
	public int getTimeout() {
		return timeout;
	}
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	
	public String getTeId() {
		return teId;
	}
	public void setTeId(String teId) {
		this.teId = teId;
	}
	public SimpleUser getInviter() {
		return inviter;
	}
	public void setInviter(SimpleUser inviter) {
		this.inviter = inviter;
	}

	/**
	 * Returns an empty string rather than null when no sid was read or set, so callers can use the
	 * value without a null check.
	 */
	public String getSid() {
		return sid==null?"":sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	@Override
	public void fromJsonObject(JsonObject jobject) {
		if (jobject == null || !jobject.isJsonObject()) {
			return;
		}
		super.fromJsonObject(jobject);
		JsonElement configElement = jobject.get(FIELD_CONFIG);
		if (configElement != null && configElement.isJsonObject()) {
			// the config is not read for this event
		}
		JsonElement teIdElement = jobject.get(FIELD_TEID);
		if (teIdElement != null) {
			teId = teIdElement.getAsString();
		}
		JsonElement usrElement = jobject.get(FIELD_USER);
		// A user value that is not a JSON object is ignored, leaving inviter unchanged.
		if (usrElement != null && usrElement.isJsonObject()) {
			SimpleUser user = new SimpleUser();
			user.fromJsonObject(usrElement.getAsJsonObject());
			inviter = user;
		}
		JsonElement sidElement = jobject.get(SID);
		if (sidElement != null) {
			sid = sidElement.getAsString();
		}
		JsonElement timeOutElement = jobject.get(TIMEOUT);
		if (timeOutElement != null) {
			timeout = timeOutElement.getAsInt();
		}
	}
	@Override
	public String toString() {
		return "InvitedTCEvent{" +
				"teId='" + teId + '\'' +
				", inviter=" + inviter +
				", timeout=" + timeout +
				", sid='" + sid + '\'' +
				", id='" + id + '\'' +
				'}';
	}
}
