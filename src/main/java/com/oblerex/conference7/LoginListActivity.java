package com.oblerex.conference7;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lornevo.R;
import com.oblerex.conference7.data.GrobalParams;
import com.oblerex.conference7.data.RoomProperty;
import com.oblerex.conference7.data.SessionProperty;
import com.oblerex.conference7.task.DeleteRoomTask;
import com.oblerex.conference7.task.GetRoomListTask;
import com.oblerex.conference7.util.ConferenceSession;
import com.oblerex.conference7.util.LoginEncryption;
import com.oblerex.conference7.util.Tools;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class LoginListActivity extends Activity {

	//UI controls
	private RelativeLayout m_progressPanel;
	private LinearLayout m_listPanel;
	private TextView m_ErrorCtrl;
	private TextView m_TitleCtrl;
	private ImageButton m_RefreshCtrl;
	private TextView m_ProgressMsgCtrl;
	
	//Search Task variables.
	private GrobalParams 			m_Params = null;
	private String					m_request;
	private GetRoomListTask			m_search;
	private List<RoomProperty>		m_Rooms = new ArrayList<RoomProperty>();
	private DeleteRoomTask			m_deleteroom;
	
	private ConferenceSession mSession = new ConferenceSession();
	
	//Handler to receive messages from child threads.
	Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what == 1) { 			//load complete msg returned from GetRoomListTask class
				OnLoadComplete();
			} else if (msg.what == 4) {		//delete complete msg
				OnDeleteComplete();
			} else if(msg.what == 10) {	// delete room request msg.
				DeleteRoom(msg.arg1);
			}
			return true;
		}
	});
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_list);
		
		//initialize local variables as UI controls and etc.
		m_ErrorCtrl = (TextView)findViewById(R.id.textLoginListError);
		m_TitleCtrl = (TextView)findViewById(R.id.textLoginListTitle);
		m_ProgressMsgCtrl = (TextView)findViewById(R.id.textLoginListLabelLoading);
		m_RefreshCtrl = (ImageButton)findViewById(R.id.imageLoginListRefresh);
		m_progressPanel = (RelativeLayout)findViewById(R.id.layoutLoginListProgressPanel);
		m_listPanel = (LinearLayout)findViewById(R.id.layoutLoginListContentPanel);
		
		
		//initialize class variables.
		m_Params = GrobalParams.GetInstance();
		//hide refresh button while loading
		m_RefreshCtrl.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		String title = m_Params.User + getString(R.string.whose_room_list);
		m_TitleCtrl.setText(title);
		
		//set the search parameters.
		Hashtable<String, String> args = new Hashtable<String, String>();
		
		//set function
		args.put("functionid", "get_content_list");
		
		//set module type
		args.put("moduletype", "acuconference");

		//set start position of the query.
		args.put("startpos", "0");
		
		//set the number of records to fetch.
		args.put("recordcount", "0");
		
		//set list type.
		args.put("conflisttype", "1");
		
		//set looking up userid
		args.put("userid", m_Params.UserID);
		
		// The request is built on every resume from the current UserID and is reused by the
		// Refresh button.
		m_request = Tools.paramsToString(args);
		
		RefreshList();
	
	}

	@Override
	public void onBackPressed() {
		
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    	dialog.dismiss();
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		            //Yes button clicked
		        	//save the password as empty... so user should input account info.
		        	SharedPreferences prefs = getSharedPreferences("conference7", MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("password", "");
					editor.commit();
					
					//clear the login state for logout action.
					GrobalParams params = GrobalParams.GetInstance();
					params.Password = "";
					params.bLogined = false;
					params.bNeedReload = true;
					//close list activity.
					
					finish();
		            break;
		        }
		    }
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(acu.base.R.string.app_name).setMessage(R.string.login_list_logout)
		   .setNegativeButton(R.string.cancel, dialogClickListener)
		    .setPositiveButton(R.string.ok, dialogClickListener).show();
		
	}
	
	public void ShowProgress()
	{
		//show progress panel and hide main panel.
		m_progressPanel.setVisibility(View.VISIBLE);
		m_listPanel.setVisibility(View.GONE);
		
		// Refresh stays hidden while a task runs, so the button cannot start a second load;
		// HideProgress shows it again.
		m_RefreshCtrl.setVisibility(View.INVISIBLE);		
	}
	
	public void HideProgress()
	{
		m_progressPanel.setVisibility(View.GONE);
		m_listPanel.setVisibility(View.VISIBLE);
		
		m_RefreshCtrl.setVisibility(View.VISIBLE);
		
		// The title is rebuilt here as well as in onResume, so a changed User is shown once
		// loading ends.
		String title = m_Params.User + getString(R.string.whose_room_list);
		m_TitleCtrl.setText(title);
	}
	
	/**
	 * This function will be called when complete loading rooms for Room list.
	 */
	public void OnLoadComplete()
	{
		HideProgress();
		if(m_search.GetResult())
		{
			//hide error panel and reset text string.
			m_ErrorCtrl.setVisibility(View.GONE);
			m_ErrorCtrl.setText("");
			
			//build the list... with m_Rooms
			m_Rooms = m_search.m_Rooms;
			BuildList();
		}
		else
		{
			//show error message
			m_ErrorCtrl.setTextColor(-5242880);
			m_ErrorCtrl.setVisibility(View.VISIBLE);
			m_ErrorCtrl.setText(m_search.GetError());
		}	
	}
	

	public void BuildList()
	{
		// A new adapter is built on every load over the same m_Rooms list that DeleteRoom and
		// StartConference index by position.
		RoomAdapter roomList = new RoomAdapter(getApplicationContext(), m_Rooms);
		roomList.SetHandler(handler); //add handler in order to do action such as delete room...
		roomList.setLoginMode(true);
		
		ListView listview = (ListView)findViewById(R.id.listLoginList);
		
		if(listview.getCount() > 0)
			listview.removeAllViewsInLayout();
		
		listview.setAdapter(roomList);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {           
		        StartConference(position);
		    }
		});
		roomList.notifyDataSetChanged();
	}
	
	/**
	 * This function will be called when user click the Refresh button.
	 */
	public void OnRefresh(View v)
	{
		RefreshList();
	}
	
	/**
	 * This function will perform process for room list loading.
	 */
	public void RefreshList()
	{
		//show loading message which means we are currently loading.
		m_ProgressMsgCtrl.setText(getString(R.string.loading));
		
		//start GetRoomListTask to get conference list from the server.
		m_search = new GetRoomListTask();
		m_search.SetHandler(handler); //OnLoadComplete will be called when complete task	
		m_search.SetContext(getApplicationContext());
		m_search.execute(m_Params.Server,m_request);
		
		//show progress meter.
		ShowProgress();
	}
	
	/**
	 * This function will perform room delete action.
	 */
	public void DeleteRoom(int position)
	{
		GrobalParams params = GrobalParams.GetInstance();
		// Hashtable throws NullPointerException on a null value. UserID, SessionType and both
		// encrypted values must therefore be non-null here.
		Hashtable<String, String> args = new Hashtable<String, String>();
		
		// The position must index m_Rooms as it stood when the list was built. A stale or
		// out-of-range value makes get throw IndexOutOfBoundsException.
		RoomProperty room = m_Rooms.get(position);
		
		//set function
		args.put("functionid", "delete_content");
		args.put("userid", params.UserID);
		args.put("password", LoginEncryption.LoginEncrypt(params.Password));
		args.put("modulename", LoginEncryption.LoginEncrypt(room.SessionID));
		args.put("moduletype", room.SessionType);
		
		String request = Tools.paramsToString(args);
		
		//start DeleteRoomTask to delete the room on the server.
		m_deleteroom = new DeleteRoomTask();
		m_deleteroom.SetHandler(handler); //OnDeleteComplete will be called when complete task	
		m_deleteroom.SetContext(getApplicationContext());
		// The title is kept on the task so the toast can still name the room after RefreshList
		// replaces m_Rooms.
		m_deleteroom.m_title = room.Title;
		m_deleteroom.execute(params.Server,request);
		
		//show loading message which means we are currently deleting.
		String msg = getString(R.string.room_deleting) + room.Title ;
		m_ProgressMsgCtrl.setText(msg);
		
		//show progress meter.
		ShowProgress();
	}
	
	public void OnDeleteComplete() //called for deleting room from the list.
	{
		if(m_deleteroom.GetResult()) //delete... successful.
		{
			//show toast notifying that room is deleted successfully.
			String msg = getString(R.string.room_deleted1)+" ";
			msg += m_deleteroom.m_title + " ";
			msg += getString(R.string.room_deleted2);
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
			
			//refresh the list of conferences after delete operation.
			RefreshList();
		}
		else //delete... failed
		{
			//hide progress panel.
			HideProgress();
			
			//show error message
			m_ErrorCtrl.setTextColor(-5242880);
			m_ErrorCtrl.setVisibility(View.VISIBLE);
			m_ErrorCtrl.setText(m_deleteroom.GetError());
		}	
	}
	
	/**
	 * This function will be called when user clicked on conference item.
	 * @param idx: index of the conference clicked.
	 */
	public void StartConference(int idx)
	{
		SessionProperty prop = new SessionProperty();
		prop.room = m_Rooms.get(idx);
		
		GrobalParams	params = GrobalParams.GetInstance();
		
		//set guest account info.
		prop.GuestCompany = params.Company;
		prop.GuestAccount = params.User;
		prop.GuestID = params.UserID;
		
		// An empty display name falls back to the account name and is persisted. GuestDisplayName
		// is read afterwards, so it gets that fallback.
		if(params.DisplayName.isEmpty())
			SaveDisplayName(params.User);
				
		prop.GuestDisplayName = params.DisplayName;
		
		mSession.Start(this, prop, false);
	}
	
	public void SaveDisplayName(String displayName)
	{
		GrobalParams params = GrobalParams.GetInstance();
		params.DisplayName = displayName;

		SharedPreferences prefs = getSharedPreferences("conference7", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("displayname", m_Params.DisplayName);
		editor.commit();
	}
}
