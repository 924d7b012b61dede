/*
 * Builds and submits a form that creates a conference room on the server, then either starts that
 * room's session or opens the tab screen. onResume runs a user-config task whose completion fills
 * the form from the user's limits, groups and LMS courses, and shows the form in place of the
 * progress panel. Picking a course whose folder list is empty runs a folder task under a busy
 * dialog, and the fetched list is stored on that course. OnOK checks the input, builds the request
 * parameters and runs a create-room task. All three tasks report back through the one shared
 * handler, and the message code picks the completion method.
 */
package com.oblerex.conference7;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lornevo.R;
import com.oblerex.conference7.data.GrobalParams;
import com.oblerex.conference7.data.LMSCourse;
import com.oblerex.conference7.data.LMSFolder;
import com.oblerex.conference7.data.RoomProperty;
import com.oblerex.conference7.data.SessionProperty;
import com.oblerex.conference7.data.UserProperty;
import com.oblerex.conference7.task.CreateRoomTask;
import com.oblerex.conference7.task.GetCourseFolderTask;
import com.oblerex.conference7.task.GetUserConfConfigTask;
import com.oblerex.conference7.util.ConferenceSession;
import com.oblerex.conference7.util.PasswordEncryption;
import com.oblerex.conference7.util.Tools;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * The LMS branches depend on GrobalParams.Type: 2 and 3 show the course and folder rows and send
 * course data, while 0 and 1 show the group option instead.
 */
public class LoginNewActivity extends Activity {

	// dialogs
	private final int ACCESSCODE_DIALOG  = 1;
	/**
	 * Dialog ids passed to showDialog; onCreateDialog switches on them to build each dialog.
	 */
	private final int GROUP_CHOICE_DIALOG  = 2;

	// instance part
	private LinearLayout m_contentPanel;
	private RelativeLayout	m_progressPanel;
	private TextView m_ErrorCtrl;
	private TextView m_LMSCtrl;
	private EditText m_TitleEditCtrl;
	private EditText m_EmailEditCtrl;
	private EditText m_MaxParticipantEditCtrl;
	private EditText m_MaxSpeakerEditCtrl;
	private EditText m_DescriptionEditCtrl;
	private Spinner m_ConfModeSpinnerCtrl;
	private Spinner m_StartModeSpinnerCtrl;
	private Spinner m_QualitySpinnerCtrl;
	private ToggleButton m_RecordingToggleCtrl;
	private ToggleButton m_AutoAcceptToggleCtrl;
	private RadioButton m_EveryoneRadioCtrl;
	private RadioButton m_AccessCodeRadioCtrl;
	private RadioButton m_GroupRadioCtrl;
	private RadioButton m_CourseRadioCtrl;
	private TextView m_SecurityCtrl;
	
	private TableLayout m_NewTableCtrl;
	private ImageButton m_OKButton;

	private ProgressDialog m_busyDlg;
	
	/**
	 * Parallel to m_Groups: entry i says whether group i is checked. Both arrays are sized in
	 * OnLoadComplete, and the group dialog edits this one in place.
	 */
	private boolean[] m_bSelectedGroups;
	private String[] m_Groups;

	/**
	 * Kept after it finishes so onResume can skip reloading once a load has succeeded, and
	 * OnLoadComplete reads its results.
	 */
	private GetUserConfConfigTask m_getUser = null;
	/**
	 * Replaced each time a course without folders is selected; OnGetFolderComplete reads the
	 * latest one, including the course index it was given.
	 */
	private GetCourseFolderTask m_getFolder = null;
	private ConferenceSession mSession;
	
	private CreateRoomTask m_createRoom;

	private UserProperty m_User = null;
	private GrobalParams m_Params = null;
	/**
	 * Starts empty and is replaced by the task's course list in OnLoadComplete. Each course's
	 * Folders list is filled in later by OnGetFolderComplete.
	 */
	private List<LMSCourse> m_Courses = new ArrayList<LMSCourse>(); 

	private Spinner m_CourseSpinnerCtrl;
	private Spinner m_FolderSpinnerCtrl;
	/**
	 * Starts at 0, so the spinner's initial selection of course 0 is ignored by the listener;
	 * course 0's folders are loaded in OnLoadComplete instead.
	 */
	private int	 m_SelectedCourseIndex = 0;
	
	private TableRow m_LMSSpaceRowCtrl;
	private TableRow m_LMSTitleRowCtrl;
	private TableRow m_LMSCourseRowCtrl;
	private TableRow m_LMSFolderRowCtrl;
	
	/**
	 * Runs on the main thread, so completion methods can touch views. Code 55 also closes the busy
	 * dialog that BeginBusy opened before the folder task started.
	 */
	Handler handler = new Handler( new Handler.Callback () {
		public boolean handleMessage(Message msg){
			if(msg.what == 2 )
			{
				OnLoadComplete();
			}
			else if(msg.what == 3 )
			{
				OnCreateComplete();
			}
			else if(msg.what == 55 )
			{
				EndBusy();
				OnGetFolderComplete();
			}			
			return true; 
		} 
	}); 
	
	public LoginNewActivity() {
		mSession = new ConferenceSession();
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_new);

		// hide keyboard when finger touch the screen.
		ScrollView sv = (ScrollView)findViewById(R.id.scrollLoginNewView);
		// Returning false leaves the touch unconsumed, so the ScrollView still scrolls after the
		// keyboard is hidden.
		sv.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Tools.hideSoftKeyboard(v);
				return false;
			}
		});
		
		m_progressPanel = (RelativeLayout)findViewById(R.id.layoutLoginNewProgressPanel);
		m_contentPanel = (LinearLayout)findViewById(R.id.layoutLoginNewContentPanel);

		// The form stays hidden behind the progress panel until OnLoadComplete swaps them.
		m_progressPanel.setVisibility(View.VISIBLE);
		m_contentPanel.setVisibility(View.GONE);

		m_ErrorCtrl = (TextView)findViewById(R.id.textLoginNewLabelError);
		m_TitleEditCtrl = (EditText)findViewById(R.id.editLoginNewTitle);
		m_EmailEditCtrl = (EditText)findViewById(R.id.editLoginNewEmail);
		m_MaxParticipantEditCtrl = (EditText)findViewById(R.id.editLoginNewMaxP);
		m_MaxSpeakerEditCtrl = (EditText)findViewById(R.id.editLoginNewMaxS);
		m_ConfModeSpinnerCtrl = (Spinner)findViewById(R.id.SpinnerLoginNewConfMode);
		m_StartModeSpinnerCtrl = (Spinner)findViewById(R.id.spinnerLoginNewStartMode);
		m_QualitySpinnerCtrl = (Spinner)findViewById(R.id.spinnerLoginNewQuality);
		m_RecordingToggleCtrl = (ToggleButton)findViewById(R.id.toggleLoginNewRecording);
		m_AutoAcceptToggleCtrl = (ToggleButton)findViewById(R.id.toggleLoginNewAutoAccept);
		m_DescriptionEditCtrl = (EditText)findViewById(R.id.editLoginNewDescription);
		m_EveryoneRadioCtrl = (RadioButton)findViewById(R.id.radioLoginNewEveryone);
		m_AccessCodeRadioCtrl = (RadioButton)findViewById(R.id.radioLoginNewAccessCode);
		m_GroupRadioCtrl = (RadioButton)findViewById(R.id.radioLoginNewGroup);
		m_CourseRadioCtrl = (RadioButton)findViewById(R.id.radioLoginNewCourse);
		m_SecurityCtrl = (TextView)findViewById(R.id.textLoginNewSecurity);
		
		m_CourseSpinnerCtrl = (Spinner)findViewById(R.id.spinnerLoginNewCourse);
		m_FolderSpinnerCtrl = (Spinner)findViewById(R.id.spinnerLoginNewFolder);
		m_LMSCtrl = (TextView)findViewById(R.id.textLoginNewLabelLMS);

		m_LMSSpaceRowCtrl = (TableRow)findViewById(R.id.tableRowSpace1);
		m_LMSTitleRowCtrl = (TableRow)findViewById(R.id.tableRowLSMTitle);
		m_LMSCourseRowCtrl = (TableRow)findViewById(R.id.tableRowCourse);
		m_LMSFolderRowCtrl = (TableRow)findViewById(R.id.tableRowFolder);

		m_NewTableCtrl = (TableLayout)findViewById(R.id.tableNew);
		m_OKButton = (ImageButton)findViewById(R.id.imageLoginNewSubmit);

		m_Params = GrobalParams.GetInstance();
		// Only types 2 and 3 get a label; other types leave the LMS label text as laid out.
		if(m_Params.Type == 2)
			m_LMSCtrl.setText("BlackBoard");
		else if(m_Params.Type == 3)
			m_LMSCtrl.setText("Moodle");
		    
		// LMS servers have no groups; other servers have no LMS course/folder rows
		if (m_Params.Type != 0 && m_Params.Type != 1)
		{
			m_GroupRadioCtrl.setVisibility(View.GONE);
		}
		else
		{
			m_LMSSpaceRowCtrl.setVisibility(View.GONE);		
			m_LMSTitleRowCtrl.setVisibility(View.GONE);		
			m_LMSCourseRowCtrl.setVisibility(View.GONE);		
			m_LMSFolderRowCtrl.setVisibility(View.GONE);		
			m_CourseRadioCtrl.setVisibility(View.GONE);
		}
		
		// Fills the folder spinner for the chosen course, fetching its folders first if none are
		// stored yet.
		m_CourseSpinnerCtrl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if(m_SelectedCourseIndex == position)
					return;
				
				if(m_Courses.size() < position) 
					return;
				
				m_SelectedCourseIndex = position;
				
				List<LMSFolder> tmpFolders = new ArrayList<LMSFolder>();
				tmpFolders = m_Courses.get(position).Folders;
				
				// Position 0 is a blank entry, so folder i appears at position i + 1. OnOK relies
				// on this offset. Type 2 preselects the first real folder.
				if(tmpFolders.size() > 0)
				{
					ArrayAdapter<String> adapterTmp = new ArrayAdapter<String>(LoginNewActivity.this, android.R.layout.simple_spinner_item);
					adapterTmp.add("");
					for(int i = 0; i < tmpFolders.size(); i++)
					{
						adapterTmp.add(tmpFolders.get(i).Name);
					}
					adapterTmp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					m_FolderSpinnerCtrl.setAdapter(adapterTmp);
					if(m_Params.Type == 2)
						m_FolderSpinnerCtrl.setSelection(1);
					else
						m_FolderSpinnerCtrl.setSelection(0);
				}
				else
				{
					// folders not loaded yet for this course
					m_getFolder = new GetCourseFolderTask();
					m_getFolder.SetHandler(handler);
					m_getFolder.SetContext(getApplicationContext());
					m_getFolder.m_CourseSectionFormat = m_Courses.get(position).SectionFormat;
					m_getFolder.m_CourseStartDate = m_Courses.get(position).StartDate;
					// The index goes with the task so its result is stored on the course that
					// asked for it, even if the selection changes before the result comes back.
					m_getFolder.m_CourseIndex = position;
					BeginBusy();
					m_getFolder.execute(m_Params.GetCourseFolderListURL,  m_Courses.get(position).CourseId);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Dismissing a dialog that is still showing keeps the window from outliving the activity
		// when it is destroyed during a folder fetch.
		if(m_busyDlg != null && m_busyDlg.isShowing())
			m_busyDlg.dismiss();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		boolean bReload;

		// get user informations
		bReload = true;
		// Reloads on the first resume and after any failed load, but not after a successful one,
		// so returning to this screen keeps what the user typed.
		if(m_getUser != null) {
			if(m_getUser.GetResult() == true) {
				bReload = false;
			}
		}

		if(bReload) {
			m_getUser = new GetUserConfConfigTask();
			m_getUser.SetHandler(handler);
			m_getUser.SetContext(getApplicationContext());
			m_getUser.execute(m_Params.Server,  m_Params.UserID);
		}
		m_ErrorCtrl.setText("");
	}
	public void OnLoadComplete()
	{
		
		// On failure the content panel is shown only to display the error: the form table is
		// hidden and the OK button is made invisible, so nothing can be submitted.
		if( m_getUser.GetResult() == false )
		{
			m_ErrorCtrl.setTextColor(-5242880);
			m_ErrorCtrl.setVisibility(View.VISIBLE);
			m_ErrorCtrl.setText(m_getUser.GetError());
			m_progressPanel.setVisibility(View.GONE);
			m_contentPanel.setVisibility(View.VISIBLE);
			m_NewTableCtrl.setVisibility(View.GONE);
			// INVISIBLE rather than GONE keeps the button's space in the layout.
			m_OKButton.setVisibility(View.INVISIBLE);
			return;
		}

		m_ErrorCtrl.setVisibility(View.INVISIBLE);
		m_ErrorCtrl.setText("");
		m_progressPanel.setVisibility(View.GONE);
		m_contentPanel.setVisibility(View.VISIBLE);
		m_NewTableCtrl.setVisibility(View.VISIBLE);
		m_OKButton.setVisibility(View.VISIBLE);
		
		m_User = m_getUser.m_user;
		m_Courses = m_getUser.m_Courses;
		
		// Groups whose name matches the login company, ignoring case, start checked. For example,
		// with company "Sales" and groups ["sales", "hr"], only the first is preselected.
		m_Groups = new String[m_User.Groups.size()];
		m_bSelectedGroups = new boolean[m_User.Groups.size()];
		
		for(int i=0; i<m_User.Groups.size(); i++) {
			m_Groups[i] = m_User.Groups.get(i);
			m_bSelectedGroups[i] = m_Groups[i].equalsIgnoreCase(m_Params.Company);
		}
		
		// The default title is "Room_" followed by the two-digit year, month and day, for example
		// "Room_" plus six digits.
		String title = "Room_";
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
		title += sdf.format(new Date());
		m_TitleEditCtrl.setText(title);
		m_MaxParticipantEditCtrl.setText(m_User.MaxParticipant);
		m_MaxSpeakerEditCtrl.setText(m_User.MaxSpeaker);

		// Start Mode
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		adapter.add(getString(R.string.login_new_startmode_host));
		// The "any" start mode is offered only when the user's StartMode is "0"; otherwise the
		// spinner holds just the host option.
		if(m_User.StartMode.equals("0"))
		{
			adapter.add(getString(R.string.login_new_startmode_any));
		}
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_StartModeSpinnerCtrl.setAdapter(adapter);

		// quality.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		// Adds one entry per level from 0 up to maxQuality, capped at five entries. For example,
		// ConfQuality "3" gives four entries.
		int maxQuality = Integer.valueOf(m_User.ConfQuality);
		if (maxQuality >= 0)
			adapter.add(getString(R.string.login_new_quality_640));
		if (maxQuality >= 1)
			adapter.add(getString(R.string.login_new_quality_800));
		if (maxQuality >= 2)
			adapter.add(getString(R.string.login_new_quality_960));
		if (maxQuality >= 3)
			adapter.add(getString(R.string.login_new_quality_1280));
		if (maxQuality >= 4)
			adapter.add(getString(R.string.login_new_quality_1920));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_QualitySpinnerCtrl.setAdapter(adapter);
		// Selects the second entry when it exists and otherwise the single entry. For example,
		// maxQuality 3 selects position 1 and maxQuality 0 selects position 0.
		int defquality = (maxQuality>=1)?1:maxQuality;
		m_QualitySpinnerCtrl.setSelection(defquality);			//default : 800

		// course, folder
		if( m_Params.Type == 2 || m_Params.Type == 3) {
			adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
			for(int i=0; i<m_Courses.size(); i++)
				adapter.add(m_Courses.get(i).CourseName);

			if(adapter.getCount() > 0) {
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				m_CourseSpinnerCtrl.setAdapter(adapter);
				m_CourseSpinnerCtrl.setSelection(0);

				List<LMSFolder> tmpFolders = new ArrayList<LMSFolder>();
				tmpFolders = m_Courses.get(0).Folders;
				adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
				
				// The blank first entry is added only when folders exist, so an empty list leaves
				// the spinner with no entries.
				if(tmpFolders.size() > 0)
					adapter.add("");
				
				for(int i=0; i<tmpFolders.size(); i++)
					adapter.add(tmpFolders.get(i).Name);
				
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				m_FolderSpinnerCtrl.setAdapter(adapter);
				if(m_Params.Type == 2)
					m_FolderSpinnerCtrl.setSelection(1);
				else
					m_FolderSpinnerCtrl.setSelection(0);
			}
		}
	}

	public void OnGetFolderComplete()
	{
		// On failure the OK button is hidden and the course keeps its empty folder list, so
		// selecting that course again retries the fetch.
		if( m_getFolder.GetResult() == false )
		{
			m_ErrorCtrl.setTextColor(-5242880);
			m_ErrorCtrl.setVisibility(View.VISIBLE);
			m_ErrorCtrl.setText(m_getFolder.GetError());
			m_OKButton.setVisibility(View.INVISIBLE);
			return;
		}

		List<LMSFolder> tmpFolders = new ArrayList<LMSFolder>();
		tmpFolders = m_getFolder.m_Folders;
		// Caches the fetched folders on the course so the spinner listener finds them next time.
		m_Courses.get(m_getFolder.m_CourseIndex).Folders = tmpFolders;
	    
		m_ErrorCtrl.setVisibility(View.INVISIBLE);
		m_ErrorCtrl.setText("");
		m_OKButton.setVisibility(View.VISIBLE);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		
		if(tmpFolders.size() > 0)
			adapter.add("");
		
		for(int i=0; i<tmpFolders.size(); i++)
			adapter.add(tmpFolders.get(i).Name);
		
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_FolderSpinnerCtrl.setAdapter(adapter);
		
		// Selects the first real folder after the blank entry, whatever the server type.
		if(tmpFolders.size() > 0)
			m_FolderSpinnerCtrl.setSelection(1);
		else
			m_FolderSpinnerCtrl.setSelection(0);
	}

	public void OnOK(View v) {
		InputMethodManager imm = (InputMethodManager) 
				getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.hideSoftInputFromWindow(m_TitleEditCtrl.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(m_EmailEditCtrl.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(m_MaxParticipantEditCtrl.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(m_MaxSpeakerEditCtrl.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(m_DescriptionEditCtrl.getWindowToken(), 0);

		m_ErrorCtrl.setTextColor(-5242880);

		String strTitle = m_TitleEditCtrl.getText().toString().trim();
		String strMaxP = m_MaxParticipantEditCtrl.getText().toString().trim();
		String strMaxS = m_MaxSpeakerEditCtrl.getText().toString().trim();
		
		boolean bMaxErr = false;
		int num_max, num_user, num_max_s, num_user_s;
		
		// An empty field counts as 0, and so does an empty user limit. For example, entering 50
		// against a limit of "30" sets bMaxErr, while an empty entry with any limit passes.
		num_max = (!strMaxP.isEmpty())?Integer.valueOf(strMaxP):0;
		num_user = (!m_User.MaxParticipant.isEmpty())?Integer.valueOf(m_User.MaxParticipant):0;
		bMaxErr = (num_max > num_user);
		
		// speaker counts are parsed and limited the same way
		num_max_s = (!strMaxS.isEmpty())?Integer.valueOf(strMaxS):0;
		num_user_s = (!m_User.MaxSpeaker.isEmpty())?Integer.valueOf(m_User.MaxSpeaker):0;

        boolean bResult = true;

        // Only the first failing check is reported, in this order: title, participants, speakers,
        // access code, groups.
        if(strTitle.isEmpty())
		{
			m_ErrorCtrl.setVisibility(View.VISIBLE);
			m_ErrorCtrl.setText(getString(R.string.validate_title));
			bResult = false;
		}
		else if( bMaxErr == true )
		{
			m_ErrorCtrl.setVisibility(View.VISIBLE);
			m_ErrorCtrl.setText(getString(R.string.validate_maxuser));
			bResult = false;
		}
		else if(num_max_s > num_user_s )
		{
			m_ErrorCtrl.setVisibility(View.VISIBLE);
			m_ErrorCtrl.setText(getString(R.string.validate_maxspeaker));
			bResult = false;
		}
		else if( m_AccessCodeRadioCtrl.isChecked() == true && m_SecurityCtrl.getText().toString().trim().isEmpty())
		{
			m_ErrorCtrl.setVisibility(View.VISIBLE);
			m_ErrorCtrl.setText(getString(R.string.validate_accesscode));
			bResult = false;
		}
		else if( m_GroupRadioCtrl.isChecked() == true && m_SecurityCtrl.getText().toString().trim().isEmpty())
		{
			m_ErrorCtrl.setVisibility(View.VISIBLE);
			m_ErrorCtrl.setText(getString(R.string.validate_group));
			bResult = false;
		}

        // Scrolling to the top brings the error label, at the top of the form, into view.
        if (!bResult) {
            ScrollView sv = (ScrollView) findViewById(R.id.scrollLoginNewView);
            sv.scrollTo(0, 0);
            return;
        }

		m_ErrorCtrl.setVisibility(View.INVISIBLE);
		m_ErrorCtrl.setText("");

		m_createRoom = new CreateRoomTask();
		m_createRoom.SetHandler(handler);
		m_createRoom.SetContext(getApplicationContext());

		// collect parameters
		Hashtable<String, String> param = new Hashtable<String, String>();
		param.put("functionid", "create_conf_room");
		param.put("userid", m_Params.UserID);
		// Free-text fields are URL-encoded; the numeric limits are sent as typed.
		param.put("title", URLEncoder.encode(strTitle));
		param.put("email", URLEncoder.encode( m_EmailEditCtrl.getText().toString().trim() ));
		param.put("description", URLEncoder.encode( m_DescriptionEditCtrl.getText().toString().trim() ));
		param.put("maxuser",  m_MaxParticipantEditCtrl.getText().toString().trim() );
		param.put("maxspeaker", m_MaxSpeakerEditCtrl.getText().toString().trim() );
		//Conf Mode: spinner positions above 1 skip one server mode value
		long nMode = m_ConfModeSpinnerCtrl.getSelectedItemId();
		if(nMode > 1)
		{
			nMode = nMode + 1;
		}
		param.put("confmode", String.valueOf(nMode));
		//Start Mode
		nMode = m_StartModeSpinnerCtrl.getSelectedItemId();
		// Position 0 (host) is sent as 1 and position 1 (any) is sent as 0.
		nMode = 1 - nMode;
		param.put("startmode",  String.valueOf(nMode) );
		//Conference Quality
		nMode = m_QualitySpinnerCtrl.getSelectedItemId();
		param.put("confquality",  String.valueOf(nMode) );
		//Recording
		nMode = (m_RecordingToggleCtrl.isChecked()) ? 1 : 0;
		param.put("freerecording",  String.valueOf(nMode) );
		//AutoAccept
		nMode = (m_AutoAcceptToggleCtrl.isChecked()) ? 1 : 0;
		param.put("autoaccept",  String.valueOf(nMode) );
		//Security
		nMode = 0;
		String strPassword = "";
		if(m_AccessCodeRadioCtrl.isChecked()) {
			nMode = 2;
			strPassword = PasswordEncryption.PasswordEncrypt(m_SecurityCtrl.getText().toString());
		} else if(m_GroupRadioCtrl.isChecked()) {
			nMode = 1;
			strPassword = "";
			// Builds the value from the checked flags, not from the newline-joined text shown on
			// screen. For example, groups ["A", "B", "C"] with A and C checked give "A|C".
			for(int i=0; i<m_Groups.length; i++) {
				if(m_bSelectedGroups[i]) {
					if(strPassword.isEmpty())
						strPassword = m_Groups[i];
					else
						strPassword += "|" + m_Groups[i];
				}
			}
		} else if(m_CourseRadioCtrl.isChecked()) {
			nMode = 3;
			strPassword = "";
		}
		param.put("authmode",  String.valueOf(nMode) );
		param.put("authvalue",  strPassword );

		if((m_Params.Type == 2) || (m_Params.Type == 3))
		{
			// get lms course index, space
			String strCourseId = "", strSection = "";
			int courseIndex = 0, folderIndex = 0;

			// The spinner reports -1 when nothing is selected, which leaves strCourseId empty, so
			// no course or folder parameters are sent.
			courseIndex = m_CourseSpinnerCtrl.getSelectedItemPosition();
			if(courseIndex >= 0)
				strCourseId = m_Courses.get(courseIndex).CourseId;

			if(strCourseId.isEmpty() == false) {
				folderIndex = m_FolderSpinnerCtrl.getSelectedItemPosition();
				
				// Position 0 is the blank entry, so position p maps to folder p - 1. Leaving the
				// blank selected gives an empty section.
				if(folderIndex > 0)
					strSection = m_Courses.get(courseIndex).Folders.get(folderIndex - 1).Section;
				
				// for server type 2, the selected folder's section must not be empty.
				if( 2 == m_Params.Type) {
					// This return happens after m_createRoom was built, so that task is left
					// unexecuted and the next OK builds a new one.
					if(strSection.isEmpty()) {
						m_ErrorCtrl.setVisibility(View.VISIBLE);
						m_ErrorCtrl.setText(getString(R.string.select_folder));
						ScrollView sv = (ScrollView)findViewById(R.id.scrollLoginNewView);
						sv.scrollTo(0, 0);
						return;
					}
				}

				param.put("lmscourse", URLEncoder.encode(strCourseId));
				param.put("lmsfolder", URLEncoder.encode(strSection));
			}
		}

		String strParam = Tools.paramsToString(param);

		m_createRoom.execute(m_Params.Server, strParam );
	}

	public void OnAccessCode(View v) {
		m_SecurityCtrl.setText("");
		// showDialog calls onCreateDialog only the first time for each id and then reuses the
		// dialog, so its state carries over between openings.
		showDialog(ACCESSCODE_DIALOG);
	}

	public void OnGroups(View v) {
		m_SecurityCtrl.setText("");
		showDialog(GROUP_CHOICE_DIALOG);
	}

    @Override
	protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
    	AlertDialog.Builder builder = null;

    	builder = new AlertDialog.Builder(LoginNewActivity.this);

    	switch(id) {
    	case ACCESSCODE_DIALOG:
    		// Inflated layout is kept final so the OK listener can read the code field and take
    		// the window token from the same view.
    		LayoutInflater factory = LayoutInflater.from(this);
            final View layView = factory.inflate(R.layout.dlg_accesscode, null);
            builder.setView(layView);

    		builder.setTitle(R.string.login_new_setaccesscode);
    		builder.setIcon(R.drawable.ic_launcher);
    		DialogInterface.OnClickListener accessCodeOkListener = new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) {
    				InputMethodManager imm = (InputMethodManager)LoginNewActivity.this.getSystemService(
    						Context.INPUT_METHOD_SERVICE);
    				imm.hideSoftInputFromWindow(layView.getWindowToken(), 0);
    				EditText text1 = (EditText)layView.findViewById(R.id.editAccessCodeDlg);
    				m_SecurityCtrl.setText(text1.getText().toString());
    			}
    		};
    		builder.setPositiveButton(getString(R.string.ok), accessCodeOkListener);

    		dialog = builder.create();
    		break;

    	case GROUP_CHOICE_DIALOG:
    		builder.setTitle(R.string.login_new_groupselection);
    		builder.setIcon(R.drawable.ic_launcher);
       		DialogInterface.OnMultiChoiceClickListener groupCheckListener =  new DialogInterface.OnMultiChoiceClickListener() {
    			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
    				m_bSelectedGroups[which] = isChecked;
    			}
    		};
    		// Passing m_bSelectedGroups makes the dialog show the current flags, and the listener
    		// writes each toggle straight back into the same array that OnOK reads.
    		builder.setMultiChoiceItems(m_Groups, m_bSelectedGroups, groupCheckListener);

    		// Shows the checked groups one per line in m_SecurityCtrl. OnOK uses this text only to
    		// check that something was chosen.
    		DialogInterface.OnClickListener groupOkListener =  new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) {
    				String strGroups = "";
    				for(int i=0; i<m_bSelectedGroups.length; i++) {
    					if(m_bSelectedGroups[i]) {
    						if(strGroups.isEmpty())
    							strGroups = m_Groups[i];
    						else
    							strGroups += "\n" + m_Groups[i];
    					}
    				}
    				m_SecurityCtrl.setText(strGroups);
    			}
    		};
    		builder.setPositiveButton(getString(R.string.ok), groupOkListener);

    		dialog = builder.create();
    		break;
    	}
    	return dialog;
    }

	public void OnCreateComplete()
	{
		// On failure the form stays as it is, so the user can correct it and press OK again.
		if(m_createRoom.GetResult() == false)
		{
			m_ErrorCtrl.setTextColor(-5242880);
			m_ErrorCtrl.setVisibility(View.VISIBLE);
			m_ErrorCtrl.setText(m_createRoom.GetError());
			return;
		}

		m_ErrorCtrl.setTextColor(-16732160);
		m_ErrorCtrl.setVisibility(View.VISIBLE);
		m_ErrorCtrl.setText(getString(R.string.room_ok));

		// With bStartAfterCreate the new room's session ID from the task is joined straight away;
		// otherwise the tab screen opens on its list tab.
		if(m_Params.bStartAfterCreate)
		{
			StartConference(m_createRoom.m_SessionID);
		}
		else
		{
			// first tab
			Intent intent = new Intent(this, LoginTabsActivity.class);
			Bundle bundle = new Bundle();		//设置参数
			bundle.putString("tab", "TabList");
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	public void StartConference(String sessionID)
	{
		// Fills the session from the global login state; the room gets only the session ID after
		// its default initialisation.
		SessionProperty Session = new SessionProperty();
		Session.room = new RoomProperty();
		Session.room.InitRoom();
		Session.room.SessionID = sessionID;

		GrobalParams grobalParams = GrobalParams.GetInstance();
		Session.GuestCompany = grobalParams.Company;
		Session.GuestAccount = grobalParams.User;
		Session.GuestID = grobalParams.UserID;
		// With no display name saved yet, the login name is stored first, so GuestDisplayName is
		// never taken from an empty value.
		if(grobalParams.DisplayName.isEmpty() == true)
			SaveDisplayName(grobalParams.User);		//first initial is login name.
		Session.GuestDisplayName = grobalParams.DisplayName;

		mSession.Start(this, Session, false);
	}

	/**
	 * Sets the global DisplayName and writes m_Params.DisplayName under "displayname" in the
	 * private "conference7" preferences; m_Params was taken from GetInstance in onCreate.
	 */
	public void SaveDisplayName(String strLastUserName)
	{
		GrobalParams grobalParams = GrobalParams.GetInstance();
		grobalParams.DisplayName = strLastUserName;
		SharedPreferences settings = getSharedPreferences("conference7", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("displayname", m_Params.DisplayName);
		editor.commit();
	}

	
	public void BeginBusy()
	{
		String message = getString(R.string.search_in_progress);
		// Indeterminate and not cancelable, so the user cannot interact until EndBusy runs on
		// handler code 55.
		m_busyDlg = ProgressDialog.show(LoginNewActivity.this, getString(R.string.connect_server), message, true, false);
	}
	public void EndBusy()
	{
		m_busyDlg.dismiss();
	}
}
