package com.lornevo.data.demand;

public class ClearTopicsDemand extends Demand {
	private String parentTopicId;

	public String parseDemand(String originDemandStr) {
		// Input keeps the leading space, e.g. " p:42", so index 1 is the first token and
		// parentTopicId becomes "42".
		String parentTopicIdStr = super.parseDemand(originDemandStr)
				.split(" ")[1];

		if (parentTopicIdStr.indexOf(":") == -1)
			throw new IllegalArgumentException(
					"Demand value string must split with :");

		parentTopicId = parentTopicIdStr.split(":")[1];

		return super.parseDemand(originDemandStr);
	}

	public String getParentTopicId() {
		return parentTopicId;
	}

	public void setParentTopicId(String parentTopicId) {
		this.parentTopicId = parentTopicId;
	}
}
