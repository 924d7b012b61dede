/*
 * A user's conference limits and call options as strings, plus a group list. The strings are null
 * until InitUser assigns defaults matching RoomProperty.InitRoom's same-named fields and clears
 * the list the constructor made.
 */
package com.oblerex.conference7.data;

import java.util.ArrayList;
import java.util.List;

public class UserProperty {
	public String MaxParticipant;
	public String MaxSpeaker;
	public String MaxSpeed;
	public String StartMode;
	public String ConfQuality;
	public String AVMode;
	public String VBRMode;
	public String Monitor;
	public String CallOut;
	public String CallYou;
	public String CallMe;
	
	public List<String> Groups;
	
	public void InitUser() {
		MaxParticipant = "2";
		MaxSpeaker = "2";
		MaxSpeed = "128";
		StartMode = "1";
		ConfQuality = "0";
		AVMode = "0";
		VBRMode = "2";
		Monitor = "0";
		CallOut = "0";
		CallYou = "0";
		CallMe = "0";
		
		Groups.clear();
	}
	
	public UserProperty() {
		Groups = new ArrayList<String>();
	}
}
