/*
 * Keep-alive packet: its constructor fixes the type at -3, so it serializes to an object holding
 * only chatType -3.
 */
package com.lornevo.new_im.transport.tcp.outgoing;

import org.json.JSONObject;

public class PingPackage extends OutgoingPakage {
	public final static Integer PING_TYPE = -3;

	public PingPackage() {
		this.setType(PING_TYPE);
	}

	@Override
	public JSONObject toJSONObject() {
		return super.toJSONObject();
	}
}
