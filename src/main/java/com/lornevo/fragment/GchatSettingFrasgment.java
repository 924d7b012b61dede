/*
 * Builds the account settings screen and carries out each choice through the command center or by
 * launching another activity. onCreateView inflates the layout and then runs initActionBar,
 * initView and initData in that order. initView finds the rows, wires clicks and sets the switch
 * icons from the runtime preferences; initData loads the account permissions and the chat font
 * size. onClick dispatches by comparing the clicked view with the stored row and icon references.
 * Logout runs its command on a worker thread and returns to the UI through sHandler. onAttach sets
 * the host activity reference and onDetach clears it, and most UI actions check it together with
 * isAdded.
 */
package com.lornevo.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.AboutActivity;
import com.lornevo.activities.ChatSettingActivity;
import com.lornevo.activities.LocationSettingActivity;
import com.lornevo.activities.LoginerProfileActivity;
import com.lornevo.activities.NotifySettingActivity;
import com.lornevo.activities.SplashActivity;
import com.lornevo.activities.UpdateUserPwdActivity;
import com.lornevo.data.AccountPerm;
import com.lornevo.runtime.Runtime;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.ObjectPersistent;
import com.lornevo.util.Utils;

import org.dradeza.CommandCenter;
import org.exception.MException;

public class GchatSettingFrasgment extends Fragment implements View.OnClickListener {
	/**
	 * Chat font size codes exchanged with the preference module; initData and the font size dialog
	 * map them to the small, medium and large labels.
	 */
	public static final Integer CHAT_FONT_SIZE_SMALL = 1;
	public static final Integer CHAT_FONT_SIZE_MEDIUM = 2;
	public static final Integer CHAT_FONT_SIZE_LARGE = 3;

	RelativeLayout profileLayout;
	RelativeLayout aboutLayout;
	RelativeLayout changePwdLayout;
	RelativeLayout chatSetLayout;
	RelativeLayout locationLayout;
	RelativeLayout logOutLayout;


	RelativeLayout shockLayout;
	ImageView shockIv;
	RelativeLayout notifyLayout;
	RelativeLayout feedbackLayout;
	
	
	RelativeLayout voiceLayout;
	ImageView voiceIv;
	
	RelativeLayout fontsizeLayout;
	TextView fontsizeTv;

	private AppCompatActivity activity;

	private AccountPerm accountPerm;
	/**
	 * Null until initData gets a value; stays null if that command throws.
	 */
	private Integer fontSize = null;
	private static final int SHOW_LOGOUT_CONFIRM_DIALOG = 2;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.setting, null,false);
		initActionBar();
		initView(root);
		initData();
		return root;
	}

	private void initActionBar() {
		// activity was set by onAttach, which runs before onCreateView.
		if(isAdded() && activity !=null){
			ActionBar actionBar = activity.getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setTitle(getString(R.string.actionbar_title_setting));
		}
	}

	private void initView(View view) {
		profileLayout = (RelativeLayout) view.findViewById(R.id.profile_layout);
		shockLayout = (RelativeLayout) view.findViewById(R.id.shock_layout);
		voiceLayout = (RelativeLayout) view.findViewById(R.id.voice_layout);
		notifyLayout = (RelativeLayout) view.findViewById(R.id.notify_layout);
		fontsizeLayout = (RelativeLayout) view.findViewById(R.id.fontsize_layout);
		feedbackLayout = (RelativeLayout) view.findViewById(R.id.feedback_layout);
		aboutLayout = (RelativeLayout) view.findViewById(R.id.about_layout);
		changePwdLayout = (RelativeLayout) view.findViewById(R.id.changepwd_layout);
		chatSetLayout = (RelativeLayout) view.findViewById(R.id.chatset_layout);
		locationLayout = (RelativeLayout) view.findViewById(R.id.location_layout);
		logOutLayout = (RelativeLayout) view.findViewById(R.id.logout_layout);
		
		shockIv = (ImageView) view.findViewById(R.id.shock_iv);
		voiceIv = (ImageView) view.findViewById(R.id.voice_iv);
		fontsizeTv = (TextView) view.findViewById(R.id.fontsize_sizeTv);

		profileLayout.setOnClickListener(this);
		notifyLayout.setOnClickListener(this);
		fontsizeLayout.setOnClickListener(this);
		shockLayout.setOnClickListener(this);
		voiceLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		changePwdLayout.setOnClickListener(this);
		chatSetLayout.setOnClickListener(this);
		locationLayout.setOnClickListener(this);
		logOutLayout.setOnClickListener(this);
		
		shockIv.setOnClickListener(this);
		voiceIv.setOnClickListener(this);
		
		// These four rows are wired for clicks above but hidden here.
		voiceLayout.setVisibility(View.GONE);
		shockLayout.setVisibility(View.GONE);
		chatSetLayout.setVisibility(View.GONE);
		locationLayout.setVisibility(View.GONE);
		
		Boolean vibration = (Boolean) Runtime.getInstance().getPreference().get("vibration");
		Boolean sound = (Boolean) Runtime.getInstance().getPreference().get("sound");
		
		// The icon's tag holds the switch state; changeSwicherState treats a missing tag as off.
		if(vibration!=null && vibration==true){
			shockIv.setImageResource(R.drawable.btn_check_on_normal);
			shockIv.setTag(true);
		}
		if(sound!=null && sound==true){
			voiceIv.setImageResource(R.drawable.btn_check_on_normal);
			voiceIv.setTag(true);
		}
		
		final SharedPreferences sp = Runtime.getInstance().getContext().getSharedPreferences("lornevoUser",Context.MODE_PRIVATE);
		String domain = sp.getString("firmdomain", null);
		if(domain != null && domain.toLowerCase().equals("examplefirm")){
			
		}else{
			// initData runs after initView, so accountPerm here holds whatever an earlier
			// onCreateView on this instance loaded, or null. A location-alert flag of 0 hides the
			// location row and restyles the chat row's background.
			if (accountPerm != null){
				if(accountPerm.getLocationAlertUserDefine()==0){
					locationLayout.setVisibility(View.GONE);
					chatSetLayout.setBackgroundResource(R.drawable.contact_item_whole_selector);
				}
			}
		}
		
	}

	private void initData() {
		
		SharedPreferences sp = Runtime.getInstance().getContext().getSharedPreferences("lornevoUser",Context.MODE_PRIVATE);
		try {
			// Any failure while restoring the object is printed and leaves accountPerm unchanged.
			accountPerm = (AccountPerm) ObjectPersistent.getObject(sp, "accountPerm");
		} catch (Throwable e) {
			e.printStackTrace();
		}
		try {
			fontSize = (Integer) CommandCenter.getInstance().executeCommand("/lornevo/IPreferenceModule/getChatFontSize");
			
			fontSizeTitle = getString(R.string.chat_setting_fontsize) +": ";
			// Codes 1, 2 and 3 select the small, medium and large labels; any other code shows
			// small.
			if(fontSize.equals(CHAT_FONT_SIZE_SMALL)){
				fontsizeTv.setText(getString(R.string.chat_setting_fontsize_small));
			}else if(fontSize.equals(CHAT_FONT_SIZE_MEDIUM)){
				fontsizeTv.setText(getString(R.string.chat_setting_fontsize_medium));
			}else if(fontSize.equals(CHAT_FONT_SIZE_LARGE)){
				fontsizeTv.setText(getString(R.string.chat_setting_fontsize_large));
			}else{
				fontsizeTv.setText(getString(R.string.chat_setting_fontsize_small));
			}
		} catch (MException e) {
			e.printStackTrace();
		}
		
	}

	private void changeSwicherState(final ImageView iv) {
		// Flips the stored state and icon, then applies the new state. For example, a tag of true
		// becomes false, shows the off image and calls changeSwicherValue(true, iv), which
		// disables the matching feature.
		Boolean on = (Boolean) iv.getTag();
		if(on!=null && on){
			iv.setTag(false);
			iv.setImageResource(R.drawable.btn_check_off_normal);
			changeSwicherValue(true,iv);
		}else{
			iv.setTag(true);
			iv.setImageResource(R.drawable.btn_check_on_normal);
			changeSwicherValue(false,iv);
		}
	}
	
	
	/**
	 * off selects disable rather than enable. The view may be either the row or its icon, so both
	 * references are compared.
	 */
	private void changeSwicherValue(boolean off,View view) {
		if(off){
			if(shockLayout==view || shockIv==view){
				disableVibration();
			}else if(voiceLayout==view || voiceIv==view){
				disableSound();
			}
		}else{
			if(shockLayout==view || shockIv==view){
				enableVibration();
			}else if(voiceLayout==view || voiceIv==view){
				enableSound();
			}
		}
	}
	
	/**
	 * 开启声音
	 */
	private void enableSound() {
		try {
			// Failures of this and the other three preference commands are only printed; the
			// switch icon has already been changed by then.
			CommandCenter.getInstance().executeCommand("/lornevo/IPreferenceModule/enableSound");
		} catch (MException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 关闭声音
	 */
	private void disableSound() {
		try {
			CommandCenter.getInstance().executeCommand("/lornevo/IPreferenceModule/disableSound");
		} catch (MException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 关闭震动
	 */
	private void disableVibration() {
		try {
			CommandCenter.getInstance().executeCommand("/lornevo/IPreferenceModule/disableVibration");
		} catch (MException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 开启震动
	 */
	private void enableVibration() {
		try {
			CommandCenter.getInstance().executeCommand("/lornevo/IPreferenceModule/enableVibration");
		} catch (MException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Clicks are matched by reference against the views stored in initView; views that match
		// none do nothing.
		if(v == profileLayout){
			if(isAdded() && activity!=null){
				Intent intent = new Intent(activity,LoginerProfileActivity.class);
				startActivity(intent);
			}
		}
		else if (v == shockLayout) {
			changeSwicherState(shockIv);
		} else if (v == voiceLayout) {
			changeSwicherState(voiceIv);
		}else if (v == notifyLayout) {
			turn2NotifySetting();
		}else if (v == feedbackLayout) {
			if(isAdded() && activity!=null){
				Utils.call4SysEmail(activity, getString(R.string.support_email),getString(R.string.support_email_subject));
			}
		}else if (v == aboutLayout) {
			turn2About();
		}else if (v == changePwdLayout) {
			Intent intent = new Intent(activity,UpdateUserPwdActivity.class);
			startActivity(intent);
		}else if (v == chatSetLayout) {
			if(isAdded() && activity!=null){
				Intent intent = new Intent(activity,ChatSettingActivity.class);
				startActivity(intent);
			}
		}else if (v == locationLayout) {
			turn2LocationSeverSet();
		}else if (v == logOutLayout) {
			if(isAdded() && activity!=null){
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(getString(R.string.confirmlogout))
				       .setCancelable(true)
				       .setPositiveButton(R.string.dialog_positive, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   // The loading dialog is shown before the thread starts, so its
				        	   // cancel listener is in place for the whole logout.
				        	   showLoadingDialog();
							   new LogOutThread().start();
				           }
				       })
				       .setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                dialog.dismiss();
				           }
				       });
				AlertDialog alert = builder.create();
				alert.show();
			}
				
		}else if (v == shockIv) {
			changeSwicherState(shockIv);
		}else if (v == voiceIv) {
			changeSwicherState(voiceIv);
		}else if(v == fontsizeLayout){
			
			if(isAdded() && activity!=null){
				CharSequence[] items = { getString(R.string.chat_setting_fontsize_small),getString(R.string.chat_setting_fontsize_medium), getString(R.string.chat_setting_fontsize_large) }; 
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(R.string.chat_setting_fontsize); 
				int item = 0;
				// Preselects the row for the current code: null or 1 gives row 0, 2 gives 1, 3
				// gives 2, and anything else 0.
				if(fontSize == null || fontSize.equals(CHAT_FONT_SIZE_SMALL)){
					item = 0;
				}else if(fontSize.equals(CHAT_FONT_SIZE_MEDIUM)){
					item = 1;
				}else if(fontSize.equals(CHAT_FONT_SIZE_LARGE)){
					item = 2;
				}else{
					item = 0;
				}
		        
				builder.setSingleChoiceItems(items, item, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							
							fontSize = CHAT_FONT_SIZE_SMALL;
							fontsizeTv.setText(getString(R.string.chat_setting_fontsize_small));
							dialog.dismiss(); 
							break;
						case 1:
							
							fontSize = CHAT_FONT_SIZE_MEDIUM;
							fontsizeTv.setText(getString(R.string.chat_setting_fontsize_medium));
							dialog.dismiss();
							break;
						case 2:
							
							fontSize = CHAT_FONT_SIZE_LARGE;
							fontsizeTv.setText(getString(R.string.chat_setting_fontsize_large));
							dialog.dismiss(); 
							break;
						}
						// Saves after the switch. For example, tapping the medium row (which is 1)
						// stores code 2 in fontSize and sends 2 to setChatFontSize.
						try {
							CommandCenter.getInstance().executeCommand("/lornevo/IPreferenceModule/setChatFontSize",fontSize);
						} catch (MException e) {
							e.printStackTrace();
						}  
						
					} 
				}); 
				
		        final AlertDialog alert = builder.create(); 
		        // A negative button added to the built dialog closes it without changing or saving
		        // the size.
		        alert.setButton(AlertDialog.BUTTON_NEGATIVE,  getString(R.string.cancle), new DialogInterface.OnClickListener() { 
		        	
		                                @Override  
		                                public void onClick(DialogInterface dialog, int which) {  
		                                	
		                                	alert.dismiss();  
		                                }  
		                        });    
		        alert.show();  
			}
			
			
	    }
	}
	
	private String fontSizeTitle = null;
	private final int DIALOG_SELECT_FONTSIZE =1; 

	private void turn2NotifySetting() {
		if(isAdded() && activity!=null){
			Intent intent = new Intent(activity,NotifySettingActivity.class);
			startActivity(intent);
		}
	}

	private void turn2About() {
		if(isAdded() && activity!=null){
			Intent intent = new Intent(activity,AboutActivity.class);
			startActivity(intent);
		}
	}
	
	private void turn2LocationSeverSet() {
		if(isAdded() && activity!=null){
			Intent intent = new Intent(activity,LocationSettingActivity.class);
			startActivity(intent);
		}
	}
	

	private static final int LOGOUT_SUCCESS = 0;
	private static final int LOGOUT_FAILED = 1;

	/**
	 * Created without a Looper, so it binds to the thread that creates the fragment and
	 * handleMessage runs there; this is how the worker thread's result reaches the UI.
	 */
	private Handler sHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A message that arrives after the fragment is detached is dropped.
			if(!isAdded()){
				return;
			}if(activity==null){
				return;
			}
			switch(msg.what){
			case LOGOUT_SUCCESS:
				ProgressDialogUtil.dismiss(activity);
				
				// Notifies local broadcast receivers of this action with type 2 before the host is
				// finished and the splash screen is started.
				Intent intent = new Intent(AppBuffer.TABBADGE);
				intent.putExtra("type", 2);
				LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
				
				activity.finish();
				ProgressDialogUtil.dismiss(activity);
				Intent intent2 = new Intent(activity,SplashActivity.class);
				startActivity(intent2);
				DataUtil.reSetDataBeforTurn2LoginActivity(null);
				break;
			case LOGOUT_FAILED:
				ProgressDialogUtil.dismiss(activity);
				// The failure text travels in msg.obj.
				String localizedMsg = (String) msg.obj;
				Toast.makeText(activity, localizedMsg, Toast.LENGTH_LONG).show();
				break;
			}
		}
		
	};
	
	private void logOut(){
		try {
			CommandCenter.getInstance().executeCommand("/lornevo/IUserModule/logout");
		} catch (MException e) {
			e.printStackTrace();
		} finally{
			// Sent in finally, so the UI proceeds as after a successful logout even when the
			// command throws MException.
			sHandler.sendEmptyMessage(LOGOUT_SUCCESS);
		}
	}
	
	private class LogOutThread extends Thread{
		@Override
		public void run() {
			// Runs the logout command off the main thread; the Thread.run call afterwards does
			// nothing, since no Runnable was supplied.
			logOut();
			super.run();
		}

	}
	
	
	protected void showLoadingDialog() {
		if(isAdded() && activity!=null){
			ProgressDialogUtil.showLoading(activity,new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the dialog cancels every command matching the pattern
					// "/lornevo/.*", not only logout. The thread may still post LOGOUT_SUCCESS
					// afterwards.
					CommandCenter.getInstance().cancelCommand("/lornevo/.*");
					dialog.dismiss();
				}			
			});			
		}
	}

	@Override
	public void onAttach(Activity activity) {
		// The host must be an AppCompatActivity, or this cast throws ClassCastException.
		this.activity = (AppCompatActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		// Clearing the reference makes the isAdded and activity checks skip UI work once the
		// fragment is detached.
		this.activity = null;
		super.onDetach();
	}


}
