package com.lornevo.data.demand;

public class DisconnectDemand extends Demand {
	private String sid;

	public String parseDemand(String originDemandStr) {
		// The whole first token after the verb becomes the sid; later tokens are ignored.
		String sidStr = super.parseDemand(originDemandStr).split(" ")[1];
		this.sid = sidStr;
		return super.parseDemand(originDemandStr);
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}
}
