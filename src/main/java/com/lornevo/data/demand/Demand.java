package com.lornevo.data.demand;

public class Demand {

	private String demand;
	private final String NAME_CLEARTOPICS = "cleartopics";
	private final String NAME_JOIN = "join";
	private final String NAME_LEAVE = "leave";
	private final String NAME_LOCATION = "location";
	private final String NAME_DISCONNECT = "disconnect";
	private final String NAME_DUMMY = "dummy";
	private final String NAME_HEARBEAT = "zzzz";
	private final String NAME_UPLOADCONTACTS = "uploadcontacts";

	public String getDemand() {
		return demand;
	}

	public void setDemand(String demand) {
		this.demand = demand;
	}

	/**
	 * A bare dummy, zzzz or uploadcontacts matches in any letter case and returns null. Otherwise
	 * demand is the text before the first space, and the rest is returned with its leading space
	 * kept. With no space, null is returned and demand keeps its old value.
	 */
	public String parseDemand(String originDemandStr) {
		if (originDemandStr.equalsIgnoreCase(NAME_DUMMY)) {
			demand = NAME_DUMMY;
			return null;
		}
		if (originDemandStr.equalsIgnoreCase(NAME_HEARBEAT)) {
			demand = NAME_HEARBEAT;
			return null;
		}
		if (originDemandStr.equalsIgnoreCase(NAME_UPLOADCONTACTS)) {
			demand = NAME_UPLOADCONTACTS;
			return null;
		}
		int index = originDemandStr.indexOf(" ");
		if (index == -1)
			return null;
		demand = originDemandStr.substring(0, index);
		return originDemandStr.substring(index);
	}

	/**
	 * Verbs compare case-sensitively here, so "JOIN x" is unsupported. A null remainder comes only
	 * from the three bare keywords, and their branches never read it.
	 */
	public Demand whichDemand(String originDemandStr) {
		String dmdStr = parseDemand(originDemandStr);
		if (demand.equals(NAME_CLEARTOPICS)) {
			ClearTopicsDemand clear = new ClearTopicsDemand();
			clear.parseDemand(dmdStr);
			return (Demand) clear;
		} else if (demand.equals(NAME_JOIN)) {
			JoinDemand join = new JoinDemand();
			join.parseDemand(dmdStr);
			return (Demand) join;
		} else if (demand.equals(NAME_LEAVE)) {
			LeaveDemand leave = new LeaveDemand();
			leave.parseDemand(dmdStr);
			return (Demand) leave;
		} else if (demand.equals(NAME_LOCATION)) {
			LocationDemand loc = new LocationDemand();
			loc.parseDemand(dmdStr);
			return (Demand) loc;
		} else if (demand.equals(NAME_DISCONNECT)) {
			DisconnectDemand dis = new DisconnectDemand();
			dis.parseDemand(dmdStr);
			return (Demand) dis;
		} else if (demand.equals(NAME_DUMMY)) {
			return (Demand) new DummyDemand();
		} else if (demand.equals(NAME_HEARBEAT)) {
			return (Demand) new HeartBeatDemand();
		} else if (demand.equals(NAME_UPLOADCONTACTS)) {
			return (Demand) new UploadContactsDemand();
		} else {
			System.out.println("com.lornevo>>>>Unsupported demand:" + demand);
			return this;
		}
	}

}
