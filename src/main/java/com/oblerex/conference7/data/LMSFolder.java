/*
 * Name and section pair; both stay null until InitFolder sets them empty.
 */
package com.oblerex.conference7.data;

public class LMSFolder {
	public String Name;
	public String Section;
	
	public void InitFolder() {
		Name = "";
		Section = "";
	}
}
