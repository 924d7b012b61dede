/*
 * Holds a rejected voice call. fromJsonObject reads the shared Event fields, then teid, terminal,
 * csid, the numeric reject reason and the rejecting user. Its id is not read from JSON but built
 * from teId and the event type.
 */
package com.lornevo.messagecenter.event;

import com.lornevo.data.SimpleUser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class RejectVoipCallEvent extends Event {

	private static final long serialVersionUID = -2393309364053701182L;

	private String teId;

	private String terminal;
	
	private String csid;
	
	/**
	 * Filled from the JSON key reject; stays 0 when the key is absent.
	 */
	private int rejectReason;
	
	
	public int getRejectReason() {
		return rejectReason;
	}

	public void setRejectReason(int rejectReason) {
		this.rejectReason = rejectReason;
	}

	public SimpleUser getRejectUser() {
		return rejectUser;
	}

	public void setRejectUser(SimpleUser rejectUser) {
		this.rejectUser = rejectUser;
	}

	/**
	 * Declared after its accessors, and filled only from a user value that is a JSON object.
	 */
	private SimpleUser rejectUser;

	@Override
	public void fromJsonObject(JsonObject jobject) {
		if (jobject == null || !jobject.isJsonObject()) {
			return;
		}
		super.fromJsonObject(jobject);
		JsonElement teIdElement = jobject.get("teid");
		if (teIdElement != null) {
			teId = teIdElement.getAsString();
		}
		JsonElement terminalElement = jobject.get("terminal");
		if (terminalElement != null) {
			terminal = terminalElement.getAsString();
		}
		JsonElement csidElement = jobject.get("csid");
		if (csidElement != null) {
			csid = csidElement.getAsString();
		}
		JsonElement rjectReasonElement = jobject.get("reject");
		if (rjectReasonElement != null) {
			rejectReason = rjectReasonElement.getAsInt();
		}
		JsonElement usrElement = jobject.get("user");
		if (usrElement != null && usrElement.isJsonObject()) {
			SimpleUser user = new SimpleUser();
			user.fromJsonObject(usrElement.getAsJsonObject());
			rejectUser = user;
		}
	}
	
	/**
	 * Derives the id on each call: teId "t7" with type 92 gives "t7_92", and a null teId gives
	 * "null_92". A value stored through setId is not what this returns.
	 */
	@Override
	public String getId() {
		return teId+"_"+getType();
	}

	@Override
	public void setId(String id) {
		super.setId(id);
	}
	public String getTeId() {
		return teId;
	}

	public void setTeId(String teId) {
		this.teId = teId;
	}

	public String getTerminal() {
		return terminal;
	}

	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}

	public String getCsid() {
		return csid;
	}

	public void setCsid(String csid) {
		this.csid = csid;
	}
}
