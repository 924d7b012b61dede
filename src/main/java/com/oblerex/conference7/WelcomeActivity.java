/*
 * Startup screen that chooses between an automatic login and the login form. Every onResume
 * reloads the saved preferences into the GrobalParams singleton through CheckLoginInfo. If the
 * required fields are present, DoLogin starts a LoginTask whose completion arrives as message 0 on
 * handler. LoginComplete then copies the returned user id and URLs into GrobalParams and opens the
 * list tabs. Missing preferences open LoginActivity, and so does a failed login, which also passes
 * the task's error text.
 */
package com.oblerex.conference7;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lornevo.R;
import com.oblerex.conference7.data.GrobalParams;
import com.oblerex.conference7.task.LoginTask;
import com.oblerex.conference7.util.LoginEncryption;

public class WelcomeActivity extends Activity {
	private LoginTask m_login;
	private String type;
	private boolean bJoin = false;
	private boolean bLoginOK = false;	

	
	/**
	 * Only message 0 is acted on; any other code is still reported as handled by returning true.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what)
			{			
			case 0:
				LoginComplete();
				break;
			}
			
			return true;
		}
	});
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
    }
    
    @Override
    protected void onResume(){    	
    	super.onResume();
    	if (CheckLoginInfo()) {
    		DoLogin();
    	} else {
    		GotoLogin("", bJoin);
    	}
    }
    
	public boolean CheckLoginInfo() {
		SharedPreferences settings = getSharedPreferences("conference7", Context.MODE_PRIVATE);
		GrobalParams sp = GrobalParams.GetInstance();
		boolean bResult = true;
		String sPassword;

		sp.Server = settings.getString("server", "");
		sp.Type = settings.getInt("type", 0);
		sp.Company = settings.getString("company", "");
		sp.User = settings.getString("user", "");
		sPassword = settings.getString("password", "");
		bJoin = settings.getBoolean("joinfirst", false);
		sp.bStartAfterCreate = settings.getBoolean("startaftercreate", false);
		sp.bLowIn3G = settings.getBoolean("lowin3g", true);
		sp.DisplayName = settings.getString("displayname", "");
		// JoinServer and JoinCompany default to the login values just read, so these lines must
		// stay after Server and Company are loaded.
		sp.JoinServer = settings.getString("joinserver", sp.Server);
		sp.JoinCompany = settings.getString("joincompany", sp.Company);
		sp.JoinUser = settings.getString("joinuser", "");
		sp.JoinType = settings.getInt("jointype", 0);
		sp.bUDP = settings.getBoolean("udp", true);
		sp.bTCP = settings.getBoolean("tcp", true);
		sp.bEncode = settings.getBoolean("encode", false);
		sp.bDecode = settings.getBoolean("decode", false);
		sp.fAGCGain = settings.getFloat("fAGCGain", (float) 0.0);
		sp.fDefAGCGain = settings.getFloat("fDefAGCGain", (float) 0.0);
		sp.fAECRatio = settings.getFloat("fAECRatio", (float) 0.0);
		sp.nDelay = settings.getInt("nDelay", 0);
		sp.use_aec = settings.getBoolean("aec", true);
		sp.IndividualUser = settings.getString("IndividualName", "");
		
		// The result is false when a required value is empty: server, user and password always,
		// company only for types 0 and 1; for example, type 2 with an empty company still passes.
		if (sp.Server.isEmpty())
			bResult = false;
		// Types outside 0 to 3 log in as "acumanager" but skip the company check, which tests the
		// numbers 0 and 1 rather than the mapped string.
		switch(sp.Type) {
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
		}
		if ((sp.Type == 0) || (sp.Type == 1))
			if (sp.Company.isEmpty())
				bResult = false;
		if (sp.User.isEmpty())
			bResult = false;
		// The stored password is encrypted; only a non-empty one is decrypted into GrobalParams,
		// so an empty entry leaves any earlier sp.Password in place.
		if (!sPassword.isEmpty())
			sp.Password = LoginEncryption.LoginDecrypt(sPassword);
		else
			bResult = false;		
		return bResult;
	}	
	
	
    public void DoLogin() {
    	m_login = new LoginTask();
    	m_login.SetHandler(handler);
    	m_login.SetContext(getApplicationContext());
    	
    	GrobalParams sp = GrobalParams.GetInstance();
		// LoginTask receives the encrypted form while GrobalParams keeps the decrypted one; the
		// type string comes from the CheckLoginInfo call that onResume makes first.
		String sPassword = LoginEncryption.LoginEncrypt(sp.Password);
    	m_login.execute(sp.Server, type, sp.Company, sp.User, sPassword);
    	
    }
    
    public void LoginComplete() {
		bLoginOK = m_login.GetResult();
		if (bLoginOK) {
			GrobalParams sp = GrobalParams.GetInstance();
			
			sp.UserID = m_login.m_sUserID;
			sp.bLogined = true;
	    	sp.GetKeyURL = m_login.m_sKeyURL;
	    	sp.GetUserCourseListURL = m_login.m_sCourseURL;
	    	sp.GetCourseFolderListURL = m_login.m_sFolderURL;
	    	sp.AMUniqueCode = m_login.m_sAMUniqueCode;
			GotoList();
		} else {
			// A failed login always opens the login tab, whatever the saved joinfirst flag says.
			GotoLogin(m_login.GetError(), false);
		}    	
    }
	
    public void GotoLogin(String sError, boolean bJoin) {
    	Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
    	Bundle b = new Bundle();
    	b.putString("error", sError);
    	if (bJoin)
    		b.putString("tab", "join");
    	else
    		b.putString("tab", "login");
    	intent.putExtras(b);
    	startActivity(intent);
    }
	
    public void GotoList() {
    	Intent intent = new Intent(WelcomeActivity.this, LoginTabsActivity.class);
    	Bundle b = new Bundle();
    	b.putString("tab", "TabList");
    	intent.putExtras(b);
    	startActivity(intent);		
    }
}
