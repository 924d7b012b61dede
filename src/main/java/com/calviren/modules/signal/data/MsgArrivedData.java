package com.calviren.modules.signal.data;

import com.calviren.tccore.modules.imclient.data.IMData;

/**
 * Payload of IM content type "msgArrived": a postMsg of another member (from) relayed to this one.
 */
public class MsgArrivedData extends IMData {
	private String from;
	private String msg;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	@Override
	public String toString() {
		return super.toString() + " from " + from + " msg " + msg;
	}
}
