/*
 * Hosts five login-area screens as tabs of the TabHost, each tab starting its own activity through
 * an Intent and using its TAB_ constant as both tag and indicator. The first tab shown comes from
 * an optional "tab" string extra and falls back to the room list. After that, a group of five
 * radio buttons switches tabs by tag.
 */
package com.oblerex.conference7;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.lornevo.R;

public class LoginTabsActivity extends TabActivity {
	
	//define tab content parts.
	public static final String 
			TAB_LIST = "TabList", 
			TAB_NEW = "TabNew", 
			TAB_JOIN = "TabJoin", 
			TAB_SETTINGS = "TabSettings", 
			TAB_HELP = "TabHelp";
	
	public RadioGroup mainbtGroup;
	public TabHost		mth;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_tabs);
		
		//get tab host
		mth = getTabHost();
		
		//initialized sub intent variable
		Intent intent = new Intent(this, LoginListActivity.class);

		
	
		//initalized new tab and set content of the tab.
		TabHost.TabSpec tabSpec =  mth.newTabSpec(TAB_LIST).setIndicator(TAB_LIST);
		// Because the content is an Intent, the TabHost runs LoginListActivity inside this tab
		// rather than inflating a view.
		tabSpec.setContent(intent);
		mth.addTab(tabSpec);
		
		intent =  new Intent(this, LoginNewActivity.class);

		tabSpec = mth.newTabSpec(TAB_NEW).setIndicator(TAB_NEW);
		tabSpec.setContent(intent);
		mth.addTab(tabSpec);
		
		intent = new Intent(this, LoginJoinActivity.class);

		tabSpec = mth.newTabSpec(TAB_JOIN).setIndicator(TAB_JOIN);
		tabSpec.setContent(intent);
		mth.addTab(tabSpec);
		
		intent = new Intent(this, LoginSettingsActivity.class);

		tabSpec = mth.newTabSpec(TAB_SETTINGS).setIndicator(TAB_SETTINGS);
		tabSpec.setContent(intent);
		mth.addTab(tabSpec);
		
		intent = new Intent(this, LoginHelpActivity.class);

		tabSpec = mth.newTabSpec(TAB_HELP).setIndicator(TAB_HELP);
		tabSpec.setContent(intent);
		mth.addTab(tabSpec);
		
		
	    // A caller can pass a TAB_ value under "tab", such as "TabSettings", to open the settings
	    // tab first; with no extras or no such key, the list tab is selected.
	    Bundle extras = this.getIntent().getExtras();
	    String str = extras != null ? extras.getString("tab") : null;
	    
	    if(str != null) { //should light up a tab.
	    	mth.setCurrentTabByTag(str);
	    }
	    else
	    	mth.setCurrentTabByTag(TAB_LIST);
	    
		mainbtGroup = (RadioGroup) findViewById(R.id.main_radiogroup);
		mainbtGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				 // radio_button0 through radio_button4 map in order to the list, new, join,
				 // settings and help tabs; any other id leaves the current tab unchanged.
				 if (checkedId == R.id.radio_button0)
			        {
					 	mth.setCurrentTabByTag(TAB_LIST);
			        }
			        else if(checkedId==R.id.radio_button1){
			    		mth.setCurrentTabByTag(TAB_NEW);
			        }
			        else if(checkedId==R.id.radio_button2){
			        	mth.setCurrentTabByTag(TAB_JOIN);
			        }
			        else if (checkedId == R.id.radio_button3)
			        {
			        	mth.setCurrentTabByTag(TAB_SETTINGS);
			        }
			        else if(checkedId==R.id.radio_button4){
			        	mth.setCurrentTabByTag(TAB_HELP);
			        }
			}		   
	    });

	}
	
}
