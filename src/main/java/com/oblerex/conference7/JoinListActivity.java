/*
 * Lists the conference rooms a server returns for the join request in the shared global
 * parameters, and starts a conference in the room the user taps. Each resume fetches the list in a
 * background task and shows a progress panel; the task reports back to the activity's handler with
 * message 1, and the login dialog reports with message 20. Picking a room passes it through
 * start-mode and authentication checks before StartConference builds the session. Result code 100
 * from request 1 restarts the last selected room after a delay, using the index and guest flag
 * kept across recreation. The static StartConferenceEx starts a session from a JSON configuration
 * without this screen's list.
 */
package com.oblerex.conference7;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.data.VoipConfig;
import com.lornevo.ui.util.VoipConstant;
import com.oblerex.conference7.data.GrobalParams;
import com.oblerex.conference7.data.RoomProperty;
import com.oblerex.conference7.data.SessionProperty;
import com.oblerex.conference7.task.GetRoomListTask;
import com.oblerex.conference7.util.ConferenceSession;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class JoinListActivity extends Activity
{
	private TextView m_ErrorCtrl;
	private TextView m_TitleCtrl;
	private ImageButton m_BackCtrl;
	private ImageButton m_RefreshCtrl;
	private RelativeLayout m_progressPanel;
	private LinearLayout m_listPanel;
	/**
	 * Holds the most recent room list task; OnSearchComplete reads its result and rooms from this
	 * field.
	 */
	private GetRoomListTask m_search = null;
	private GrobalParams m_Params = null;
	/**
	 * List positions in the ListView are indexes into this list, which is replaced when a search
	 * succeeds.
	 */
	private List<RoomProperty> m_Rooms = null;
	private final Context m_context = this;
	private LoginDlg m_loginDlg = null;	
	/**
	 * Index last passed to StartConference; saved in the instance state and reused by the delayed
	 * restart.
	 */
	private int m_curSelIndexOfJoinList = 0;
	/**
	 * Whether the last start used the guest identity rather than the login dialog's credentials.
	 */
	private boolean m_is_guest = true;
	private String m_request;
	/**
	 * Shared by all instances so the wait after a cancelled call is timed across screens.
	 */
	private static final StartingConfChecker mChecker = new StartingConfChecker();
	
	// Restarts the last selected conference on the UI thread
	private Timer m_restart_timer = new Timer();  
	/**
	 * Created on the main thread, so StartConference runs there even when the message is posted
	 * from the Timer thread.
	 */
	private Handler m_restart_handler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{   
			switch (msg.what) 
			{   
            case 1:   
            	StartConference(m_curSelIndexOfJoinList, m_is_guest);
            	break;
			}   
	        super.handleMessage(msg);   
		}   
	};
	
	/**
	 * Only a first task; onActivityResult replaces it before scheduling because a TimerTask cannot
	 * be scheduled a second time.
	 */
	private TimerTask m_restartTask = new TimerTask()
    { 
        @Override
        public void run() 
        { 
             Message message = Message.obtain();   
             message.what = 1;   
             m_restart_handler.sendMessage(message);   
        } 
    }; 
		
	@Override
	 protected void onCreate(Bundle savedInstanceState) 
	 {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.join_list);
		
		m_ErrorCtrl = (TextView) findViewById(R.id.textJoinListError);
		m_TitleCtrl = (TextView) findViewById(R.id.textJoinListTitle);
		m_BackCtrl = (ImageButton) findViewById(R.id.imageJoinBack);
		m_RefreshCtrl = (ImageButton) findViewById(R.id.imageJoinListRefresh);
		m_progressPanel = (RelativeLayout) findViewById(R.id.layoutJoinListProgressPanel);
		m_listPanel = (LinearLayout) findViewById(R.id.layoutJoinListContentPanel);
		
		m_Params = GrobalParams.GetInstance();
		m_ErrorCtrl.setVisibility(View.GONE);
		
		ShowList();
		
		// Restores the selection so a restart triggered after recreation reopens the same room as
		// the same kind of user.
		if (savedInstanceState != null) {
			m_curSelIndexOfJoinList = savedInstanceState.getInt("cur_sel_index");
			m_is_guest = savedInstanceState.getBoolean("is_guest");
		}
	 }
		
	@Override
	public void onSaveInstanceState(Bundle savedState) {
		super.onSaveInstanceState(savedState);
		
		savedState.putInt("cur_sel_index", m_curSelIndexOfJoinList);
		savedState.putBoolean("is_guest", m_is_guest);
	}
  
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		m_ErrorCtrl.setText("");
		// Request and rooms are re-read from the global parameters on each resume, so values
		// stored by another screen take effect; the stored rooms stay in use until a search
		// succeeds.
		m_request = m_Params.JoinRequest;
		m_Rooms = m_Params.JoinRooms;
		// Created only once; its handler is this activity's handler, so a successful login arrives
		// as message 20.
		if (m_loginDlg == null)
		{
			m_loginDlg = new LoginDlg(this);
			m_loginDlg.setHandler(handler);
		}
		RefreshList();
	}
	
	public void BuildList()
	{
		ListView listCtrl;
		RoomAdapter adapter = new RoomAdapter(this.getApplicationContext(), m_Rooms);
		adapter.setLoginMode(false);
		listCtrl = (ListView) findViewById(R.id.listJoinList);
		// Clears existing item views before the new adapter is set when the list already shows
		// rows.
		if (listCtrl.getCount() > 0)
		{
			listCtrl.removeAllViewsInLayout();
		}
		
		listCtrl.setAdapter(adapter);
		listCtrl.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// The position is the index into m_Rooms.
				OnRoomSelected(position);
			} 
		});			
			
		adapter.notifyDataSetChanged();
	}
		
		
	public void RefreshList()
	{
		// Each refresh uses a new task object, given the join server and the request string; the
		// list stays hidden behind the progress panel until message 1 arrives.
		m_search = new GetRoomListTask();
		m_search.SetHandler(handler);
		m_search.SetContext(this.getApplicationContext());
		m_search.execute(new String[] {m_Params.JoinServer, m_request});
		ShowProgress();
	}
		
	/**
	 * Message 1 means the room search finished; message 20 means login succeeded, with the room
	 * index in arg1. Every message is reported as handled, including unknown codes.
	 */
	Handler handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			if (msg.what == 1)
			{
				OnSearchComplete();
			}
			else if (msg.what == 20)
			{
				LoginOK(msg.arg1);
			}
			return true;
		}
	});
		
	public void OnSearchComplete()
	{
		// Switches back from the progress panel whatever the outcome.
		ShowList();
		if (m_search.GetResult())
		{
			m_ErrorCtrl.setVisibility(View.GONE);
			m_ErrorCtrl.setText("");
			// On success the task's rooms replace the current list; on failure the old list is
			// kept and the error text is shown in opaque dark red.
			m_Rooms = m_search.m_Rooms;
			BuildList();
		}
		else
		{
			m_ErrorCtrl.setTextColor(0xFFB00000);
			m_ErrorCtrl.setText(m_search.GetError());
			m_ErrorCtrl.setVisibility(View.VISIBLE);
		}
	}
		
	public void ShowList()
	{
		m_progressPanel.setVisibility(View.GONE);
		m_listPanel.setVisibility(View.VISIBLE);
		// Title is the join user name followed by the localized suffix.
		String title = m_Params.JoinUser + this.getString(R.string.whose_room_list);
		m_TitleCtrl.setText(title);
		m_BackCtrl.setVisibility(View.VISIBLE);
		m_RefreshCtrl.setVisibility(View.VISIBLE);
	}
		
	public void OnRefresh(View view)
	{
		RefreshList();
	}
	
	public void OnBack(View view)
	{
		finish();
	}
		
	public void ShowProgress()
	{
		m_progressPanel.setVisibility(View.VISIBLE);
		m_listPanel.setVisibility(View.GONE);
		m_TitleCtrl.setText("");
		// INVISIBLE rather than GONE keeps the header layout stable while loading and stops
		// another refresh or back press from being tapped.
		m_BackCtrl.setVisibility(View.INVISIBLE);
		m_RefreshCtrl.setVisibility(View.INVISIBLE);
	}
	/**
	 * The parameter is a list position. Checks run in order: start mode "1" on an inactive room
	 * only shows an info alert; auth type "1" asks for an access code; "2" or "3" opens the login
	 * dialog; any other auth type starts at once as a guest. All comparisons are case-insensitive
	 * string compares.
	 */
	public void OnRoomSelected(int m_RoomID) 
	{
		final RoomProperty room = m_Rooms.get(m_RoomID);
		if (room.StartMode.compareToIgnoreCase("1") == 0 && room.Active.compareToIgnoreCase("0") == 0)
		{
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(this.getString(R.string.host_start_only));
			builder.setTitle(this.getString(R.string.info));
			builder.setIcon(R.drawable.ic_launcher);
			builder.setPositiveButton(this.getString(R.string.ok), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					
				}
			});
			
			builder.create().show();
		}
		else if (room.AuthType.compareToIgnoreCase("1") == 0)
		{
			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.dlg_accesscode);
			dialog.setTitle(m_context.getString(R.string.accesscode_title));
			final TextView error =  (TextView) dialog.findViewById(R.id.textAccessCodeDlgError);
			final EditText acc = (EditText) dialog.findViewById(R.id.editAccessCodeDlg);
			final Button okButton = (Button) dialog.findViewById(R.id.btnAccessCodeDlgok);
			final Button cancelButton = (Button) dialog.findViewById(R.id.btnAccessCodeDlgcancel);
			
			error.setText("");
			error.setVisibility(TextView.VISIBLE);
			okButton.setVisibility(TextView.VISIBLE);
			cancelButton.setVisibility(TextView.VISIBLE);
			
			okButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					InputMethodManager imm = (InputMethodManager) m_context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					String pwd = acc.getText().toString();
					// The access code match ignores case; a mismatch leaves the dialog open with
					// an error message.
					if (room.AccessCode.compareToIgnoreCase(pwd) == 0)
					{
						dialog.dismiss();
						// The index is looked up from the room object in m_Rooms rather than
						// reusing the captured position.
						int roomId = m_Rooms.indexOf(room);
						StartConference(roomId, true);
					}
					else
					{
						error.setText(JoinListActivity.this.m_context.getString(R.string.wrong_accesscode));
					}
				}
			});
			
			cancelButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					dialog.dismiss();
				}
			});
			
			dialog.show();
		}
		else if (room.AuthType.compareToIgnoreCase("2") == 0 || room.AuthType.compareToIgnoreCase("3") == 0)
		{
			// The login dialog gets the room position, groups, host and session, and later reports
			// the position back through message 20 to LoginOK.
			m_loginDlg.m_RoomID = m_RoomID;
			m_loginDlg.m_companys = room.Groups;
			m_loginDlg.m_authorID = room.HostID;
			m_loginDlg.m_sessionID = room.SessionID;
			m_loginDlg.show();
		}
		else StartConference(m_RoomID, true);
	}
	
	/**
	 * Returns the index last passed to StartConference, the restored one, or 0 if neither exists.
	 */
	public int GetLastSelectedItem()
	{
		return m_curSelIndexOfJoinList;
	}
	
	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 1 with result code 100 is acted on: the last selected room is restarted 1.5
		// s later. The timer is cancelled and replaced because a cancelled Timer cannot schedule
		// again.
		switch (requestCode) 
		{
		case 1:
			 if(resultCode==100) 
			 {  
			      if(m_restart_timer != null){  
			    	  m_restart_timer.cancel();  
			    	  m_restart_timer.purge();  
			    	  m_restart_timer = null;  
			    	  m_restart_timer=new Timer();  
			      }  
			      m_restartTask = new TimerTask()
			      {
			          @Override
			          public void run()
			          {
			              Message message = Message.obtain();
			              message.what = 1;
			              m_restart_handler.sendMessage(message);
			          }
			      };
			      m_restart_timer.schedule(m_restartTask, 1500);
			 }
			 break;
		default:
			break;
		}
	}
	
	/**
	 * Session helper used by StartConference; StartConferenceEx creates its own.
	 */
	private ConferenceSession mSession = new ConferenceSession();
	
	/**
	 * Does nothing when no mediator exists.
	 */
	public static void CleanUserList(){
	    if(ConferenceSession.m_confMediator != null)
	        ConferenceSession.m_confMediator.CleanUserList();
	}
	
	// After the user cancelled a call, a new conference may only start once 3 seconds have passed
	public static boolean IsStartingConfEnabled(){
	    // Returns true when there is no mediator or no cancelled call. After a cancel, the first
	    // call starts the checker and returns false; later calls return false until more than 3000
	    // ms have passed, then reset the calling status and return true, so at least two calls are
	    // needed.
	    if(ConferenceSession.m_confMediator != null && ConferenceSession.m_confMediator.IsUserCancelCalling()){
	        if(!mChecker.isStarting()){
                mChecker.Start();
                return false;
            }else if(mChecker.IsGreatThan(3000)){
                ConferenceSession.m_confMediator.ResetCallingStatus();
                return true;
            }else{
                return false;
            }
        }
	    return true;
	}
	
	/**
	 * Builds a room and session from the JSON text, using fixed defaults for fields the config
	 * does not carry, and overwrites many global parameters. Any exception, such as a missing key
	 * whose null value is dereferenced or a non-numeric CallType, is caught and only logged;
	 * nothing starts and no exit message is sent.
	 */
	public static void StartConferenceEx(Activity activity, String cfg, Handler msgHanler, VoipConfig cfgObj){
        try{
            final ConferenceSession session = new ConferenceSession();
            JSONObject obj = (JSONObject) new JSONParser().parse(cfg);
            final SessionProperty currentSession = new SessionProperty();
            
            currentSession.room = new RoomProperty();
            currentSession.room.AccessCode="";
            currentSession.room.Active="0";
            currentSession.room.AllowRecording="0";
            currentSession.room.AuthType="0";
            currentSession.room.AVMode="0";
            currentSession.room.CallMe="0";
            currentSession.room.CallOut="0";
            currentSession.room.CallYou="0";
            currentSession.room.ClearToc="1";
            currentSession.room.ConfMode=obj.get("ConfMode").toString();
            currentSession.room.ConfQuality=obj.get("VideoQuality").toString();
            currentSession.room.CreatedDate=DateFormat.format("yyyy-MM-dd hh:mm:ss", new Date()).toString();
            currentSession.room.Description="";
            currentSession.room.Email="";
            currentSession.room.Groups=null;
            currentSession.room.HostAccount=obj.get("HostID").toString();
            currentSession.room.HostID=obj.get("HostID").toString();
            currentSession.room.MaxParticipant=obj.get("MaxUser").toString();
            currentSession.room.MaxSpeaker=obj.get("MaxSpeaker").toString();
            currentSession.room.MaxSpeed="384";
            currentSession.room.Monitor="0";
            currentSession.room.QualityPower=obj.get("QualityPower").toString();
            currentSession.room.SessionType="acuconference-av";
            currentSession.room.StartMode=obj.get("StartMode").toString();
            currentSession.room.Title=obj.get("Title").toString();
            currentSession.room.VBRMode="0";
            currentSession.room.SessionID=obj.get("SessionID").toString();
            
            currentSession.CallType=Integer.parseInt(obj.get("CallType").toString());
            currentSession.VideoCall=Integer.parseInt(obj.get("VideoCall").toString());
            currentSession.AcuManager="";
            currentSession.AMVersion=8;
            currentSession.AutoAccept=obj.get("AutoAccept").toString();
            currentSession.BasePath=null;
            currentSession.GuestCompany=obj.get("ClientCompany").toString();
            currentSession.GuestID=obj.get("ClientID").toString();
            currentSession.GuestAccount=obj.get("ClientName").toString();
            currentSession.GuestPassword="";
            currentSession.GuestDisplayName=obj.get("ClientDisplayName").toString();
            currentSession.GuestStream=null;
            currentSession.HasContent=null;
            currentSession.HDMode=null;
            currentSession.HostCompany=obj.get("HostCompany").toString();
            currentSession.HostDisplayName=obj.get("HostID").toString();
            currentSession.IsModerator=obj.get("Moderator").toString();
            currentSession.HostStream=null;
            currentSession.IsStandalone=null;
            currentSession.Port=obj.get("Port").toString();
		
            GrobalParams Params = GrobalParams.GetInstance();
		
            Params.callType = currentSession.CallType;
            Params.videoCall = currentSession.VideoCall;
            // Landscape is off only when VideoChat is 1; for example "1" gives false and "0" gives
            // true.
            Params.ConfViewLandscape = (Integer.parseInt(obj.get("VideoChat").toString())==1)?false:true;
            Params.AMUniqueCode="";
            Params.bDecode = false;
            Params.bEncode = false;
            Params.bLogined = false;
            Params.bLowIn3G = true;
            Params.bNeedReload = false;
            Params.bStartAfterCreate = false;
            Params.bTCP=true;
            Params.bUDP=true;
            Params.Company = obj.get("HostCompany").toString();
            Params.DisplayName = "";
            Params.fAECRatio=0.0f;
            Params.fAGCGain = 0.0f;
            Params.fDefAGCGain = 0.0f;
            Params.GetCourseFolderListURL="";
            Params.GetKeyURL = "";
            Params.GetUserCourseListURL = "";
            Params.IndividualUser="";
            Params.JoinCompany = obj.get("ClientCompany").toString();
            Params.JoinRequest = "";
            Params.JoinRooms=null;
            Params.JoinServer=obj.get("Server").toString();
            Params.JoinType=0;
            Params.JoinUser = obj.get("ClientName").toString();
            Params.nDelay = 0;
            Params.Password="";
            Params.ProtocolType = 0;
            Params.Server = obj.get("Server").toString();
            Params.User = obj.get("ClientName").toString();
            
            Params.UserID = obj.get("ClientID").toString();
            Params.DisplayName = obj.get("ClientDisplayName").toString();
            Params.msgHanler = msgHanler;
            Params.session_id = currentSession.room.SessionID;
            Params.cfgObj = cfgObj;
            // This device started the video call when its client ID equals the sender ID.
            Params.video_call_starter=Params.UserID.equals(obj.get("SenderID").toString())?true:false;
            // The previous user list is cleared before the start check, even when the start is
            // then refused.
            CleanUserList();
            // A refused start shows an alert and sends MSG_CONFERENCE_EXIT with exit code 1001 and
            // the config object to the caller's handler, then returns without starting a session.
            if(!IsStartingConfEnabled()){
            	new AlertDialog.Builder(activity).setTitle(acu.base.R.string.app_name).setMessage(R.string.calling_try_again).setPositiveButton(R.string.ok, null).show();
            	Message msg = Params.msgHanler.obtainMessage();
            	msg.what = VoipConstant.MSG_CONFERENCE_EXIT;
            	Bundle b = new Bundle();
            	b.putInt("conf_key_exit_code", 1001);
            	b.putSerializable(VoipConstant.KEY_SESSION_CFG, Params.cfgObj);
            	msg.setData(b);
            	Params.msgHanler.sendMessage(msg);
                return;
            }
            session.StartOpr(activity, currentSession, true);
        } catch (Exception e) {
            Log.e("StartConferenceEx", "parse error");
        }
    }	
		
	/**
	 * Records the index and guest flag first so a later restart repeats the same choice. Guests
	 * get a fixed guest identity; logged-in users take credentials from the login dialog.
	 */
	public void StartConference(int RoomID, boolean is_guest)
	{
		if (m_curSelIndexOfJoinList != RoomID)
		{
			m_curSelIndexOfJoinList = RoomID;
		}
		
		if (m_is_guest != is_guest)
		{
			m_is_guest = is_guest;
		}
		
		final SessionProperty currentSession = new SessionProperty();
		currentSession.room = m_Rooms.get(RoomID);
		if (is_guest)
		{
			currentSession.GuestCompany="";
			currentSession.GuestID="guest";
			currentSession.GuestAccount="";
		}
		else
		{	
			currentSession.GuestCompany=m_loginDlg.m_company;
			currentSession.GuestID=m_loginDlg.m_userID;
			currentSession.GuestAccount=m_loginDlg.m_user;
			currentSession.GuestPassword=m_loginDlg.m_password;
				
			// For a logged-in user with no display name, the stored name is loaded, and if it is
			// also empty the login user name becomes the display name and is saved.
			if (m_Params.DisplayName.isEmpty())
			{
				SharedPreferences sp = getSharedPreferences("conference7", 0);
				m_Params.DisplayName = sp.getString("displayname", "");

				// if no display name exists
				if (m_Params.DisplayName.isEmpty() && !m_loginDlg.m_user.isEmpty())
				{  
				// Use login user name as display name
					SaveDisplayName(m_loginDlg.m_user);
				}
			}
		}
		
		// A name still empty here is read from preferences again; a non-empty name is written back
		// on every start. For example, a guest with no stored name joins with an empty display
		// name.
		if (m_Params.DisplayName.isEmpty())
		{
			SharedPreferences sp = getSharedPreferences("conference7", 0);
			m_Params.DisplayName = sp.getString("displayname", "");
		}
		else
		{
			SaveDisplayName(m_Params.DisplayName);
		}
		
		currentSession.GuestDisplayName=m_Params.DisplayName;
		mSession.Start(this, currentSession, true);
	}
	
	/**
	 * Updates the global name and commits it synchronously under "displayname" in the private
	 * "conference7" preferences.
	 */
	public void SaveDisplayName(String name)
	{
		m_Params.DisplayName = name;
		SharedPreferences sp = getSharedPreferences("conference7", 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("displayname", m_Params.DisplayName);
		editor.commit();
	}

	public void LoginOK(int RoomID)
	{
		// Acts only while the dialog is showing, so a message arriving after it was dismissed
		// starts nothing. The error is cleared so the next opening starts clean, and m_bLoginUser
		// decides between a credentialed start and a guest start.
		if (m_loginDlg.isShowing())
		{
			m_loginDlg.dismiss();
			m_loginDlg.ClearError();
			if (m_loginDlg.m_bLoginUser)
			{
				StartConference(RoomID, false);
			}
			else
			{	
				StartConference(RoomID, true);
			}
		}
	}
}
