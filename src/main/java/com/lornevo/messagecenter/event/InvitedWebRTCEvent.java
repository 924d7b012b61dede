/*
 * Holds an incoming real-time video invitation. fromJsonObject reads the shared Event fields, then
 * a nested config into WebRTCConfig, the teid string and a nested user into SimpleUser. It follows
 * the voice-call invitation's pattern but uses a WebRTC-specific config type.
 */
package com.lornevo.messagecenter.event;

import com.lornevo.data.SimpleUser;
import com.lornevo.data.WebRTCConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class InvitedWebRTCEvent extends Event {
	
	private static final String TAG = "InvitedWebRTCEvent";
	
	private static final String FIELD_TEID = "teid";
	private static final String FIELD_CONFIG = "config";
	private static final String FIELD_USER = "user";
	
	private WebRTCConfig webrtcConfig;
	private String teId;
	private SimpleUser inviter;
	public WebRTCConfig getWebrtcConfig() {
		return webrtcConfig;
	}
	public void setWebrtcConfig(WebRTCConfig webrtcConfig) {
		this.webrtcConfig = webrtcConfig;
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
		// Config and user are parsed only when their values are JSON objects; any other shape is
		// skipped, and the field keeps its earlier value.
		JsonElement configElement = jobject.get(FIELD_CONFIG);
		if (configElement != null && configElement.isJsonObject()) {
			WebRTCConfig config = new WebRTCConfig();
			config.fromJsonObject(configElement.getAsJsonObject());
			webrtcConfig = config;
		}
		JsonElement teIdElement = jobject.get(FIELD_TEID);
		if (teIdElement != null) {
			teId = teIdElement.getAsString();
		}
		JsonElement usrElement = jobject.get(FIELD_USER);
		if (usrElement != null && usrElement.isJsonObject()) {
			SimpleUser user = new SimpleUser();
			user.fromJsonObject(usrElement.getAsJsonObject());
			inviter = user;
		}
	}
}
