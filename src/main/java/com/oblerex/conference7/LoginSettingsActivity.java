/*
 * Edits the user's session preferences (display name, start-after-create choice, low-quality-in-3G
 * choice and four UDP/TCP/encode/decode flags), keeping them in GrobalParams and in the
 * "conference7" SharedPreferences file. onCreate binds the controls, and onResume copies the
 * params into them and then calls Save at once. Every control handler also calls Save, which reads
 * all controls back, checks the name and rewrites both the params and the preferences. The name
 * button is changed only through the dialog that OnName opens.
 */
package com.oblerex.conference7;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lornevo.R;
import com.oblerex.conference7.data.GrobalParams;
import com.oblerex.conference7.util.Tools;

public class LoginSettingsActivity extends Activity {
	
	private TextView m_ErrorCtrl;
	private Button 	m_NameButtonCtrl;
	/**
	 * Start/Go and LowIn3G/AlwaysGood are complementary pairs: Save reads only the first radio of
	 * each pair, and onResume checks the second with the negated flag.
	 */
	private RadioButton m_StartRadioCtrl;
	private RadioButton m_GotoRadioCtrl;
	private RadioButton m_LowIn3GRadioCtrl;
	private RadioButton m_AlwaysGoodRadioCtrl;
	private CheckBox	m_UDPCheckCtrl;
	private CheckBox	m_TCPCheckCtrl;
	private CheckBox	m_EncodeCheckCtrl;
	private CheckBox 	m_DecodeCheckCtrl;
	private GrobalParams 		m_Params = null;
	private ImageButton			m_backBtn = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_settings);

		// Listen for any touches on the screen
		View sv = findViewById(R.id.scrollLoginSettingView);
		// Touching the scroll view hides the soft keyboard; returning false leaves the event
		// unconsumed, so the view still scrolls.
		sv.setOnTouchListener(new View.OnTouchListener() {
		 
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        Tools.hideSoftKeyboard(v);
		        return false;
		    }
		});
		
		m_ErrorCtrl = (TextView)findViewById(R.id.textLoginSettingLabelError);
		m_NameButtonCtrl = (Button)findViewById(R.id.editLoginSettingName);
		m_StartRadioCtrl = (RadioButton)findViewById(R.id.radioLoginSettingStart);
		m_GotoRadioCtrl = (RadioButton)findViewById(R.id.radioLoginSettingGo);
		m_LowIn3GRadioCtrl = (RadioButton)findViewById(R.id.radioLoginSettingLowIn3G);
		m_AlwaysGoodRadioCtrl = (RadioButton)findViewById(R.id.radioLoginSettingAlwaysGood);
		m_UDPCheckCtrl = (CheckBox)findViewById(R.id.checkLoginSettingUDP);
		m_TCPCheckCtrl = (CheckBox)findViewById(R.id.checkLoginSettingTCP);
		m_EncodeCheckCtrl = (CheckBox)findViewById(R.id.checkLoginSettingEncode);
		m_DecodeCheckCtrl = (CheckBox)findViewById(R.id.checkLoginSettingDecode);
		m_backBtn = (ImageButton)findViewById(R.id.imageLoginSettingBack);
		m_Params = GrobalParams.GetInstance();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		final LinearLayout tab = (LinearLayout) findViewById(R.id.tabLoginSettings);
		final LinearLayout layoutStart = (LinearLayout)findViewById(R.id.layoutLoginSettingStart);
		
		GrobalParams params = GrobalParams.GetInstance();
		// When logged in, the back button is hidden and the start-choice row is shown; otherwise
		// the screen gets the bg background and a back button, and the start-choice row is
		// removed.
		if(params.bLogined) {
			m_backBtn.setVisibility(View.GONE);
			layoutStart.setVisibility(View.VISIBLE);
			
		} else {
			tab.setBackgroundResource(R.drawable.bg);
			m_backBtn.setVisibility(View.VISIBLE);
			layoutStart.setVisibility(View.GONE);
		}
		
		if(params.bNeedReload) {
			m_NameButtonCtrl.setText(params.DisplayName);
			m_StartRadioCtrl.setChecked(params.bStartAfterCreate);
		}
		
		// Each control is filled from the params, with the second radio of each pair set to the
		// negated flag so that exactly one of the pair is checked.
		m_NameButtonCtrl.setText(m_Params.DisplayName);
		m_StartRadioCtrl.setChecked(m_Params.bStartAfterCreate);
		m_GotoRadioCtrl.setChecked(!m_Params.bStartAfterCreate);
		m_LowIn3GRadioCtrl.setChecked(m_Params.bLowIn3G);
		m_AlwaysGoodRadioCtrl.setChecked(!m_Params.bLowIn3G);
		
		m_UDPCheckCtrl.setChecked(m_Params.bUDP);
		m_TCPCheckCtrl.setChecked(m_Params.bTCP);
		m_EncodeCheckCtrl.setChecked(m_Params.bEncode);
		m_DecodeCheckCtrl.setChecked(m_Params.bDecode);
		
		m_ErrorCtrl.setText("");
		
		// Saving right after loading writes the shown values back with the name trimmed, and shows
		// the name error if the stored name is blank.
		Save();
	}
	
	public void OnBack(View v) {
		finish();
	}
	
	/**
	 * Shows a dialog prefilled with the current name. OK stores a non-empty entry in the params
	 * and on the button, hides the keyboard, closes the dialog and calls Save; Cancel only closes
	 * it.
	 */
	public void GetDisplayName() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dlg_displayname);
		dialog.setTitle(getString(R.string.displayname_title));
		
		final TextView error = (TextView)dialog.findViewById(R.id.textDisplayNameDlgError);
		final EditText name = (EditText)dialog.findViewById(R.id.editDisplayNameDlg);
		name.setText(m_Params.DisplayName);
		final Button okButton = (Button)dialog.findViewById(R.id.btnDisplayNameDlgok);
		final Button cancelButton = (Button)dialog.findViewById(R.id.btnDisplayNameDlgcancel);
		
		error.setText("");
		error.setVisibility(View.VISIBLE);
		okButton.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.VISIBLE);
		
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String displayName = name.getText().toString();
				// The check runs on untrimmed text: "  Ann " passes and Save trims it to "Ann",
				// while "   " also passes here but Save trims it to empty and shows the name
				// error.
				if(!displayName.isEmpty()) {
					m_Params.DisplayName = displayName;
					m_NameButtonCtrl.setText(displayName);
					InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
					mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
					dialog.dismiss();
					Save();
				}
				else
					error.setText(getString(R.string.validate_name));
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	public void OnName(View v) {
		GetDisplayName();
	}
	
	/**
	 * Each of these handlers only calls Save, so any click re-reads every control and rewrites all
	 * seven preference keys together.
	 */
	public void OnGoStart(View v) {
		Save();
	}
	
	public void OnGoList(View v) {
		Save();
	}
	
	public void On3GQuality(View v) {
		Save();
	}
	
	public void OnHighQuality(View v) {
		Save();
	}
	
	public void OnUDP(View v) {
		Save();
	}
	
	public void OnTCP(View v) {
		Save();
	}
	
	public void OnEncode(View v) {
		Save();
	}
	
	public void OnDecode(View v) {
		Save();
	}
	
	/**
	 * The name check only drives the error label; the trimmed name is stored in the params and
	 * preferences whether or not it is empty.
	 */
	public void Save() {
		
		//Check display name input.
		m_ErrorCtrl.setTextColor(-5242880);
		
		String name = m_NameButtonCtrl.getText().toString();
		name = name.trim(); //Trim the name field.
		
		// The empty case keeps the error colour set above; a valid name switches the label to
		// white and makes it INVISIBLE, so it still holds its space.
		if(name.isEmpty()){
			m_ErrorCtrl.setVisibility(View.VISIBLE);
			m_ErrorCtrl.setText(getString(R.string.validate_name));
		}
		else {
			m_ErrorCtrl.setTextColor(Color.WHITE);
			m_ErrorCtrl.setVisibility(View.INVISIBLE);
			m_ErrorCtrl.setText("");
		}
		
		m_Params.DisplayName = name;
		m_Params.bStartAfterCreate = m_StartRadioCtrl.isChecked();
		m_Params.bLowIn3G = m_LowIn3GRadioCtrl.isChecked();
		
		m_Params.bUDP = m_UDPCheckCtrl.isChecked();
		m_Params.bTCP = m_TCPCheckCtrl.isChecked();
		m_Params.bEncode = m_EncodeCheckCtrl.isChecked();
		m_Params.bDecode = m_DecodeCheckCtrl.isChecked();
		
		//save preference values.
		SharedPreferences prefs = getSharedPreferences("conference7", MODE_PRIVATE);
		// This is the same file and "displayname" key that LoginListActivity writes, so both
		// screens share the stored name.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("displayname", m_Params.DisplayName);
		editor.putBoolean("startaftercreate", m_Params.bStartAfterCreate);
		editor.putBoolean("lowin3g", m_Params.bLowIn3G);
		
		editor.putBoolean("udp", m_Params.bUDP);
		editor.putBoolean("tcp", m_Params.bTCP);
		editor.putBoolean("encode", m_Params.bEncode);
		editor.putBoolean("decode", m_Params.bDecode);
		
		// commit writes synchronously before Save returns.
		editor.commit();
	}
}
