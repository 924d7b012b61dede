package com.lornevo.data.demand;

public class JoinDemand extends Demand {

	private String msisdn;
	private String userId;
	private String affiliate;
	private String productName;

	public String parseDemand(String originDemandStr) {
		// The first token is empty because of the leading space, so it reaches the else branch and
		// prints once per parse.
		String[] infoArr = super.parseDemand(originDemandStr).split(" ");
		for (String info : infoArr) {
			// Tokens are matched by contains in this order. The value is the text between the
			// first and second colon, so "name:a:b" gives "a".
			if (info.contains("uid:"))
				this.userId = info.split(":")[1];
			else if (info.contains("msisdn:"))
				this.msisdn = info.split(":")[1];
			else if (info.contains("affi:"))
				this.affiliate = info.split(":")[1];
			else if (info.contains("name:")) {
				this.setProductName(info.split(":")[1]);
			} else
				System.out.println("com.lornevo>>>>Not support demand parameter");
		}
		return super.parseDemand(originDemandStr);
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getMsisdn() {
		return msisdn;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	public String getAffiliate() {
		return affiliate;
	}

	public void setAffiliate(String affiliate) {
		this.affiliate = affiliate;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}
}
