/*
 * Collects company, user and password in a dialog, checks them locally, then runs one of two
 * background login tasks chosen by the global join type. DoLogin starts a LoginTask for join types
 * 0 and 1, or a LoginLMSTask for any other type. The task posts message 0 to the inner handler,
 * which calls LoginComplete. On success LoginComplete sends message 20 with the room ID to the
 * Handler given through setHandler. The caller must therefore set that handler, and fill
 * m_companys, m_RoomID, m_authorID and m_sessionID, before OK is pressed.
 */
package com.oblerex.conference7;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.lornevo.R;
import com.oblerex.conference7.data.GrobalParams;
import com.oblerex.conference7.task.LoginLMSTask;
import com.oblerex.conference7.task.LoginTask;
import com.oblerex.conference7.util.LoginEncryption;

import java.util.List;

public class LoginDlg extends Dialog {
	private EditText	m_companyCtrl;
	private EditText	m_userCtrl;
	private EditText	m_passwordCtrl;
	private TextView	m_errorCtrl;
	private TextView	m_companyLabelCtrl;
	private Button 		m_OkCtrl;
	private Button 		m_CancelCtrl;
	private ProgressBar m_progressCtrl;
	private TableRow 	m_companyRowCtrl;
	private TableRow 	m_passwordRowCtrl;
	private Context 	m_context = null;
	private Handler 	m_caller = null;
	
	/**
	 * Passed as the second task argument on the LMS login path.
	 */
	public 	String		m_authorID;
	public	String		m_company;
	public	String 		m_user;
	public	String		m_password;
	
	/**
	 * Returned in arg1 of the success message and given to LoginLMSTask as its room index.
	 */
	public 	int			m_RoomID;
	public  String 		m_sessionID;
	/**
	 * Copied from the LoginTask after a type 0 or 1 login and left untouched on the LMS path.
	 */
	public	String		m_userID;
	
	/**
	 * Accepted company names, matched ignoring case. DoLogin walks this list for every join type,
	 * so it must be non-null.
	 */
	public 	List<String> m_companys;
	
	/**
	 * Set whenever the LoginTask path completes, whether the login succeeded or not.
	 */
	public 	boolean 	m_bLoginUser = false;

	private LoginTask	m_login;
	private LoginLMSTask m_loginLMS;
	private GrobalParams 	m_Params;		
	
	public LoginDlg(Context context) {
		super(context);
		m_context = context;
	}
	
	/**
	 * Type 1 relabels company as school and hides the password row. Types 2 and 3 hide the company
	 * row and show a hint in the status field instead.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dlg_login);
        setTitle(m_context.getString(R.string.label_login));
        
        m_progressCtrl = (ProgressBar)this.findViewById(R.id.progressLoginDlg);
        m_errorCtrl = (TextView)this.findViewById(R.id.textLoginDlgError);
        m_companyLabelCtrl = (TextView)this.findViewById(R.id.textLoginDlgLabelCompany);
        m_companyCtrl = (EditText)this.findViewById(R.id.editLoginDlgCompany);
        m_userCtrl = (EditText)this.findViewById(R.id.editLoginDlgUser);
        m_passwordCtrl = (EditText)this.findViewById(R.id.editLoginDlgPassword);
        m_OkCtrl = (Button)this.findViewById(R.id.btnDlgLoginok);
        m_CancelCtrl = (Button)this.findViewById(R.id.btnDlgLogincancel);
        m_companyRowCtrl = (TableRow)this.findViewById(R.id.tableDlgRow1);
        m_passwordRowCtrl = (TableRow)this.findViewById(R.id.tableDlgRow3);
        
        m_Params = GrobalParams.GetInstance();
        m_errorCtrl.setText("");
        
        if (m_Params.JoinType == 1)
        {
        	m_companyLabelCtrl.setText(R.string.label_school);
        	m_passwordRowCtrl.setVisibility(View.GONE);
        }
        else if (m_Params.JoinType == 2)
        {
        	m_errorCtrl.setText(R.string.login_bb);
        	m_companyRowCtrl.setVisibility(View.GONE);
        }
        else if (m_Params.JoinType == 3)
        {
        	m_errorCtrl.setText(R.string.login_moodle);
        	m_companyRowCtrl.setVisibility(View.GONE);
        }
        
        m_companyCtrl.setText(m_Params.Company);
        m_userCtrl.setText(m_Params.IndividualUser);
        m_passwordCtrl.setText(m_Params.Password);
        
        m_OkCtrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	DoLogin();
            }
        });
        
        m_CancelCtrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	LoginDlg.this.dismiss();
            }
        });
		super.onCreate(savedInstanceState);
	}

	public void setHandler(Handler h) {
		m_caller = h;
	}
	
	/**
	 * The error field doubles as the status line; opaque blue marks progress, while red marks
	 * errors and green marks success.
	 */
	public void BeginQuery()
	{
		m_progressCtrl.setVisibility(View.VISIBLE);
		m_errorCtrl.setTextColor(0xFF0000B0);
		m_errorCtrl.setText(m_context.getString(R.string.login_in_progress));
	}
	
	public void EndQuery()
	{
		m_progressCtrl.setVisibility(View.GONE);
	}
	
	/**
	 * Checks run in a fixed order and the first failure is shown. The order is: company empty
	 * (types 0 and 1), user empty, password empty (all but type 1), user equal to JoinUser
	 * ignoring case, then company not in m_companys (types 0 and 1). On type 2, for example, the
	 * company is never checked.
	 */
	public void DoLogin()
	{
		InputMethodManager imm = (InputMethodManager) m_context.getSystemService("input_method");     	        
        imm.hideSoftInputFromWindow(m_OkCtrl.getWindowToken(), 0);
        
		String		server = m_Params.JoinServer;
		String		suser = m_Params.JoinUser;
		// The type sent to LoginTask. Only join type 1 changes it.
		String		type = "acumanager";
		
		m_company 	= m_companyCtrl.getText().toString().trim();
		m_user 		= m_userCtrl.getText().toString().trim();
		m_password 	= m_passwordCtrl.getText().toString().trim();

		if (m_Params.JoinType == 1)
		{
			type = "asknlearn";
		}
		
		m_errorCtrl.setTextColor(0xFFB00000);
		
		// With an empty m_companys, bHaveCompany stays false, which rejects types 0 and 1.
		boolean bHaveCompany = false;
		for (int i = 0; i < m_companys.size(); i++)
		{
			String c = m_companys.get(i);
			if (c.compareToIgnoreCase(m_company) == 0)
			{
				bHaveCompany = true;
				break;
			}
		}
		
		if ((m_Params.JoinType == 0 || m_Params.JoinType == 1) && m_company.isEmpty())
		{
			m_errorCtrl.setVisibility(View.VISIBLE);
			if (m_Params.JoinType == 0)
				m_errorCtrl.setText(m_context.getString(R.string.validate_company));
			else 
				m_errorCtrl.setText(m_context.getString(R.string.validate_school));
		}
		else if (m_user.isEmpty())
		{
			m_errorCtrl.setVisibility(View.VISIBLE);
			m_errorCtrl.setText(m_context.getString(R.string.validate_user));
		}
		else if (m_Params.JoinType != 1 && m_password.isEmpty())
		{
			m_errorCtrl.setVisibility(View.VISIBLE);
			m_errorCtrl.setText(m_context.getString(R.string.validate_password));
		}
		else if (m_user.compareToIgnoreCase(suser) == 0)
		{
			// Refuses a user name equal to the global JoinUser, compared ignoring case.
			m_errorCtrl.setVisibility(View.VISIBLE);
			m_errorCtrl.setText(m_context.getString(R.string.validate_author));
		}
		else if ((m_Params.JoinType == 0 || m_Params.JoinType == 1) && !bHaveCompany)
		{
			m_errorCtrl.setVisibility(View.VISIBLE);
			m_errorCtrl.setText(m_context.getString(R.string.validate_wrongcompany));
		}
		else
		{
			// request server
			String encryptPassword = LoginEncryption.LoginEncrypt(m_password);
			
			BeginQuery();
			// The LMS path stores the user name in preferences and GrobalParams before the
			// request, so it is kept even if the login then fails.
			if (usingCustomLMS()) {
				// Save login parameters
				SharedPreferences settings = m_context.getSharedPreferences("conference7", 0);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("IndividualName",m_user);
				editor.commit();
				m_Params.IndividualUser = m_user;
				
				m_loginLMS = new LoginLMSTask();
				m_loginLMS.SetHandler(handler);
				m_loginLMS.SetContext(m_context);
				m_loginLMS.m_RoomIndex = m_RoomID;
				
				// Argument order: server, author ID, user, encrypted password, session ID.
				m_loginLMS.execute(server,m_authorID,m_user,encryptPassword,m_sessionID);
			}
			else {
				m_login = new LoginTask();
				m_login.SetHandler(handler);
				m_login.SetContext(m_context);
				
				// Argument order: server, login type, company, user, encrypted password.
				m_login.execute(server,type,m_company,m_user,encryptPassword);
			}
		}
	}
	
	/**
	 * Picks the task by JoinType using the same 0/1 split as usingCustomLMS, so it reads the task
	 * that DoLogin started. On failure it shows the task's own error text in red.
	 */
	public void LoginComplete()
	{
		boolean result;
		String  error;

		EndQuery();
		
		if (m_Params.JoinType == 0 || m_Params.JoinType == 1) {
			result = m_login.GetResult();
			error = m_login.GetError();
			
			m_userID = m_login.m_sUserID;
			m_bLoginUser = true;
		}
		else {
			result = m_loginLMS.GetResult();
			error = m_loginLMS.GetError();
		}
		
		if (result)
		{
			m_errorCtrl.setTextColor(0xFF00B000);
			m_errorCtrl.setText(m_context.getString(R.string.login_ok));
			
			Message msg = m_caller.obtainMessage();
			msg.what = 20;
			msg.arg1 = m_RoomID;
			m_caller.sendMessage(msg);
		}
		else
		{
			m_errorCtrl.setTextColor(0xFFB00000);
			m_errorCtrl.setText(error);
		}
	}
	
	public void ClearError()
	{
		m_errorCtrl.setText("");
	}
	
	/**
	 * True for any join type other than 0 and 1, including values above 3.
	 */
	private boolean usingCustomLMS() {
		if (m_Params.JoinType != 0 && m_Params.JoinType != 1) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Only what 0 is handled; other messages return false so they are not consumed.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				LoginComplete();
				return true;
			}
			return false;
		}
	});
}
