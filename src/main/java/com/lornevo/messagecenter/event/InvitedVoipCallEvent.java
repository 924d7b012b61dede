/*
 * Holds an incoming voice-call invitation. fromJsonObject reads the shared Event fields, then the
 * teid string, then the nested user and config objects, each parsed by its own fromJsonObject into
 * SimpleUser and VoipConfig.
 */
package com.lornevo.messagecenter.event;

import com.lornevo.data.SimpleUser;
import com.lornevo.data.VoipConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class InvitedVoipCallEvent extends Event{

	private static final long serialVersionUID = 2301921810966145763L;

	private VoipConfig voipConfig;

	private String teId;
	
	private SimpleUser inviter;
	
	public VoipConfig getVoipConfig() {
		return voipConfig;
	}

	public void setVoipConfig(VoipConfig voipConfig) {
		this.voipConfig = voipConfig;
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

	@Override
	public void fromJsonObject(JsonObject jobject) {
		if (jobject == null || !jobject.isJsonObject()) {
			return;
		}
		super.fromJsonObject(jobject);
		// These keys are literal strings rather than constants, with the same teid, user and
		// config names the other invitation events read.
		JsonElement teIdElement = jobject.get("teid");
		if (teIdElement != null) {
			teId = teIdElement.getAsString();
		}
		JsonElement usrElement = jobject.get("user");
		if (usrElement != null && usrElement.isJsonObject()) {
			SimpleUser user = new SimpleUser();
			user.fromJsonObject(usrElement.getAsJsonObject());
			inviter = user;
		}
		JsonElement configElement = jobject.get("config");
		// A missing or non-object config leaves voipConfig null on a fresh instance.
		if (configElement != null && configElement.isJsonObject()) {
			VoipConfig config = new VoipConfig();
			config.fromJsonObject(configElement.getAsJsonObject());
			voipConfig = config;
		}
	}
}
