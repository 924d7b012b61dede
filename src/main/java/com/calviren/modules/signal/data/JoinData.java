package com.calviren.modules.signal.data;

import com.calviren.tccore.modules.imclient.data.IMData;

/**
 * Payload of IM content type "join": enters the room of the enter code.
 */
public class JoinData extends IMData {
	private String enterCode;

	public String getEnterCode() {
		return enterCode;
	}

	public void setEnterCode(String enterCode) {
		this.enterCode = enterCode;
	}

	@Override
	public String toString() {
		return super.toString() + " enterCode " + enterCode;
	}
}
