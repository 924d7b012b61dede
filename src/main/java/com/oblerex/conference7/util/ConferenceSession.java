/*
 * Drives the steps that take a user from a chosen room to a live conference screen and shows each
 * step's progress and errors in a connect dialog. Two entry points exist: StartOpr checks the
 * server first, then persists it and runs OPR; Start makes sure a display name exists, sends a
 * start or join request, and on success runs OPR. Each background task reports back by posting a
 * numbered message to a Handler, which calls the next stage. After OPR, StartSession builds a JSON
 * parameter set and hands it to the shared static ConferenceMediator. The mediator's own messages
 * go to the same handler. They end in ConnectSucceed opening the conference activity, or in an
 * error shown in the dialog.
 */
package com.oblerex.conference7.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lornevo.R;
import com.oblerex.conference7.ConnectDlg;
import com.oblerex.conference7.MainActivity;
import com.oblerex.conference7.MainPortraitActivity;
import com.oblerex.conference7.data.GrobalParams;
import com.oblerex.conference7.data.OPRResult;
import com.oblerex.conference7.data.SessionProperty;
import com.oblerex.conference7.service.ConferenceMediator;
import com.oblerex.conference7.service.VideoConfig;
import com.oblerex.conference7.task.CheckServerTask;
import com.oblerex.conference7.task.OPRTask;
import com.oblerex.conference7.task.StartSessionTask;
import com.oblerex.conference7.util.ConfConstValueDefine.ChannleType;
import com.oblerex.conference7.util.ConfConstValueDefine.LoginErrorCode;
import com.oblerex.conference7.util.ConfConstValueDefine.NetworkConnType;
import com.oblerex.conference7.util.ConfConstValueDefine.ViewLayoutID;

import java.util.Hashtable;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class ConferenceSession
{
	/**
	 * Set by StartOpr or Start before any task runs; DoStart, DoOPR, SaveDisplayName and
	 * StartSession all read room and guest data from it, so those methods need one of the entry
	 * points to have run first.
	 */
	private SessionProperty m_session = null;
	private ConnectDlg mConnDlg = null;
	private Activity m_parent = null;
	private View m_content = null;
	private StartSessionTask m_startSession = null;
	private OPRTask m_opr = null;
	/**
	 * Selects the request built in DoStart: true sends a join_conf request with the room's auth
	 * data, false sends start_conf with the logged-in user id.
	 */
	private boolean m_bJoin = true;
	private GrobalParams m_Params = null;
	private CheckServerTask m_check = null;
	/**
	 * Dialog size in pixels. StartOpr and RestartOpr store display x here and pass it to setWidth;
	 * DoStart stores the display height here and passes screenWidth as the width. Which field
	 * holds which axis therefore depends on the path that first built the dialog.
	 */
	private int screenHeight;
	private int screenWidth;
	private String m_DisplayName;
	/**
	 * Posted by message 101 with a one-second delay, so OPR is retried on the main thread without
	 * a new server check.
	 */
	private Handler mRecconectionHandler = new Handler();
	private Runnable mRecconectionRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			RestartOpr();
		}
	};
	/**
	 * Used by every video-call failure path to close the dialog 1.5 s after the error text is
	 * shown. The runnable also resets the mediator's calling status and turns the status check
	 * back on, which those paths had switched off.
	 */
	private Handler mDelayCloseConnDlgHandler = new Handler();
	private Runnable mCloseConnDlgRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			mConnDlg.SendExitMsg(1001);
			mConnDlg.dismiss();
			m_confMediator.ResetCallingStatus();
			mConnDlg.EnableCheckStatusAfterCancel(true);
		}
	};
	/**
	 * Request code passed to startActivityForResult when ConnectSucceed opens the conference
	 * activity.
	 */
	public static final int CONF_SESSION_START = 1;
	public ConferenceSession()
	{
		// Start reads m_Params without fetching it again, so this constructor assignment is what
		// it relies on.
		m_Params = GrobalParams.GetInstance();
	}
	/**
	 * Receives only the server check result: message 0 reads the CheckServerTask outcome and moves
	 * on to CheckOK or ConnectFailed. Any other code is consumed and ignored.
	 */
	Handler m_check_server_handler = new Handler(new Handler.Callback()
	{		
		@Override
		public boolean handleMessage(Message msg)
		{
			if (msg.what == 0)
			{
				if (m_check.GetResult())
				{
					CheckOK();
				}
				else
				{
					ConnectFailed();
				}
			}					
			return true;
		}
	});
	/**
	 * Runs only after a successful server check. It stores the server and an SSL flag before OPR
	 * starts, so they persist even if OPR later fails. For example, ProtocolType 3 or 1 gives SSL
	 * true, and any other value gives false.
	 */
	public void CheckOK()
	{
		boolean bSSL = false;
		if(m_Params.ProtocolType == 3 || m_Params.ProtocolType == 1) 
			bSSL = true;
		SharedPreferences settings = m_parent.getSharedPreferences("conference7", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("server", m_Params.Server);
		editor.putBoolean("SSL", bSSL);
		// apply writes asynchronously, so DoOPR starts without waiting for the disk write.
		editor.apply();
		DoOPR();
	}
	/**
	 * Asks for a display name in a modal dialog. OK with non-empty text saves it and continues
	 * with DoStart. Empty text only shows the validation message and keeps the dialog open. Cancel
	 * closes it without starting anything, which ends the Start flow. A name of only spaces is not
	 * empty and is accepted.
	 */
	public void GetDisplayName()
	{
		final Dialog dialog = new Dialog(m_parent);
		dialog.setContentView(R.layout.dlg_displayname);
		dialog.setTitle(m_parent.getString(R.string.displayname_title));
		
		final TextView error = (TextView)dialog.findViewById(R.id.textDisplayNameDlgError);
		final EditText name = (EditText)dialog.findViewById(R.id.editDisplayNameDlg);
		Button okButton = (Button)dialog.findViewById(R.id.btnDisplayNameDlgok);
		Button cancelButton = (Button)dialog.findViewById(R.id.btnDisplayNameDlgcancel);
		error.setText("");
		error.setVisibility(View.VISIBLE);
		okButton.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.VISIBLE);
		
		okButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				m_DisplayName = name.getText().toString();
				if (!m_DisplayName.isEmpty())
				{
					// The keyboard is hidden using the button's window token before the dialog is
					// dismissed and that token goes away.
					InputMethodManager imm = (InputMethodManager) m_parent.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					dialog.dismiss();
					SaveDisplayName();
					DoStart();
				}
				else
				{
					error.setText(m_parent.getString(R.string.validate_name));
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	/**
	 * Saves the name in three places: the global params, the preferences (via commit, which writes
	 * synchronously), and the session's GuestDisplayName. StartSession later puts the session copy
	 * into user_name. m_session must already be set, which Start does before calling
	 * GetDisplayName.
	 */
	public void SaveDisplayName()
	{
		m_Params.DisplayName = m_DisplayName;
		SharedPreferences settings = m_parent.getSharedPreferences("conference7", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("displayname", m_Params.DisplayName);
		editor.commit();
		m_session.GuestDisplayName = m_Params.DisplayName;
	}
	/**
	 * Retries a session with the m_parent and m_session left by an earlier entry call. It re-shows
	 * the connect dialog and goes straight to OPR, skipping both the server check and the start
	 * request.
	 */
	public void RestartOpr()
	{
		if(mConnDlg == null)
		{			
			Display display = m_parent.getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			screenHeight = size.x;
			screenWidth = size.y;
			LayoutInflater layoutinflater = m_parent.getLayoutInflater();
			m_content = layoutinflater.inflate(R.layout.dlg_connect, null);
			mConnDlg = new ConnectDlg(m_content);					
		}
		else
		{			
			// ClearStatus runs here and again after the dialog is shown, so the old log is cleared
			// in both cases.
			mConnDlg.ClearStatus();
		}
		mConnDlg.setWidth(screenHeight);
		mConnDlg.setHeight(screenWidth);
		mConnDlg.showAtLocation(m_content, Gravity.CENTER, 0, 0);
		mConnDlg.update(0, 0, screenHeight, screenWidth);
		mConnDlg.ClearStatus();
		DoOPR();
	}
	/**
	 * Entry point that verifies the server before OPR. It stores caller state and shows the
	 * dialog. The check result comes back later as message 0 on m_check_server_handler, so this
	 * method returns before the check finishes.
	 */
	public void StartOpr(Activity parent, SessionProperty session, boolean bJoin)
	{
		m_parent = parent;
		m_session = session;
		m_bJoin = bJoin;
		m_Params = GrobalParams.GetInstance();
		if(mConnDlg == null)
		{			
			Display display = m_parent.getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			screenHeight = size.x;
			screenWidth = size.y;
			LayoutInflater layoutinflater = m_parent.getLayoutInflater();
			m_content = layoutinflater.inflate(R.layout.dlg_connect, null);
			mConnDlg = new ConnectDlg(m_content);					
		}
		else
		{			
			mConnDlg.ClearStatus();
		}
		mConnDlg.setWidth(screenHeight);
		mConnDlg.setHeight(screenWidth);
		mConnDlg.showAtLocation(m_content, Gravity.CENTER, 0, 0);
		mConnDlg.update(0, 0, screenHeight, screenWidth);
		mConnDlg.ClearStatus();
		m_check = new CheckServerTask();
		m_check.SetHandler(m_check_server_handler);
		// The task gets the application context rather than the activity.
		m_check.SetContext(m_parent.getApplicationContext());
		m_check.execute(new String[]{m_Params.Server});		
	}
	/**
	 * Entry point that needs a display name. If none is stored, it asks for one first; DoStart
	 * then runs only when the user confirms a non-empty name.
	 */
	public void Start(Activity parent, SessionProperty session, boolean bJoin)
	{
		m_parent = parent;
		m_session = session;
		m_bJoin = bJoin;
		if (m_Params.DisplayName.isEmpty())
		{
			GetDisplayName();
		}
		else
		{
			DoStart();
		}
	}
	/**
	 * Sends the start or join request. Its result arrives as message 6 on handler, which calls
	 * StartComplete. Only this path calls setParent on a newly created dialog.
	 */
	public void DoStart()
	{
		if(mConnDlg == null)
		{			
			LayoutInflater layoutinflater = m_parent.getLayoutInflater();
			m_content = layoutinflater.inflate(R.layout.dlg_connect, null);
			mConnDlg = new ConnectDlg(m_content);
			mConnDlg.setParent(m_parent);
			Display display = m_parent.getWindowManager().getDefaultDisplay();
			screenHeight = display.getHeight();
			screenWidth = display.getWidth();
		}
		else
		{			
			mConnDlg.ClearStatus();
		}
		mConnDlg.showAtLocation(m_content, Gravity.CENTER, 0, 0);
		mConnDlg.update(0, 0, screenWidth, screenHeight);
		
		m_startSession = new StartSessionTask();
		m_startSession.SetHandler(handler);
		m_startSession.SetContext(m_parent);
		m_startSession.session = m_session;
		m_startSession.bJoin = m_bJoin;
		Hashtable<String, String> params = new Hashtable<String, String>();
		String functionID;
		if (m_bJoin)
		{
			functionID = "join_conf";
			params.put("functionid", functionID);
			params.put("hostid", m_session.room.HostID);
			params.put("modulename", m_session.room.SessionID);
			params.put("moduletype", m_session.room.SessionType);
			// Auth type "1" (case-insensitive compare) sends the encrypted access code. Type "2"
			// sends company, user and encrypted password: the logged-in user's own if logged in,
			// otherwise the session's guest credentials. Any other auth type adds no credentials.
			if(m_session.room.AuthType.compareToIgnoreCase("1")==0)
			{
				params.put("accesscode", LoginEncryption.LoginEncrypt(m_session.room.AccessCode));
			}
			else if(m_session.room.AuthType.compareToIgnoreCase("2")==0)
			{
				if(m_Params.bLogined)
				{
					params.put("clientgroup", m_Params.Company);
					params.put("clientuser", m_Params.User);
					params.put("clientpassword", LoginEncryption.LoginEncrypt(m_Params.Password));
				}
				else
				{
					params.put("clientgroup", m_session.GuestCompany);
					params.put("clientuser", m_session.GuestAccount);
					params.put("clientpassword", LoginEncryption.LoginEncrypt(m_session.GuestPassword));
				}
			}
		}
		else
		{
			functionID = "start_conf";
			params.put("functionid", functionID);
			params.put("userid", m_Params.UserID);
			params.put("modulename", m_session.room.SessionID);
			params.put("moduletype", m_session.room.SessionType);
		}
		// The same rule picks the server in DoOPR: a logged-in user goes to Server, a guest to
		// JoinServer.
		String strParams = Tools.paramsToString(params);
		if (m_Params.bLogined)
		{
			m_startSession.execute(new String[]{m_Params.Server, strParams});
		}
		else
		{
			m_startSession.execute(new String[]{m_Params.JoinServer, strParams});
		}
	}
	/**
	 * Handles message 6. Success moves on to OPR. Failure shows the task's error and clears a
	 * pending user cancel so the next attempt starts clean.
	 */
	public void StartComplete()
	{
		if (m_startSession.GetResult())
		{
			DoOPR();
		}
		else
		{
			mConnDlg.SetErrorMsg(m_startSession.GetError());
			if (m_confMediator.IsUserCancelCalling())
			{
				m_confMediator.ResetCallingStatus();
			}
		}
	}
	/**
	 * Starts the OPR task with host id and session id. Its result arrives as message 40. Progress
	 * text is added only outside a video call (videoCall below zero).
	 */
	public void DoOPR()
	{
		if (m_Params.videoCall < 0)
		{
			mConnDlg.AddStatus(m_parent.getString(R.string.prepare_opr));
		}
		m_opr = new OPRTask();
		m_opr.SetHandler(handler);
		m_opr.SetContext(m_parent);
		if (m_Params.bLogined)
		{
			m_opr.execute(new String[]{m_Params.Server, m_session.room.HostID, m_session.room.SessionID});
		}
		else
		{
			m_opr.execute(new String[]{m_Params.JoinServer, m_session.room.HostID, m_session.room.SessionID});
		}
	}
	/**
	 * Handles message 40. Success passes the OPR result to StartSession. Failure has three cases:
	 * the call starter gets a call error, an answering side (videoCall zero or more) gets an
	 * answer error, and both close the dialog after 1.5 s. A normal session instead shows the
	 * task's own error and leaves the dialog open.
	 */
	public void OPRComplete()
	{
		if (m_opr.GetResult())
		{
			if (m_Params.videoCall < 0) {
				mConnDlg.AddStatus(m_parent.getString(R.string.connect_server_opr));
			}
			StartSession(m_session, m_opr.m_result);
		}
		else
		{
			if (m_Params.video_call_starter) {		//talk
				String strError = m_parent.getString(R.string.video_call_error);
				mConnDlg.CallingErroMsg(strError);
				mDelayCloseConnDlgHandler.postDelayed(mCloseConnDlgRunnable, 1500);
			} else {
				if (m_Params.videoCall >= 0) {		//answer
					String strError = m_parent.getString(R.string.video_call_answer_error);
					mConnDlg.CallingErroMsg(strError);
					mDelayCloseConnDlgHandler.postDelayed(mCloseConnDlgRunnable, 1500);
				} else {						//normal
					mConnDlg.SetErrorMsg(m_opr.GetError());
					if (m_confMediator.IsUserCancelCalling()) {
						m_confMediator.ResetCallingStatus();
					}
				}
			}
		}
	}
	/**
	 * Builds a status line from two resource strings around the gateway address. For example,
	 * nType 1 and port 443 put mgwip, then ":443 TCP", between them; any other nType is labelled
	 * UDP. It reads m_opr.m_result, so it applies only after a successful OPR.
	 */
	public void Connecting(int nType, int nPort)
	{
		String strType;
		String strInfo = "";
		if(nType == 1)
			strType = "TCP";
		else
			strType = "UDP";
		strInfo = m_parent.getString(R.string.connect_control1) + m_opr.m_result.mgwip;
		strInfo += ":";
		strInfo += Integer.toString(nPort);
		strInfo += " ";
		strInfo += strType;
		strInfo += m_parent.getString(R.string.connect_control2);
		if (m_Params.videoCall < 0) {
			mConnDlg.AddStatus(strInfo);
		}
	}
	/**
	 * Any non-zero status is reported as success, and only 0 as failure.
	 */
	public void ConnectingStatus(int nStatus)
	{
		String strStatus;
		if(nStatus == 0)
		{
			strStatus = "Failed.";
		}
		else
		{
			strStatus = "Succeed.";
		}
		mConnDlg.AddStatus(strStatus);
	}
	/**
	 * Shared failure path for a failed server check and for message 62 in a normal session. It
	 * shows a fixed message and clears a pending user cancel.
	 */
	public void ConnectFailed()
	{
		String strError = m_parent.getString(R.string.connect_failed1);
		mConnDlg.SetErrorMsg(strError);
		if (m_confMediator.IsUserCancelCalling())
		{
			m_confMediator.ResetCallingStatus();
		}
	}
	/**
	 * Handles message 63. If the user cancelled while connecting, only the calling status is reset
	 * and no screen opens. Otherwise ConfViewLandscape picks the landscape or portrait conference
	 * activity.
	 */
	public void ConnectSucceed()
	{
		if(m_confMediator.IsUserCancelCalling())
		{
			m_confMediator.ResetCallingStatus();
		}
		else
		{
			if (m_Params.ConfViewLandscape == false) {
				Intent intent = new Intent(m_parent, MainPortraitActivity.class);
				m_parent.startActivityForResult(intent, CONF_SESSION_START);
			} else {
				Intent intent = new Intent(m_parent, MainActivity.class);
				m_parent.startActivityForResult(intent, CONF_SESSION_START);
			}
		}
	}
	/**
	 * Static, so every ConferenceSession shares one mediator along with its calling and cancel
	 * state. StartSession attaches the current session's handler to it.
	 */
	public static ConferenceMediator m_confMediator = new ConferenceMediator();
	/**
	 * Single dispatcher for the start task, OPR task and mediator messages, all matched by numeric
	 * code. Any code not listed falls through and returns true, so the message is consumed without
	 * action.
	 */
	private Handler handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			if(msg.what == 6)
			{
				StartComplete();
			}
			else if(msg.what == 40)
			{
				OPRComplete();
			}
			else if( msg.what == 41 )
			{
				// Message 41 adds one progress line whose text depends on the role: call starter,
				// answering side (videoCall zero or more), or normal session.
				if (m_Params.video_call_starter) {
					String strInfo = m_parent.getString(R.string.vc_connecting);
					mConnDlg.AddStatus(strInfo);
				} else {
					if (!m_Params.video_call_starter && m_Params.videoCall >= 0) {
						String strInfo = m_parent.getString(R.string.video_call_answer_info);
						mConnDlg.AddStatus(strInfo);
						} else {
						String strInfo = m_parent.getString(R.string.perform_opr);
						mConnDlg.AddStatus(strInfo);
					}
				}
			} else if (msg.what == 42) {
				if (m_Params.videoCall < 0) {
					String strInfo = m_parent.getString(R.string.found_server_opr);
					mConnDlg.AddStatus(strInfo);
				}
			} else if (msg.what == 60) {
				// For message 60, arg1 carries the connection type and arg2 the port. For message
				// 61, arg1 carries the status.
				if (m_Params.videoCall < 0) {
					Connecting(msg.arg1, msg.arg2);
				}
			} else if(msg.what == 61) {
				if (m_Params.videoCall < 0) {
					ConnectingStatus(msg.arg1);
				}
			} else if (msg.what == 62) {
				// Message 62 is also posted by StartSession when StartConference fails. In a call
				// it only adds the answer info line; only a normal session treats it as a failure.
				if (m_Params.video_call_starter) {		//talk
					String strInfo = m_parent.getString(R.string.video_call_answer_info);
					mConnDlg.AddStatus(strInfo);
				} else {
					if (m_Params.videoCall >= 0) {		//answer
						String strInfo = m_parent.getString(R.string.video_call_answer_info);
						mConnDlg.AddStatus(strInfo);
					} else {							//normal
						ConnectFailed();
					}
				}
			} else if( msg.what == 63 )
			{
				ConnectSucceed();
			} else if(msg.what == 100) {
				mConnDlg.dismiss();
			} else if (msg.what == 101) {
				mRecconectionHandler.postDelayed(mRecconectionRunnable, 1000);
			} else if ( 64 == msg.what) {
				// Message 64 reports a login failure. A pending cancel is cleared first for every
				// role. Calls show a call error, disable the status check, and close after 1.5 s.
				// Normal sessions map arg1 to a message.
				if (m_confMediator.IsUserCancelCalling()){
					m_confMediator.ResetCallingStatus();
				}
				if (m_Params.video_call_starter) {				//talk
					String strError = m_parent.getString(R.string.video_call_error);
					mConnDlg.CallingErroMsg(strError);
					mConnDlg.EnableCheckStatusAfterCancel(false);
					mDelayCloseConnDlgHandler.postDelayed(mCloseConnDlgRunnable, 1500);
				} else {
					if (m_Params.videoCall >= 0) {				//answer
						String strError = m_parent.getString(R.string.video_call_answer_error);
						mConnDlg.CallingErroMsg(strError);
						mConnDlg.EnableCheckStatusAfterCancel(false);
						mDelayCloseConnDlgHandler.postDelayed(mCloseConnDlgRunnable, 1500);
					} else {				//normal
						switch (msg.arg1) {
							case LoginErrorCode.eFAILED_VERSION_SMALL:
								String strErrorAM2 = m_parent.getString(R.string.login_err_old_version);
								mConnDlg.SetErrorMsg(strErrorAM2);
								break;
							case LoginErrorCode.eFAILED_VERSION_LARGE:
								String strErrorAM3 = m_parent.getString(R.string.login_err_higher_version);
								mConnDlg.SetErrorMsg(strErrorAM3);
								break;
							case LoginErrorCode.eFAILED_CREATE_SESSION:
								String strErrorAM4 = m_parent.getString(R.string.login_err_create_session);
								mConnDlg.SetErrorMsg(strErrorAM4);
								break;
							case LoginErrorCode.eFAILED_WAIT_FINISH:
								String strErrorAM5 = m_parent.getString(R.string.login_err_timeout);
								mConnDlg.SetErrorMsg(strErrorAM5);
								break;
							case LoginErrorCode.eFAILED_FIND_SESSION:
								String strErrorAM6 = m_parent.getString(R.string.login_err_find_session);
								mConnDlg.SetErrorMsg(strErrorAM6);
								break;
							case LoginErrorCode.eFAILED_CHECK_PASSWORD:
								String strErrorAM7 = m_parent.getString(R.string.login_err_check_password);
								mConnDlg.SetErrorMsg(strErrorAM7);
								break;
							case LoginErrorCode.eFAILED_SESSION_STOPING:
								String strErrorAM8 = m_parent.getString(R.string.login_err_session_stopping);
								mConnDlg.SetErrorMsg(strErrorAM8);
								break;
							case LoginErrorCode.eFAILED_SESSION_STOPING_AS:
								String strErrorAM9 = m_parent.getString(R.string.login_err_AS_stopping);
								mConnDlg.SetErrorMsg(strErrorAM9);
								break;
							case LoginErrorCode.eAILED_SESSION_STARTING:
								String strErrorAM10 = m_parent.getString(R.string.login_err_session_starting);
								mConnDlg.SetErrorMsg(strErrorAM10);
								break;
							case LoginErrorCode.eFAILED_WAIT_FINISH_AS:
								String strErrorAM11 = m_parent.getString(R.string.login_err_AS_timeout);
								mConnDlg.SetErrorMsg(strErrorAM11);
								break;
							case LoginErrorCode.eFAILED_CREATE_SESSION_AS:
								String strErrorAM12 = m_parent.getString(R.string.login_err_AS_session_creation);
								// Unlike the other codes, this one adds a red status line instead
								// of setting the error message. A code missing from this switch
								// shows nothing.
								mConnDlg.AddStatusEx(strErrorAM12, Color.RED);
								break;
							case LoginErrorCode.eFAILED_SIP_START_SESSION:
								String strErrorAM13 = m_parent.getString(R.string.login_err_SIP_start);
								mConnDlg.SetErrorMsg(strErrorAM13);
								break;
							case LoginErrorCode.eFAILED_GRANT:
								String strErrorAM14 = m_parent.getString(R.string.login_err_authorization);
								mConnDlg.SetErrorMsg(strErrorAM14);
								break;
							case LoginErrorCode.eFAILED_EX_PARAMTER:
								String strErrorAM15 = m_parent.getString(R.string.login_err_extension_param);
								mConnDlg.SetErrorMsg(strErrorAM15);
								break;
							case LoginErrorCode.eFAILED_CONNECTION_MAS:
								String strErrorAM16 = m_parent.getString(R.string.login_err_MAS_connection);
								mConnDlg.SetErrorMsg(strErrorAM16);
								break;
							case LoginErrorCode.eFAILED_AUTH_FAILED:
								String strErrorAM17 = m_parent.getString(R.string.login_err_user_authentication);
								mConnDlg.SetErrorMsg(strErrorAM17);
								break;
							case LoginErrorCode.eFAILED_MAX_SESSION:
								String strErrorAM18 = m_parent.getString(R.string.login_err_beyond_max_session);
								mConnDlg.SetErrorMsg(strErrorAM18);
								break;
							case LoginErrorCode.eACU_FAILED_NO_GATEWAY:
								String strErrorAM19 = m_parent.getString(R.string.login_err_no_gateway);
								mConnDlg.SetErrorMsg(strErrorAM19);
								break;
							case LoginErrorCode.eACU_FAILED_DNS_SRC:
								String strErrorAM20 = m_parent.getString(R.string.login_err_DNS_src);
								mConnDlg.SetErrorMsg(strErrorAM20);
								break;
							case LoginErrorCode.eACU_FAILED_DNS_DEST:
								String strErrorAM21 = m_parent.getString(R.string.login_err_DNS_dest);
								mConnDlg.SetErrorMsg(strErrorAM21);
								break;
						}
					}
				}
			} else if (msg.what == ConfMessageConst.event_channel_connn) {			//media channel connect status
				try {
					Bundle data = msg.getData();
					JSONParser paserJson = new JSONParser();
					JSONObject jsstatus = (JSONObject) paserJson.parse(data.getString("value"));
					String server_ip = jsstatus.get("server").toString();
					int server_port = Integer.parseInt(jsstatus.get("server_port").toString());
					int nChannelType = Integer.parseInt(jsstatus.get("channel_type").toString());
					int connection_type = Integer.parseInt(jsstatus.get("connection_type").toString());
					// Any connection type other than the TCP constant is labelled UDP.
					String strCtrlName = ((NetworkConnType.CONNECTION_TCP == connection_type) ? "TCP" : "UDP");
					int nConnSuccess = Integer.parseInt(jsstatus.get("channel_conn_status").toString());
					if ((ChannleType.CHANNEL_CONTROL == nChannelType) && (nConnSuccess == 3)) {
						String strCtrl = m_parent.getString(R.string.connect_control1) + " ";
						strCtrl += server_ip;
						strCtrl += " :";
						strCtrl += Integer.toString(server_port);
						strCtrl += " ";
						strCtrl += strCtrlName;
						strCtrl += m_parent.getString(R.string.connect_control2);
						if (m_Params.videoCall < 0) {
							mConnDlg.AddStatus(strCtrl);
						}
					} else if ((ChannleType.CHANNEL_CONTROL == nChannelType) && (nConnSuccess == 1)) {
						if (doConnFailureAction(connection_type, server_port))
							return true;
					} else if ((ChannleType.CHANNEL_CONTROL == nChannelType) && (nConnSuccess == 2)) {
						if (doConnFailureAction(connection_type, server_port))
							return true;
					}
				} catch(ParseException e) {
					Log.e("event_channel_connn", "parse error");
				}
			}
			return true;
		}
	});

	/**
	 * Acts only during a call, and only for a TCP control connection on port 80. For example, a
	 * starter with TCP on port 80 gets the call error and a close after 1.5 s, while TCP on port
	 * 443 or UDP on port 80 does nothing. A normal session does nothing here. Every path returns
	 * true.
	 */
	public boolean doConnFailureAction(int connection_type, int server_port) {
		if (m_Params.video_call_starter) {
			if ((NetworkConnType.CONNECTION_TCP == connection_type) && (server_port == 80)) {
				String strError = m_parent.getString(R.string.video_call_error);
				mConnDlg.CallingErroMsg(strError);
				mConnDlg.EnableCheckStatusAfterCancel(false);
				mDelayCloseConnDlgHandler.postDelayed(mCloseConnDlgRunnable, 1500);
			}
		} else {
			if (m_Params.videoCall >= 0) {
				if ((NetworkConnType.CONNECTION_TCP == connection_type) && (server_port == 80)) {
					String strError = m_parent.getString(R.string.video_call_answer_error);
					mConnDlg.CallingErroMsg(strError);
					mConnDlg.EnableCheckStatusAfterCancel(false);
					mDelayCloseConnDlgHandler.postDelayed(mCloseConnDlgRunnable, 1500);
				}
			}
		}
		return true;
	}

	/**
	 * Same call-error handling as doConnFailureAction, but for any connection type and port. It
	 * does nothing in a normal session and always returns true.
	 */
	public boolean doDisconnectionAction(int connection_type, int server_port) {
		if (m_Params.video_call_starter) {
			String strError = m_parent.getString(R.string.video_call_error);
			mConnDlg.CallingErroMsg(strError);
			mConnDlg.EnableCheckStatusAfterCancel(false);
			mDelayCloseConnDlgHandler.postDelayed(mCloseConnDlgRunnable, 1500);
		} else {
			if (m_Params.videoCall >= 0) {
				String strError = m_parent.getString(R.string.video_call_answer_error);
				mConnDlg.CallingErroMsg(strError);
				mConnDlg.EnableCheckStatusAfterCancel(false);
				mDelayCloseConnDlgHandler.postDelayed(mCloseConnDlgRunnable, 1500);
			}
		}
		return true;
	}

	/**
	 * Final stage after OPR. A pending user cancel is cleared and stops the flow here. Otherwise
	 * the session's handler is attached to the shared mediator, a JSON parameter string is built
	 * from the session, room and OPR result, and the conference is started.
	 */
	public void StartSession(SessionProperty session, OPRResult result)
	{
		if(m_confMediator.IsUserCancelCalling())
		{
			m_confMediator.ResetCallingStatus();
		}
		else
		{
			m_confMediator.AttachHandler(handler);
			m_confMediator.SetAutoAcceptInvitation(session.AutoAccept.equalsIgnoreCase("1"));
			JSONObject jsonScope = new JSONObject();
			jsonScope.put("session_id", session.room.SessionID);
			// These parseInt calls need the room and session fields to hold decimal integers;
			// otherwise NumberFormatException is thrown out of StartSession. StartMode 0 always
			// marks the user as author; any other value uses IsModerator.
			if (Integer.parseInt(session.room.StartMode) == 0)
				jsonScope.put("is_author", 1);//is moderator
			else
				jsonScope.put("is_author", Integer.parseInt(session.IsModerator));
			jsonScope.put("author_name", session.room.HostID);
			// Guest id and display name are joined by "||". For example, id "guest7" and name
			// "Desk A" give "guest7||Desk A".
			jsonScope.put("user_name", session.GuestID + "||" + session.GuestDisplayName);
			jsonScope.put("password", session.GuestPassword);
			jsonScope.put("main_stream_ip", result.mgwip);
			// An empty stream address falls back to the gateway address. This writes into the OPR
			// result object itself, not just the JSON.
			if (result.myStream.isEmpty())
			{
				result.myStream = result.mgwip;
			}
			jsonScope.put("stream_ip", result.myStream);
			jsonScope.put("remote_port", Integer.parseInt(session.Port));
			jsonScope.put("local_ip", "");
			jsonScope.put("local_port", 0);
			jsonScope.put("dof_mode", 1);
			jsonScope.put("conf_mode", Integer.parseInt(session.room.ConfMode));
			jsonScope.put("vbr_mode", Integer.parseInt(session.room.VBRMode));
			jsonScope.put("hide_self", 0);
			jsonScope.put("record_mode", Integer.parseInt(session.room.AllowRecording));
			jsonScope.put("max_user", Integer.parseInt(session.room.MaxParticipant));
			jsonScope.put("max_speaker", Integer.parseInt(session.room.MaxSpeaker));
			jsonScope.put("max_speed", Integer.parseInt(session.room.MaxSpeed));
			jsonScope.put("main_stream_web_svr", result.mas.iisip);
			jsonScope.put("main_stream_gateway_addr", result.mas.gwip);
			jsonScope.put("am_ip", session.AcuManager);
			// Uses the gateway parameter when present; otherwise it is AcuManager, "*", HostStream
			// and "|". For example, "am" and "hs" give "am*hs|".
			if (!result.gwparam.isEmpty())
				jsonScope.put("reserved_param", result.gwparam);
			else
				jsonScope.put("reserved_param", session.AcuManager+"*"+session.HostStream+"|");
			jsonScope.put("use_multicast", 0);
			jsonScope.put("use_lan_tcp", 0);
			jsonScope.put("retry_times", 3);
			jsonScope.put("rotation_source", 0);
			jsonScope.put("rotatioin_mode", Integer.parseInt(session.room.ConfQuality));
			jsonScope.put("video_max_size", Integer.parseInt(session.room.QualityPower));
			jsonScope.put("video_max_bps", Integer.parseInt(session.room.MaxSpeed));
			jsonScope.put("last_user_id", 0);
			jsonScope.put("last_unique", 0);
			// Landscape asks for the two-screen view with up to 4 videos. Portrait asks for the
			// nine-video view with up to 9 videos and adds video_orientation. Each sets its own
			// device_type.
			if (m_Params.ConfViewLandscape == true) {
				jsonScope.put("view_id", ViewLayoutID.e_2s_View);
				jsonScope.put("max_video_ability", 4);
				jsonScope.put("device_type", 7);
			} else {
				jsonScope.put("view_id", ViewLayoutID.e_9VideoView);
				jsonScope.put("max_video_ability", 9);
				jsonScope.put("video_orientation", 0);
				jsonScope.put("device_type", 13);
			}
			// UDP follows the global bUDP setting, while use_tcp is always 1.
			if (GrobalParams.GetInstance().bUDP)
			{
				jsonScope.put("use_udp", 1);
			}
			else
			{
				jsonScope.put("use_udp", 0);
			}
			jsonScope.put("use_tcp", 1);
			jsonScope.put("am_version", 9);
			String paramString = JSONValue.toJSONString(jsonScope);
			if (m_confMediator != null)
			{
				// Encoding and decoding settings come from preferences and default to off. They
				// are applied only after InitializeConference succeeds and before StartConference.
				// If StartConference returns false, message 62 is posted to this session's own
				// handler, so the failure goes through the same dispatch as mediator events.
				if(m_confMediator.InitializeConference())
				{					
					SharedPreferences settings = m_parent.getSharedPreferences("conference7", Context.MODE_PRIVATE);
					VideoConfig.EnableEncoding(settings.getBoolean("encode", false));
					VideoConfig.EnableDecoding(settings.getBoolean("decode", false));
					m_confMediator.setCompanyVideoQuality(session.room.QualityPower);
					m_confMediator.setRoomVideoQuality(session.room.ConfQuality);
					m_confMediator.SetHardwareAcceleration(VideoConfig.isSupportHardwareDecode(), 320, 240);
					if(!m_confMediator.StartConference(paramString))
					{
						Message message = handler.obtainMessage();
						message.what = 62;
						handler.sendMessage(message);
					}
				}			  
			}
		}
	}
}
