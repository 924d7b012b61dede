/*
 * A command event that, after the base command parsing, reads an optional channel id from the
 * "set-cid" key and prints it to standard output.
 */
package com.lornevo.messagecenter.event;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class SyncCommandEvent extends CommandEvent {
	public static final String FIELD_CHANNELID = "set-cid";
	private static final long serialVersionUID = 5328964212803341370L;
	private String channelId;

	public SyncCommandEvent() {
	}

	/**
	 * If "set-cid" is absent, channelId keeps its previous value and nothing is printed.
	 */
	public void fromJsonObject(JsonObject object) {
		super.fromJsonObject(object);
		JsonElement e = object.get(FIELD_CHANNELID);
		if (e != null) {
			channelId = e.getAsString();
			System.out.println("SyncCommandEvent from json channelId= " + channelId);
		}
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
}
