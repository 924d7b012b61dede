/*
 * Lets a guest look up a user's rooms by company and user name, then join one after that room's
 * access checks. OnSearch builds a request string, and RefreshList sends it through a
 * GetRoomListTask. That task posts message 1, and OnSearchComplete then shows the rooms or the
 * error. OnRoomSelected may ask for an access code, check group membership or run an LMS login
 * (message 0). After that, StartConference hands a SessionProperty to ConferenceSession. Three
 * panels share the screen; the Show methods switch between them and m_bListView records whether
 * the list is up.
 */
package com.oblerex.conference7;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lornevo.R;
import com.oblerex.conference7.data.GrobalParams;
import com.oblerex.conference7.data.RoomProperty;
import com.oblerex.conference7.data.SessionProperty;
import com.oblerex.conference7.task.GetRoomListTask;
import com.oblerex.conference7.task.LoginLMSTask;
import com.oblerex.conference7.util.ConferenceSession;
import com.oblerex.conference7.util.LoginEncryption;
import com.oblerex.conference7.util.Tools;

import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.List;

public class LoginJoinActivity extends Activity {

	private GrobalParams 	m_Params = null;
	
	private GetRoomListTask m_search = null;
	private LoginLMSTask m_loginLMS = null;
	private TextView 	m_ErrorCtrl;
	private EditText	m_CompanyEditCtrl;
	private EditText	m_UserEditCtrl;

	private LinearLayout m_searchPanel;
	private RelativeLayout m_progressPanel;
	private LinearLayout m_listPanel;
	private ImageButton	m_BackCtrl;
	private ImageButton	m_RefreshCtrl;
	private TextView	m_TitleCtrl;
	private TextView	m_CompanyLabelCtrl;
	private TableRow 	m_CompanyRowCtrl;
	
	/**
	 * Rooms from the last successful search. List positions and LoginLMSTask's m_RoomIndex index
	 * into this list.
	 */
	private List<RoomProperty> m_Rooms = null;
	private ProgressDialog 	m_busyDlg;
	/**
	 * True while the list panel is shown; onResume then re-runs the last request.
	 */
	private boolean 	m_bListView = false;

	private final Context 	m_context = this;
	/**
	 * Encoded query from the last search that passed validation. RefreshList and the refresh
	 * button reuse it.
	 */
	private String 		m_request;
	
	private ConferenceSession mSession = new ConferenceSession();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_join);
		
		// add touch listener to close soft keyboard
		View mainLayout = findViewById(android.R.id.content);		
		// Returns false so hiding the keyboard does not consume the touch event.
		mainLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Tools.hideSoftKeyboard(v);
				
				return false;
			}
		});
		
		m_ErrorCtrl = (TextView)findViewById(R.id.textLoginJoinError);
		m_CompanyEditCtrl = (EditText)findViewById(R.id.editLoginJoinCompany);
		m_UserEditCtrl = (EditText)findViewById(R.id.editLoginJoinUser);
		m_BackCtrl = (ImageButton)findViewById(R.id.imageLoginJoinBack);
		m_RefreshCtrl = (ImageButton)findViewById(R.id.imageLoginJoinRefresh);
		m_TitleCtrl = (TextView)findViewById(R.id.textLoginJoinTitle);
		m_CompanyLabelCtrl = (TextView)findViewById(R.id.textLoginJoinLabelCompany);
		m_CompanyRowCtrl = (TableRow)findViewById(R.id.tableRow1);
		
		m_searchPanel = (LinearLayout)findViewById(R.id.listLoginJoinSearchPanel);
		m_progressPanel = (RelativeLayout)findViewById(R.id.layoutLoginJoinListProgressPanel);
		m_listPanel = (LinearLayout)findViewById(R.id.listLoginJoinListPanel);
		
		// assign value to view
		m_Params = GrobalParams.GetInstance();
		m_CompanyEditCtrl.setText(m_Params.Company);
		// Matches the checks in OnSearch: type 1 relabels the company field, and types 2 and 3
		// hide its row.
		if (m_Params.Type == 1) {
			m_CompanyLabelCtrl.setText(R.string.label_school);
		} else if (m_Params.Type == 2 || m_Params.Type == 3) {
			m_CompanyRowCtrl.setVisibility(View.GONE);
		}
		
		ShowSearch();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refills the company after a logout elsewhere has set bNeedReload.
		if (m_Params.bNeedReload) {
			m_CompanyEditCtrl.setText(m_Params.Company);
		}
		// Returning to a shown list fetches it again, which first switches to the progress panel.
		if (m_bListView) {
			RefreshList();
		}
	}
	
	public void ShowSearch()
	{
		m_searchPanel.setVisibility(View.VISIBLE);
		m_progressPanel.setVisibility(View.GONE);
		m_listPanel.setVisibility(View.GONE);
		m_TitleCtrl.setText(getString(R.string.login_join_title));
		m_BackCtrl.setVisibility(View.INVISIBLE);
		m_RefreshCtrl.setVisibility(View.INVISIBLE);
		m_bListView = false;
	}
	
	public void ShowProgress()
	{
		m_searchPanel.setVisibility(View.GONE);
		m_progressPanel.setVisibility(View.VISIBLE);
		m_listPanel.setVisibility(View.GONE);
		m_TitleCtrl.setText("");
		m_BackCtrl.setVisibility(View.INVISIBLE);
		m_RefreshCtrl.setVisibility(View.INVISIBLE);
	}

	public void ShowList()
	{
		m_searchPanel.setVisibility(View.GONE);
		m_progressPanel.setVisibility(View.GONE);
		m_listPanel.setVisibility(View.VISIBLE);
		
		// Uses the user field as it is now, untrimmed, which may differ from the value sent in the
		// request.
		String title = m_UserEditCtrl.getText().toString() + getString(R.string.whose_room_list);
		m_TitleCtrl.setText(title);
		m_BackCtrl.setVisibility(View.VISIBLE);
		m_RefreshCtrl.setVisibility(View.VISIBLE);
		m_bListView = true;
	}
	
	/**
	 * Company is required only for types 0 and 1, and only then sent as groupid; the user name is
	 * always required. Types outside 0 to 3 fall back to the type 0 login string. Values go
	 * through the single-argument URLEncoder.encode, which uses the platform default charset.
	 */
	public void OnSearch(View v)
	{
		InputMethodManager imm = (InputMethodManager) getSystemService("input_method");     	        
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        
		m_ErrorCtrl.setTextColor(0xFFB00000);
		String company = m_CompanyEditCtrl.getText().toString().trim();
		String user = m_UserEditCtrl.getText().toString().trim();
		
		if ((m_Params.Type == 0 || m_Params.Type == 1) && company.isEmpty())
		{
			m_ErrorCtrl.setVisibility(View.VISIBLE);
			if (m_Params.Type == 0)
				m_ErrorCtrl.setText(getString(R.string.validate_company));
			else
				m_ErrorCtrl.setText(getString(R.string.validate_school));
		}
		else if (user.isEmpty())
		{
			m_ErrorCtrl.setVisibility(View.VISIBLE);
			m_ErrorCtrl.setText(getString(R.string.validate_user));
		}
		else
		{
			String type= "acumanager";
			switch (m_Params.Type) {
			case 0:
				type = "acumanager";
				break;
			case 1:
				type = "asknlearn";
				break;
			case 2:
				type = "blackboard";
				break;
			case 3:
				type = "moodle";
				break;
			default:
				type = "acumanager";
				break;
			}
			
			// request server get room list
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("functionid", "get_content_list");
			params.put("moduletype", "acuconference");
			
			// for paging room list
			params.put("startpos", "0");
			params.put("recordcount", "0");

	        params.put("conflisttype", "1");
	        
	        if (m_Params.Type == 0 || m_Params.Type == 1)
	        	params.put("groupid", URLEncoder.encode(company));
	        params.put("username", URLEncoder.encode(user));
	        params.put("logintype", type);

	        // Stored rather than sent directly so RefreshList can repeat the same query.
	        m_request = Tools.paramsToString(params);
			
			RefreshList();
		}
	}
	
	// call by search task
	public void OnSearchComplete()
	{
		// On success the list panel is shown before BuildList fills it. On failure the screen
		// returns to the search panel with the task's error.
		if (m_search.GetResult())
		{
			m_ErrorCtrl.setVisibility(View.INVISIBLE);
			m_ErrorCtrl.setText("");
			ShowList();
			m_Rooms = m_search.m_Rooms;
			BuildList();
		}
		else
		{
			m_ErrorCtrl.setTextColor(0xFFB00000);
			m_ErrorCtrl.setVisibility(View.VISIBLE);
			m_ErrorCtrl.setText(m_search.GetError());
			ShowSearch();
		}
	}

	/**
	 * Builds a new adapter over m_Rooms after every search and replaces the click listener, so a
	 * clicked position indexes the current m_Rooms.
	 */
	public void BuildList()
	{
		RoomAdapter	roomPlusAdapter = new RoomAdapter(this.getApplicationContext(), m_Rooms);
        	
		roomPlusAdapter.setLoginMode(false);
		
		ListView lv = (ListView)findViewById(R.id.listLoginJoin);
		if (lv.getCount() > 0)
			lv.removeAllViewsInLayout();
       	lv.setAdapter(roomPlusAdapter);
       	
       	lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
       		public void onItemClick(
       				AdapterView<?> parent, View view, int position, long id) {
       			OnRoomSelected(position);
       		}
       		
       	});
       	roomPlusAdapter.notifyDataSetChanged();
	}
	
	public void OnRefresh(View v)
	{
		RefreshList();
	}
	
	/**
	 * Starts a fresh GetRoomListTask with the stored m_request. The progress panel stays until
	 * message 1 arrives.
	 */
	public void RefreshList()
	{
		m_search = new GetRoomListTask();
		m_search.SetHandler(handler);
		m_search.SetContext(getApplicationContext());
		
		m_search.execute(m_Params.Server,m_request);		

		ShowProgress();
	}
	
	public void OnBack(View v)
	{
		ShowSearch();
	}
	
	/**
	 * Checks run in order. StartMode "1" with Active "0" only shows a notice. Otherwise AuthType
	 * "1" asks for an access code, "2" needs the global company in room.Groups, "3" runs an LMS
	 * login, and anything else starts at once. Comparisons ignore case, so an access code "abc"
	 * matches "ABC".
	 */
	public void OnRoomSelected(final int idx)
	{
		final RoomProperty room = m_Rooms.get(idx);
		if (room.StartMode.compareToIgnoreCase("1") == 0 && room.Active.compareToIgnoreCase("0") == 0 )
		{
			// show info dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(this.getString(R.string.host_start_only));
			builder.setTitle(this.getString(R.string.info));
			builder.setIcon(R.drawable.ic_launcher);
			builder.setPositiveButton(this.getString(R.string.ok),
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.dismiss();
	                    }
	                });
			builder.create().show();
		}
		else if (room.AuthType.compareToIgnoreCase("1") == 0)
		{
			// show access code dialog
			final Dialog dlg = new Dialog(this);
	        dlg.setContentView(R.layout.dlg_accesscode);
	        dlg.setTitle(getString(R.string.accesscode_title));
	        
	        final TextView	text_error = (TextView)dlg.findViewById(R.id.textAccessCodeDlgError);
			final EditText acc = (EditText)dlg.findViewById(R.id.editAccessCodeDlg);
			Button btnOk = (Button)dlg.findViewById(R.id.btnAccessCodeDlgok);
			Button btnCancel = (Button)dlg.findViewById(R.id.btnAccessCodeDlgcancel);
			text_error.setText("");
			text_error.setVisibility(View.VISIBLE);
			btnOk.setVisibility(View.VISIBLE);
			btnCancel.setVisibility(View.VISIBLE);
			
	        btnOk.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	InputMethodManager imm = (InputMethodManager)m_context.getSystemService("input_method");     	        
	    	        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	            	String s = acc.getText().toString();
	            	
	            	if (room.AccessCode.compareToIgnoreCase(s) == 0)
	            	{
	            		dlg.dismiss();
	            		// indexOf finds the first entry equal to room, rather than reusing idx.
	            		int m_RoomID = m_Rooms.indexOf(room);
	            		
	            		StartConference(m_RoomID);
	            	}
	            	else
	            	{
	            		text_error.setText(m_context.getString(R.string.wrong_accesscode));
	            	}
	            }
	        });
			
			btnCancel.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	dlg.dismiss();
	            }
	        });
	        dlg.show();
		}
		else if (room.AuthType.compareToIgnoreCase("2") == 0)
		{
			// Membership uses the saved global company, not the company typed in the search field.
			String company = GrobalParams.GetInstance().Company;
			List<String> rl = room.Groups;
			boolean bInGroup = false;
			
			for (int i = 0; i < rl.size(); i++)
			{
				String s = rl.get(i);
				if (s.compareToIgnoreCase(company) == 0)
				{
					bInGroup = true;
					break;
				}
			}
			
			if (bInGroup)
				StartConference(idx);
			else
			{
				// show info dialog
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(this.getString(R.string.not_in_groups));
				builder.setTitle(this.getString(R.string.info));
				builder.setIcon(R.drawable.ic_launcher);
				builder.setPositiveButton(this.getString(R.string.ok),
		                new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int which) {
		                        dialog.dismiss();
		                    }
		                });
				builder.create().show();
			}
		}
		else if (room.AuthType.compareToIgnoreCase("3") == 0) {
			// m_RoomIndex carries idx through the task so OnLoginComplete can start the same room.
			m_loginLMS = new LoginLMSTask();
			m_loginLMS.SetHandler(handler);
			m_loginLMS.SetContext(getApplicationContext());
			m_loginLMS.m_RoomIndex = idx;
			
			GrobalParams params = GrobalParams.GetInstance();
			
			// encrypt password
			String pwd = LoginEncryption.LoginEncrypt(params.Password);
			
			BeginBusy();
			// Argument order: server, host ID, user, encrypted password, session ID.
			m_loginLMS.execute(params.Server, room.HostID, params.User, pwd, room.SessionID);
		}
		else
		{
			StartConference(idx);
		}
	}
	
	/**
	 * A failed LMS login leaves the screen unchanged; the handler has already closed the busy
	 * dialog.
	 */
	public void OnLoginComplete() {
		if (m_loginLMS.GetResult()) {
			StartConference(m_loginLMS.m_RoomIndex);
		}
	}
	
	public void BeginBusy() {
		String	msg;
		msg = getString(R.string.login_in_progress);
		
		// Indeterminate and not cancelable, so it stays until EndBusy runs on message 0.
		m_busyDlg = ProgressDialog.show(this, getString(R.string.connect_server),msg,true, false);
	}
	
	public void EndBusy() {
		// hide busy bar
		m_busyDlg.dismiss();
	}
	
	/**
	 * If no display name is saved, the account name is stored as the display name and persisted
	 * before it is copied into the session.
	 */
	public void StartConference(int roomIndex) {
		SessionProperty property = new SessionProperty();
		property.room = m_Rooms.get(roomIndex);
		
		GrobalParams params = GrobalParams.GetInstance();
		property.GuestCompany = params.Company;
		property.GuestAccount = params.User;
		property.GuestID = params.UserID;
		
		if (params.DisplayName.isEmpty()) {
			SaveDisplayName(params.User);
		}
		property.GuestDisplayName = params.DisplayName;
		
		mSession.Start(this, property, true);
	}
	
	public void SaveDisplayName(String dName) {
		GrobalParams params = GrobalParams.GetInstance();
		params.DisplayName = dName;
		
		SharedPreferences settings = getSharedPreferences("conference7", 0);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putString("displayname", m_Params.DisplayName);
	    editor.commit();
	}
	
	/**
	 * Message 1 ends a room search and message 0 ends an LMS login; every message is reported as
	 * handled.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message message) {
			if (message.what == 1) {
				OnSearchComplete();
			} else if (message.what == 0) {
				EndBusy();

				// If use custom LMS, we should check login result
				OnLoginComplete();
			}
			return true;
		}
	});
}
