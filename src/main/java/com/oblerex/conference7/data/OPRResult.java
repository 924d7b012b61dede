/*
 * Collects server-assignment data: session and status strings plus am, mas and aslist server
 * entries, all given non-null defaults at construction.
 */
package com.oblerex.conference7.data;

import java.util.ArrayList;
import java.util.List;

public class OPRResult {
	public String session;
	public String amstatus;
	public String sesisonStatus;
	public String prefix;
	public ServerProperty am;
	public ServerProperty mas;
	public List<ServerProperty> aslist;
	public String mgwip;
	public String miisip;
	public String gwparam;
	public String myStream;
	
	public OPRResult() {
		am = new ServerProperty();
		mas = new ServerProperty();
		aslist = new ArrayList<ServerProperty>();
		
		session = "";
		sesisonStatus = "0";
		amstatus = "0";
		prefix = "-";
		mgwip = "";
		miisip = "";
		
		gwparam = "";
		myStream = "";
	}
	
	/**
	 * Returns the iisip of the first aslist entry whose gwip equals gwIp. It compares by reference
	 * first, so a null gwIp finds a null gwip. An empty list or no match yields an empty string.
	 */
	public String getIIS(String gwIp) {
		if (aslist.isEmpty()) {
			return "";
		}
		
		for (ServerProperty sp : aslist) {
			if (sp.gwip == gwIp || (sp.gwip != null && sp.gwip.equals(gwIp))) {
				return sp.iisip;
			}
		}
		
		return "";
	}
}
