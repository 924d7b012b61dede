/*
 * Runs the sign-in screen, which has two tabs: one logs in with server, company or school, user
 * and password, and the other searches a server for rooms to join. LoadConfig fills both tabs from
 * the GrobalParams singleton. OnLogin and OnJoin check the fields, show a progress dialog and
 * start a LoginTask or GetRoomListTask with the shared handler. The handler reads message 0 as the
 * end of a login and 1 as the end of a search; it closes the dialog, then calls LoginComplete or
 * SearchComplete. On success these copy the fields back into GrobalParams, write them to the
 * "conference7" preferences and open the next activity.
 */
package com.oblerex.conference7;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TableRow;
import android.widget.TextView;

import com.lornevo.R;
import com.oblerex.conference7.data.GrobalParams;
import com.oblerex.conference7.task.GetRoomListTask;
import com.oblerex.conference7.task.LoginTask;
import com.oblerex.conference7.util.LoginEncryption;
import com.oblerex.conference7.util.Tools;

import java.net.URLEncoder;
import java.util.Hashtable;

public class LoginActivity extends Activity {
	/**
	 * Name of the private SharedPreferences file that SaveLoginConfig and SaveJoinConfig both
	 * write to.
	 */
	public final static String CONFIG_NAME = "conference7";

	private EditText m_LoginServerEditCtrl;
	private EditText m_LoginCompanyEditCtrl;
	private EditText m_LoginUserEditCtrl;
	private EditText m_LoginPasswordEditCtrl;
	private Spinner m_LoginTypeSpinnerCtrl;
	private TextView m_LoginErrorCtrl;
	private TextView m_LoginCompanyLabelCtrl;
	private TableRow m_LoginCompanyRowCtrl;
	private TableRow m_LoginPasswordRowCtrl;
	
	private EditText m_JoinServerEditCtrl;
	private EditText m_JoinCompanyEditCtrl;
	private EditText m_JoinUserEditCtrl;
	private Spinner m_JoinTypeSpinnerCtrl;
	private TextView m_JoinErrorCtrl;
	private TextView m_JoinCompanyLabelCtrl;
	private TableRow m_JoinCompanyRowCtrl;
	
    /**
     * Set by BeginBusy and dismissed by EndBusy, so BeginBusy must run before any message reaches
     * the handler.
     */
    private ProgressDialog m_busyDlg;
    /**
     * Kept as fields so the completion callbacks can read the result, error and outputs of the
     * task that just ran; each OnLogin or OnJoin call replaces the one before it.
     */
    private LoginTask m_login;
    private GetRoomListTask m_search;
    /**
     * The encoded query string built in OnJoin, kept so that SearchComplete can store the exact
     * request that found the rooms.
     */
    private String m_join_request;
	
    /**
     * Built from a field initializer, so it binds to the looper of the thread that builds the
     * activity. Any other what value is ignored but still consumed, because the callback returns
     * true. The dialog is closed before the result is handled, so the status text shows without
     * the dialog over it.
     */
    Handler handler = new Handler(new Handler.Callback(){
        @Override
        public boolean handleMessage(Message msg) {
        	if (msg.what == 0)
        	{
                EndBusy();
                LoginComplete();
        	}
        	else if (msg.what == 1)
        	{
                EndBusy();
                SearchComplete();
        	}
            return true;
        }
    });
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView below, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(
			WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			WindowManager.LayoutParams.FLAG_FULLSCREEN
		);

		// From API 28 on, lets the full-screen layout extend into the short-edge display cutout.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.layoutInDisplayCutoutMode =
					WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(lp);
		}
		
		setContentView(R.layout.login_activity);
		
		// Touching the background, or either scroll view, hides the soft keyboard; returning false
		// lets the touch carry on to normal handling such as scrolling.
		findViewById(android.R.id.content).setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
			    Tools.hideSoftKeyboard(view);
			    return false;
			}
		});
		
		findViewById(R.id.scrollLoginView).setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
			    Tools.hideSoftKeyboard(view);
			    return false;
			}
		});
		
		findViewById(R.id.scrollJoinView).setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
			    Tools.hideSoftKeyboard(view);
			    return false;
			}
		});
		
		// A TabHost found by id needs setup() before addTab.
		TabHost tabHost = (TabHost) findViewById(R.id.tabhost);
        tabHost.setup();
        
		Resources res = getResources(); // Resource object to get Drawables
        // Tab TabSpec for Login page
        TabSpec loginPage = tabHost.newTabSpec("login");
        // The order of addTab sets the tab indexes, so login is 0 and join is 1, the index chosen
        // when the "join" extra is present.
        loginPage.setContent(R.id.tab1);
        loginPage.setIndicator(getString(R.string.label_login), res.getDrawable(R.drawable.icon_lock));
        tabHost.addTab(loginPage);
        // Tab Spec for Join page
        TabSpec joinPage = tabHost.newTabSpec("join");
        joinPage.setContent(R.id.tab2);
        joinPage.setIndicator(getString(R.string.label_join), res.getDrawable(R.drawable.icon_unlock));
        tabHost.addTab(joinPage);
		
        m_LoginServerEditCtrl = (EditText)findViewById(R.id.editLoginServer);
        m_LoginCompanyEditCtrl = (EditText)findViewById(R.id.editLoginCompany);
        m_LoginUserEditCtrl = (EditText)findViewById(R.id.editLoginUser);
        m_LoginPasswordEditCtrl = (EditText)findViewById(R.id.editLoginPassword);
        m_LoginTypeSpinnerCtrl = (Spinner)findViewById(R.id.spinnerLoginType);
        m_LoginErrorCtrl = (TextView) findViewById(R.id.textLoginError);
        m_LoginCompanyLabelCtrl = (TextView) findViewById(R.id.textLoginLabelCompany);
        m_LoginCompanyRowCtrl = (TableRow) findViewById(R.id.tableRow3);
        m_LoginPasswordRowCtrl = (TableRow) findViewById(R.id.tableRow5);
        
        m_JoinServerEditCtrl = (EditText)findViewById(R.id.editJoinServer);
        m_JoinCompanyEditCtrl = (EditText)findViewById(R.id.editJoinCompany);
        m_JoinUserEditCtrl = (EditText)findViewById(R.id.editJoinUser);
        m_JoinTypeSpinnerCtrl = (Spinner)findViewById(R.id.spinnerJoinType);
        m_JoinErrorCtrl = (TextView) findViewById(R.id.textJoinError);
        m_JoinCompanyLabelCtrl = (TextView) findViewById(R.id.textJoinLabelCompany);
        m_JoinCompanyRowCtrl = (TableRow) findViewById(R.id.tableRow8);
        
        // Spinner positions must match the checks in OnLogin. Position 0 shows company and
        // password; 1 relabels company as school and hides password; 2 and 3 hide the company row.
        // OnLogin likewise requires a company only for 0 and 1, and skips the password only for 1.
        m_LoginTypeSpinnerCtrl.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int pos, long arg3) {
				switch (pos)
				{
				case 0:
					m_LoginCompanyRowCtrl.setVisibility(View.VISIBLE);
					m_LoginPasswordRowCtrl.setVisibility(View.VISIBLE);
					m_LoginCompanyLabelCtrl.setText(R.string.label_company);
					break;
				case 1:
					m_LoginCompanyRowCtrl.setVisibility(View.VISIBLE);
					m_LoginPasswordRowCtrl.setVisibility(View.GONE);
					m_LoginCompanyLabelCtrl.setText(R.string.label_school);
					break;
				case 2:
					m_LoginCompanyRowCtrl.setVisibility(View.GONE);
					m_LoginPasswordRowCtrl.setVisibility(View.VISIBLE);
					m_LoginCompanyLabelCtrl.setText(R.string.label_company);
					break;
				case 3:
					m_LoginCompanyRowCtrl.setVisibility(View.GONE);
					m_LoginPasswordRowCtrl.setVisibility(View.VISIBLE);
					m_LoginCompanyLabelCtrl.setText(R.string.label_company);
					break;
				default:
					m_LoginCompanyRowCtrl.setVisibility(View.VISIBLE);
					m_LoginPasswordRowCtrl.setVisibility(View.VISIBLE);
					m_LoginCompanyLabelCtrl.setText(R.string.label_company);
					break;
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
        
        // Join positions map to the logintype values in OnJoin: 0 acumanager, 1 asknlearn, 2
        // blackboard, 3 moodle. The company row shows only for 0 and 1, the same types for which
        // OnJoin sends a groupid.
        m_JoinTypeSpinnerCtrl.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int pos, long arg3) {
				switch (pos)
				{
				case 0:
					m_JoinCompanyRowCtrl.setVisibility(View.VISIBLE);
					m_JoinCompanyLabelCtrl.setText(R.string.label_company);
					break;
				case 1:
					m_JoinCompanyRowCtrl.setVisibility(View.VISIBLE);
					m_JoinCompanyLabelCtrl.setText(R.string.label_school);
					break;
				case 2:
					m_JoinCompanyRowCtrl.setVisibility(View.GONE);
					m_JoinCompanyLabelCtrl.setText(R.string.label_company);
					break;
				case 3:
					m_JoinCompanyRowCtrl.setVisibility(View.GONE);
					m_JoinCompanyLabelCtrl.setText(R.string.label_company);
					break;
				default:
					m_JoinCompanyRowCtrl.setVisibility(View.VISIBLE);
					m_JoinCompanyLabelCtrl.setText(R.string.label_company);
					break;
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
        
        // Runs after the listeners are attached, so the spinner selections it restores also set
        // the row visibility.
        LoadConfig();
        
    	// The launching intent must carry an extras bundle, because it is read without a null
    	// check; the "error" and "tab" entries themselves may be missing.
    	Bundle bundle = getIntent().getExtras();
    	String sError = bundle.getString("error");
    	String sTab = bundle.getString("tab");
    	if (sError != null && !sError.isEmpty())
    	{
            // Opaque dark red marks errors; 0xff00b000 green marks success elsewhere in this
            // class.
            m_LoginErrorCtrl.setTextColor(0xffb00000);
			m_LoginErrorCtrl.setVisibility(View.VISIBLE);
			m_LoginErrorCtrl.setText(sError);
    	}
    	// Any case of "join", such as "JOIN", opens the join tab at index 1.
    	if (sTab != null && sTab.compareToIgnoreCase("join") == 0)
    	{
    		tabHost.setCurrentTab(1);
    	}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Refills the password from params.Password every time the screen comes back to the
		// foreground, so the field matches the in-memory value.
		m_JoinErrorCtrl.setText("");
		
        GrobalParams params = GrobalParams.GetInstance(); // Get GrobalParams
        m_LoginPasswordEditCtrl.setText(params.Password);
	}

	@Override
    public void onBackPressed() {
		// Ends this activity and also sends the whole task to the background, instead of returning
		// to an earlier screen.
		finish();
		moveTaskToBack(true);
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_settings:
			startActivity(new Intent(this, LoginSettingsActivity.class));
			return true;

		case R.id.menu_about:
			startActivity(new Intent(this, LoginHelpActivity.class));
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Opens the same settings screen as the menu item; the View parameter lets it be bound as a
	 * click handler.
	 */
	public void OnSettings (View v) {
        startActivity(new Intent(this, LoginSettingsActivity.class));
	}
	
	/**
	 * Fills both tabs from the singleton. The password comes from memory in plain text, whereas
	 * SaveLoginConfig stores it encrypted.
	 */
	public void LoadConfig () {
        GrobalParams params = GrobalParams.GetInstance(); // Get GrobalParams
        m_LoginServerEditCtrl.setText(params.Server);
        m_LoginTypeSpinnerCtrl.setSelection(params.Type);
        m_LoginCompanyEditCtrl.setText(params.Company);
        m_LoginUserEditCtrl.setText(params.User);
        m_LoginPasswordEditCtrl.setText(params.Password);
        
        m_JoinServerEditCtrl.setText(params.JoinServer);
        m_JoinTypeSpinnerCtrl.setSelection(params.JoinType);
        m_JoinCompanyEditCtrl.setText(params.JoinCompany);
        m_JoinUserEditCtrl.setText(params.JoinUser);
	}
	
	/**
	 * Saves the login fields from params, so params must be updated first. The password is stored
	 * only after LoginEncrypt, and "joinfirst" becomes false; SaveJoinConfig sets it to true.
	 * commit() writes synchronously.
	 */
	public void SaveLoginConfig () {
		SharedPreferences config = getSharedPreferences(CONFIG_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = config.edit();
        GrobalParams params = GrobalParams.GetInstance(); // Get GrobalParams
        editor.putString("server", params.Server);
        editor.putInt("type", params.Type);
        editor.putString("company", params.Company);
        editor.putString("user", params.User);
        String text = LoginEncryption.LoginEncrypt(params.Password);
        editor.putString("password", text);
        editor.putBoolean("joinfirst", false);
        editor.commit();
	}
	
	public void SaveJoinConfig () {
		SharedPreferences config = getSharedPreferences(CONFIG_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = config.edit();
        GrobalParams params = GrobalParams.GetInstance(); // Get GrobalParams
        // If the login server field is empty, a join fills it and params.Server with the join
        // server. For example, after a first-time join to server X, the login tab then shows X as
        // well.
        if (m_LoginServerEditCtrl.getText().toString().isEmpty())
        {
        	m_LoginServerEditCtrl.setText(params.JoinServer);
            params.Server = params.JoinServer;
        }
        editor.putString("server", params.Server);
        editor.putString("joinserver", params.JoinServer);
        editor.putInt("jointype", params.JoinType);
        editor.putString("joincompany", params.JoinCompany);
        editor.putString("joinuser", params.JoinUser);
        editor.putBoolean("joinfirst", true);
        editor.commit();
	}
	
	/**
	 * Checks run in order: server, then company for types 0 and 1, then user, then password for
	 * every type except 1. Only the first failure is shown. For example, type 1 with a school and
	 * user but no password passes. sType is the spinner's display text, not its position.
	 */
	public void OnLogin (View v) {
		
		InputMethodManager Inputmanager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		Inputmanager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		
		String sServer = m_LoginServerEditCtrl.getText().toString().trim();
		String sCompany = m_LoginCompanyEditCtrl.getText().toString().trim();
		String sUser = m_LoginUserEditCtrl.getText().toString().trim();
		String sPassword = m_LoginPasswordEditCtrl.getText().toString().trim();
		String sType = m_LoginTypeSpinnerCtrl.getSelectedItem().toString();
		int nType = m_LoginTypeSpinnerCtrl.getSelectedItemPosition();
		
		m_LoginErrorCtrl.setTextColor(0xffb00000);
		if (sServer.isEmpty()) {
			m_LoginErrorCtrl.setVisibility(View.VISIBLE);
			m_LoginErrorCtrl.setText(getString(R.string.validate_server));
		}
		else if ((nType == 0 || nType == 1) && sCompany.isEmpty()) {
			m_LoginErrorCtrl.setVisibility(View.VISIBLE);
			if (nType == 0)
				m_LoginErrorCtrl.setText(getString(R.string.validate_company));
			else
				m_LoginErrorCtrl.setText(getString(R.string.validate_school));
		}
		else if (sUser.isEmpty()) {
			m_LoginErrorCtrl.setVisibility(View.VISIBLE);
			m_LoginErrorCtrl.setText(getString(R.string.validate_user));
		}
		else if (nType != 1 && sPassword.isEmpty()) {
			m_LoginErrorCtrl.setVisibility(View.VISIBLE);
			m_LoginErrorCtrl.setText(getString(R.string.validate_password));
		}
		else {
			m_LoginErrorCtrl.setVisibility(View.INVISIBLE);
			m_LoginErrorCtrl.setText("");

			m_login = new LoginTask();
			m_login.SetHandler(handler);
			m_login.SetContext(getApplicationContext());
			// Only the copy sent to the task is encrypted; the field keeps the plain text that
			// LoginComplete saves into params.Password.
			sPassword = LoginEncryption.LoginEncrypt(sPassword);
			// The dialog is shown before execute, so it exists by the time the handler calls
			// EndBusy.
			BeginBusy(true);
			m_login.execute(sServer, sType.toString(), sCompany, sUser, sPassword);
		}

	}

	/**
	 * Uses the same checks as OnLogin but has no password; on success it builds the room-list
	 * query and starts the search.
	 */
	public void OnJoin (View v) {
		
		InputMethodManager Inputmanager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		Inputmanager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		
		String sServer = m_JoinServerEditCtrl.getText().toString().trim();
		String sCompany = m_JoinCompanyEditCtrl.getText().toString().trim();
		String sUser = m_JoinUserEditCtrl.getText().toString().trim();
		int nType = m_JoinTypeSpinnerCtrl.getSelectedItemPosition();
		
		m_JoinErrorCtrl.setTextColor(0xffb00000);
		if (sServer.isEmpty()) {
			m_JoinErrorCtrl.setVisibility(View.VISIBLE);
			m_JoinErrorCtrl.setText(getString(R.string.validate_server));
		}
		else if ((nType == 0 || nType == 1) && sCompany.isEmpty()) {
			m_JoinErrorCtrl.setVisibility(View.VISIBLE);
			if (nType == 0)
				m_JoinErrorCtrl.setText(getString(R.string.validate_company));
			else
				m_JoinErrorCtrl.setText(getString(R.string.validate_school));
		}
		else if (sUser.isEmpty()) {
			m_JoinErrorCtrl.setVisibility(View.VISIBLE);
			m_JoinErrorCtrl.setText(getString(R.string.validate_user));
		}
		else {
			m_JoinErrorCtrl.setVisibility(View.INVISIBLE);
			m_JoinErrorCtrl.setText("");

			// Position 0, and any position past 3, keeps the default "acumanager".
			String sType = "acumanager";
			switch (nType) {
				case 1: sType = "asknlearn"; break;
				case 2: sType = "blackboard"; break;
				case 3: sType = "moodle"; break;
			}
			
			m_search = new GetRoomListTask();
			m_search.SetHandler(handler);
			m_search.SetContext(getApplicationContext());
			
			// Fixed request fields ask for the content list from the start. The company goes in as
			// groupid only for types 0 and 1, since the row is hidden for the others. The company
			// and user are URL-encoded, so "a b" is sent as "a+b".
			Hashtable<String, String> params = new Hashtable<String, String>();

			params.put("functionid", "get_content_list");
			params.put("moduletype", "acuconference");
			params.put("startpos", "0");
			params.put("recordcount", "0");
			params.put("conflisttype", "1");
			if (nType == 0 || nType == 1) {
				params.put("groupid", URLEncoder.encode(sCompany));
			}
			params.put("username", URLEncoder.encode(sUser));
			params.put("logintype", sType);
			m_join_request = Tools.paramsToString(params);
			
			// false picks the search message for the progress dialog.
			BeginBusy(false);
			m_search.execute(sServer, m_join_request);
		}

	}

	/**
	 * Shows an indeterminate dialog that cannot be cancelled (the true and false arguments), so
	 * the user cannot close it while a task runs; bLogin picks the login or the search message.
	 */
	public void BeginBusy (boolean bLogin)
	{
		String sMessage;
		if (bLogin)
			sMessage = getString(R.string.login_in_progress);
		else
			sMessage = getString(R.string.search_in_progress);
		m_busyDlg = ProgressDialog.show(this, 
				getString(R.string.connect_server), sMessage, true, false);
	}
	
	/**
	 * Assumes BeginBusy has set m_busyDlg.
	 */
	public void EndBusy ()
	{
        m_busyDlg.dismiss();
	}
	
	/**
	 * On success, reads the trimmed fields again, copies them and the task's user ID, URLs and
	 * unique code into params, then saves. It then clears the status and opens LoginTabsActivity
	 * on the "TabList" tab. On failure, it shows the task's error text in red.
	 */
	public void LoginComplete ()
	{
		if (m_login.GetResult())
		{
			m_LoginErrorCtrl.setTextColor(0xff00b000);
			m_LoginErrorCtrl.setVisibility(View.VISIBLE);
			m_LoginErrorCtrl.setText(getString(R.string.login_ok));
			
	        GrobalParams params = GrobalParams.GetInstance(); // Get GrobalParams
	        params.Server = m_LoginServerEditCtrl.getText().toString().trim();
	        params.Type = m_LoginTypeSpinnerCtrl.getSelectedItemPosition();
	        params.Company = m_LoginCompanyEditCtrl.getText().toString().trim();
			params.User = m_LoginUserEditCtrl.getText().toString().trim();
			params.Password = m_LoginPasswordEditCtrl.getText().toString().trim();
			params.UserID = m_login.m_sUserID;
			params.bLogined = true;
			params.GetKeyURL = m_login.m_sKeyURL;
			params.GetUserCourseListURL = m_login.m_sCourseURL;
			params.GetCourseFolderListURL = m_login.m_sFolderURL;
			params.AMUniqueCode = m_login.m_sAMUniqueCode;
			// Runs after every params field is assigned, because SaveLoginConfig reads them from
			// params.
			SaveLoginConfig();
			
			m_LoginErrorCtrl.setText("");
			Intent intent = new Intent(this, LoginTabsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("tab", "TabList");
			intent.putExtras(bundle);
			startActivity(intent);
		}
		else
		{
	        m_LoginErrorCtrl.setTextColor(0xffb00000);
			m_LoginErrorCtrl.setVisibility(View.VISIBLE);
			m_LoginErrorCtrl.setText(m_login.GetError());
		}
	}
	
	/**
	 * On success, copies the join fields, the request string and the found rooms into params,
	 * saves them, then opens JoinListActivity. On failure, it shows the task's error in red on the
	 * join tab.
	 */
	public void SearchComplete ()
	{
		if (m_search.GetResult())
		{
			m_JoinErrorCtrl.setTextColor(0xff00b000);
			m_JoinErrorCtrl.setVisibility(View.VISIBLE);
			m_JoinErrorCtrl.setText(getString(R.string.search_ok));
			
	        GrobalParams params = GrobalParams.GetInstance(); // Get GrobalParams
			params.JoinServer = m_JoinServerEditCtrl.getText().toString().trim();
			params.JoinType = m_JoinTypeSpinnerCtrl.getSelectedItemPosition();
			params.JoinCompany = m_JoinCompanyEditCtrl.getText().toString().trim();
			params.JoinUser = m_JoinUserEditCtrl.getText().toString().trim();
			params.JoinRequest = m_join_request;
			params.JoinRooms = m_search.m_Rooms;
			// Must follow the params assignments, since SaveJoinConfig reads JoinServer and the
			// other values from params.
			SaveJoinConfig();

			startActivity(new Intent(this, JoinListActivity.class));
		}
		else
		{
	        m_JoinErrorCtrl.setTextColor(0xffb00000);
			m_JoinErrorCtrl.setVisibility(View.VISIBLE);
			m_JoinErrorCtrl.setText(m_search.GetError());
		}
	}
	
}
