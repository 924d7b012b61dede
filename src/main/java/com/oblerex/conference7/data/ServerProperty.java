/*
 * One server entry with addresses and timing as strings; defaults are empty addresses, type "am"
 * and "0" elsewhere.
 */
package com.oblerex.conference7.data;

public class ServerProperty {
	public String iisip;
	public String gwip;
	public String type;
	public String waittime;
	public String delaytime;
	public String priority;

	public ServerProperty() {
		iisip = "";
		gwip = "";
		type = "am";
		waittime = "0";
		delaytime = "0";
		priority = "0";
	}
}
