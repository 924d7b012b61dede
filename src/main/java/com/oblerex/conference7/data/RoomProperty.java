/*
 * Describes one conference room, with every setting held as a string. The constructor only creates
 * Groups, so the other fields are null until InitRoom assigns defaults.
 */
package com.oblerex.conference7.data;

import java.util.ArrayList;
import java.util.List;

public class RoomProperty {
	public String SessionID;
	public String SessionType;
	public String HostID;
	public String HostAccount;
	public String CreatedDate;
	public String Title;
	public String Description;
	public String Email;
	public String QualityPower;
	public String ClearToc;
	public String AllowRecording;
	public String Active;
	public String ConfMode;
	public String AuthType;
	public String AccessCode;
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
	
	/**
	 * Defaults include two participants, two speakers and speed "128"; the values from
	 * MaxParticipant through CallMe are the same ones UserProperty.InitUser assigns.
	 */
	public void InitRoom() {
		SessionID = "";
		SessionType = "acuconference-av";
		HostID = "";
		HostAccount = "";
		CreatedDate = "";
		Title = "";
		Description = "";
		Email = "";
		QualityPower = "0";
		ClearToc = "1";
		AllowRecording = "0";
		Active = "0";
		ConfMode = "0";
		AuthType = "0";
		AccessCode = "";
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
		
		// Clearing the existing list instead of replacing it keeps any reference to Groups
		// pointing at the now-empty list.
		Groups.clear();
	}
	
	public RoomProperty() {
		Groups = new ArrayList<String>();
	}
}
