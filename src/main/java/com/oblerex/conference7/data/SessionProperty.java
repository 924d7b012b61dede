/*
 * Per-session host, guest and connection settings. With no constructor, the strings are null and
 * the ints 0 until InitSession runs, and InitSession assigns every field except room.
 */
package com.oblerex.conference7.data;

public class SessionProperty {
	public String HostStream;
	public String GuestStream;
	public String HostDisplayName;
	public String HostCompany;
	public String GuestID;
	public String GuestAccount;
	public String GuestCompany;
	public String GuestDisplayName;
	public String GuestPassword;
	
	public String BasePath;
	
	public String AcuManager;
	public String Port;
	public String IsStandalone;
	public String HasContent;
	public String IsModerator;
	public String HDMode;
	public String AutoAccept;
	public int AMVersion;
	public int VideoCall;
	public int CallType;
	
	public RoomProperty room;
	
	/**
	 * Port defaults to "7350" and AMVersion to 7. VideoCall and CallType start at -1, the same
	 * starting value GrobalParams gives callType and videoCall.
	 */
	public void InitSession() {
		HostDisplayName = "";
		HostCompany = "";
		GuestID = "";
		GuestAccount = "";
		GuestCompany = "";
		GuestDisplayName = "";
		GuestPassword = "";
		
		AcuManager = "";
		Port = "7350";
		HostStream = "";
		GuestStream = "";
		
		IsModerator = "0";
		IsStandalone = "1";
		HasContent = "0";
		BasePath = "";
		
		HDMode = "0";
		AutoAccept = "0";
		AMVersion = 7;
		VideoCall = -1;
		CallType = -1;
	}
}
