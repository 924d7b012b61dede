/*
 * Holds a rejected real-time video call, reading the csid, teid, rejecting user and numeric reject
 * reason after the shared Event fields. Unlike the voice-call reject, it keeps the inherited id
 * handling and has no terminal field.
 */
package com.lornevo.messagecenter.event;

import com.lornevo.data.SimpleUser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class RejectWebRTCEvent extends Event {
	
	private static final String TAG = "RejectWebRTCEvent";
	
	private static final String FIELD_CSID = "csid";
	private static final String FIELD_TEID = "teid";
	private static final String FIELD_USER = "user";
	/**
	 * The reject reason arrives under this key and is read with getAsInt, so a non-numeric value
	 * throws.
	 */
	private static final String FIELD_REJECT = "reject";
	
	private String csid;
	private String teId;
	private SimpleUser rejectUser;
	private int rejectReason;
	public String getCsid() {
		return csid;
	}
	public void setCsid(String csid) {
		this.csid = csid;
	}
	public String getTeId() {
		return teId;
	}
	public void setTeId(String teId) {
		this.teId = teId;
	}
	public SimpleUser getRejectUser() {
		return rejectUser;
	}
	public void setRejectUser(SimpleUser rejectUser) {
		this.rejectUser = rejectUser;
	}
	public int getRejectReason() {
		return rejectReason;
	}
	public void setRejectReason(int rejectReason) {
		this.rejectReason = rejectReason;
	}
	@Override
	public void fromJsonObject(JsonObject jobject) {
		if (jobject == null || !jobject.isJsonObject()) {
			return;
		}
		super.fromJsonObject(jobject);
		JsonElement csidElemnt = jobject.get(FIELD_CSID);
		if (csidElemnt != null) {
			csid = csidElemnt.getAsString();
		}
		JsonElement teIdElement = jobject.get(FIELD_TEID);
		if (teIdElement != null) {
			teId = teIdElement.getAsString();
		}
		JsonElement usrElement = jobject.get(FIELD_USER);
		// The user is parsed into a new SimpleUser only when it is a JSON object; otherwise
		// rejectUser keeps its earlier value.
		if (usrElement != null && usrElement.isJsonObject()) {
			SimpleUser user = new SimpleUser();
			user.fromJsonObject(usrElement.getAsJsonObject());
			rejectUser = user;
		}
		JsonElement rejectElement = jobject.get(FIELD_REJECT);
		if (rejectElement != null) {
			rejectReason = rejectElement.getAsInt();
		}
	}
}
