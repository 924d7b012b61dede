package com.lornevo.data.demand;

public class LeaveDemand extends Demand {

	private String uid;
	private String msisdn;

	public String parseDemand(String originDemandStr) {
		String[] infoArr = super.parseDemand(originDemandStr).split(" ");
		for (String info : infoArr) {
			// Tokens without uid: or msisdn:, including the empty first one, are skipped silently;
			// a repeated key keeps the last value.
			if (info.contains("uid:"))
				this.uid = info.split(":")[1];
			else if (info.contains("msisdn:"))
				this.msisdn = info.split(":")[1];
		}
		return super.parseDemand(originDemandStr);
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getMsisdn() {
		return msisdn;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}
}
