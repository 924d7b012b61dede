/*
 * Shows a help screen that offers logout while the user is logged in and a back button otherwise.
 * onResume rereads bLogined from the GrobalParams singleton each time the screen returns. OnLogout
 * clears the stored password and login flags, then opens LoginActivity with its login tab selected
 * and an empty error.
 */
package com.oblerex.conference7;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.lornevo.R;
import com.oblerex.conference7.data.GrobalParams;

public class LoginHelpActivity extends Activity {
    	
	private static final String CONFIG_NAME = "conference7";
	
	private Button		m_logoutCtrl = null;
	private ImageButton m_backBtn = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.login_help);
		
		m_logoutCtrl = (Button)findViewById(R.id.btnDlgLogout);
		m_backBtn = (ImageButton)findViewById(R.id.imageHelpBack);
	}
	
	@Override
	protected void onResume() {
		super.onResume();		
		LinearLayout tabLogin = (LinearLayout)findViewById(R.id.tabLoginHelp);
		GrobalParams m_params = GrobalParams.GetInstance();

		// The logged-out state also sets a background image on the help tab.
		if (m_params.bLogined) {
			m_logoutCtrl.setVisibility(View.VISIBLE);
			m_backBtn.setVisibility(View.INVISIBLE);
		}
		else {
			tabLogin.setBackgroundResource(R.drawable.bg);
			m_logoutCtrl.setVisibility(View.INVISIBLE);
			m_backBtn.setVisibility(View.VISIBLE);
		}
	}
	
	public void OnBack(View v)
    {
    	finish();
    }
    
    public void OnLogout(View v)
    {
    	ClearPassword();

    	Intent intent_login = new Intent(this,LoginActivity.class);
    	Bundle b = new Bundle();
        b.putString("error", "");
        b.putString("tab", "login");
        
        intent_login.putExtras(b);
        
        startActivity(intent_login);
    }
	
    /**
     * Blanks the password in the same "conference7" preferences that the login screens use. It
     * also sets bNeedReload, which LoginJoinActivity checks on resume to refill its company field.
     */
    public void ClearPassword()
    {
	    SharedPreferences settings = getSharedPreferences(CONFIG_NAME, 0);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putString("password", "");
	    editor.commit();
	    
	    GrobalParams m_params = GrobalParams.GetInstance();
	    m_params.Password = "";
	    m_params.bLogined = false;
	    m_params.bNeedReload = true;
    }
	
}
