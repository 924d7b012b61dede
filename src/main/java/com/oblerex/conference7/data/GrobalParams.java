/*
 * Holds app-wide session, login, join, audio and call settings in one shared object that
 * GetInstance creates on first use. Every field is public and mutable, so any code holding the
 * instance reads and writes the same values. The constructor only seeds defaults.
 */
package com.oblerex.conference7.data;

import android.os.Handler;

import com.lornevo.data.VoipConfig;

import java.util.ArrayList;
import java.util.List;

public class GrobalParams {
	private static GrobalParams instance = null;
	
	/**
	 * Creates the instance on the first call and returns that same object afterwards. Because the
	 * constructor is public, an instance built with new is a separate object and does not share
	 * this state.
	 */
	public static GrobalParams GetInstance() {
		if (instance == null) {
			instance = new GrobalParams();
		}
		
		return instance;
	}
	
	public GrobalParams() {
		Server = "";
		Type = 0;
		Company = "";
		User = "";
		Password = "";
		
		UserID = "";
		
		JoinServer = "";
		JoinType = 0;
		JoinCompany = "";
		JoinUser = "";
		
		DisplayName = "";
		bStartAfterCreate = true;
		
		bLowIn3G = true;
		
		bLogined = false;
		bNeedReload = false;
		
		bUDP = true;
		bTCP = true;
		
		use_aec = true;
		bEncode = false;
		bDecode = false;
		
		// -1 is the starting value here and for callType and videoCall, which differs from the 0
		// given to Type and JoinType.
		ProtocolType = -1;
		
		fAGCGain = (float)10.0;
		fDefAGCGain = (float)10.0;
		nDelay = 500;
		fAECRatio = 10.0f;
		
		GetKeyURL = "";
		GetUserCourseListURL = "";
		GetCourseFolderListURL = "";
		
		AMUniqueCode = "";
		JoinRequest = "";
		IndividualUser = "";
		
		callType = -1;
		videoCall = -1;
		
		msgHanler = null;
		
		video_call_starter = false;
		session_id = "";
		
		cfgObj = null;
		calledPartyName = "";
		calledPartyIcon = "";
		
		// Created empty rather than null, so callers can add RoomProperty entries without a null
		// check.
		JoinRooms = new ArrayList<RoomProperty>();
		
		mEnterConference = false;
		ConfViewLandscape = true;
	}
		
	public String Server;
	public int Type;
	public String Company;
	public String User;
	public String Password;
	
	public String UserID;
	
	public String JoinServer;
	public int JoinType;
	public String JoinCompany;
	public String JoinUser;
	
	public String DisplayName;
	public boolean bStartAfterCreate;
	
	public boolean bLowIn3G;
	
	public boolean bLogined;
	public boolean bNeedReload;
	
	public boolean bUDP;
	public boolean bTCP;
	
	public boolean use_aec;
	public boolean bEncode;
	public boolean bDecode;
	
	public int ProtocolType;
	
	public float fAGCGain;
	public float fDefAGCGain;
	public int nDelay;
	public float fAECRatio;
	
	public String GetKeyURL;
	public String GetUserCourseListURL;
	public String GetCourseFolderListURL;
	
	public String AMUniqueCode;
	public String JoinRequest;
	public String IndividualUser;
	
	public int callType;
	public int videoCall;
	public Handler msgHanler;
	public boolean video_call_starter; //flags if current user starts video call or not
	public String session_id;
	public VoipConfig cfgObj;
	public String calledPartyName;
	public String calledPartyIcon;	
	public List<RoomProperty> JoinRooms;
	
	public boolean mEnterConference;
	public boolean ConfViewLandscape; //for Conference
}
