/*
 * Hosts a single list fragment under a customised action bar and keeps it reachable for later
 * launches. onCreate sets up the action bar and builds a two-tab radio header, which it then
 * hides. It then shows the note list through setTabSelection, which swaps fragments into the
 * container via switchContent. A relaunch carrying the timeline extra reselects the list and
 * refreshes it. The activity adds itself to the shared AppBuffer stack on creation; on destruction
 * it empties the shared group and timeline lists and removes itself.
 */
package com.lornevo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.LogEx;

import java.util.ArrayList;
import java.util.List;

public class AcuNotifyActivity extends AppCompatActivity implements View.OnClickListener {

	private static final String TAG = AcuNotifyActivity.class.getName();

	private FragmentManager fragmentManager;
	private NoteListFragment noteListFragment;

	public static final int START_GROUPSETTING_REQUESTCODE = 0;
	/**
	 * Extra key read by onNewIntent; only the value TYPE_TURN2_TIMELINE triggers a reselect and
	 * refresh of the note list.
	 */
	public static final String TYPE_TURN2_KEY = "turn2key";
	public static final String TYPE_TURN2_TIMELINE = "turn2timeline";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogEx.d(TAG, "AcuNotifyActivity onCreate() Bundle != null : " + (savedInstanceState != null)+" this= "+this);
		// Window features must be requested before the content view is set, so this comes before
		// super.onCreate and setContentView.
		this.requestWindowFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acu_notify);
		
		// Paired with the removal in onDestroy; the list is application-wide state shared with
		// other screens.
		AppBuffer.appStackList.add(this);
		
		initActionBar();
		initNavigationHeader();
		// Must be assigned before initView, because setTabSelection commits through this manager.
		// The initial performClick in initNavigationHeader runs before this assignment, and it
		// causes no problem only because that header's change listener is attached afterwards.
		fragmentManager = getSupportFragmentManager();

		initView();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		LogEx.d(TAG, "AcuNotifyActivity onNewIntent() this= "+this);
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent calls see this launch's extras rather
		// than the first launch's.
		this.setIntent(intent);
		if (intent != null) {
			String turn = intent.getStringExtra(TYPE_TURN2_KEY);
			if (turn != null && turn.equals(TYPE_TURN2_TIMELINE)) {
				setTabSelection(0);
				// noteListFragment is non-null here because onCreate already selected tab 0
				// through initView.
				noteListFragment.doRefresh();
			}
		}
	}

	private void initActionBar() {
		ActionBar actionBar = this.getSupportActionBar();
		if(actionBar != null){
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			
			AppBarNewUtil.setBackgroundDrawable(actionBar, this);
			AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar,R.drawable.actionbar_back);
			actionBar.setTitle(R.string.acu_notify_title);
		}
	}


	private void initView() {
		setTabSelection(0);
	}

	public void switchContent(ListFragment to) {
		// Replaces whatever occupies the container. commitAllowingStateLoss lets this run even
		// after state has been saved, as can happen from onNewIntent, but the transaction may then
		// be lost on restore.
		fragmentManager.beginTransaction().replace(R.id.group_note_fragment, to).commitAllowingStateLoss();
	}

	/**
	 * 设置Tabs的选中状态
	 * 
	 * @param index
	 */
	private void setTabSelection(int index) {
		NoteListFragment fragment = null;
		switch (index) {
		case 0:
		default:
			// Created once and reused, so later selections and refreshes act on the same instance.
			if (noteListFragment == null) {
				noteListFragment = new NoteListFragment(true,null);
			}
			fragment = noteListFragment;
			break;
		case 1:
			break;
		}
		switchContent(fragment);
	}

	
	private List<String> nvgList;
	private RadioGroup rg_nav_content;
	private int currentIndicatorLeft = 0;
	private void initNavigationHeader() {
		RelativeLayout nvg_layout = (RelativeLayout) findViewById(R.id.nvg_layout);
		nvg_layout.setVisibility(View.GONE);
		rg_nav_content = (RadioGroup) findViewById(R.id.rg_nav_content);
		
		final ImageView iv_nav_indicator = (ImageView) findViewById(R.id.iv_nav_indicator);
        
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Despite the name this is half the display width, given to each of the two tabs and to
        // the indicator; for example 540 pixels each on a 1080-pixel display.
        int screenWidth = dm.widthPixels/2;
        
        ViewGroup.LayoutParams para = iv_nav_indicator.getLayoutParams();
        para.width = screenWidth;
        iv_nav_indicator.setLayoutParams(para);
        
        nvgList = new ArrayList<String>();
		nvgList.add(getString(R.string.note_group_nvg_notes));
		nvgList.add(getString(R.string.note_group_nvg_members));
		
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < nvgList.size(); i++) {
			RadioButton radioButton = (RadioButton) inflater.inflate(
					R.layout.nav_radiogroup_item, null);
			// Ids equal the child index, so checkedId in the listener below can be passed straight
			// to getChildAt and setTabSelection.
			radioButton.setId(i);
			radioButton.setText(nvgList.get(i));
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					screenWidth, ViewGroup.LayoutParams.MATCH_PARENT);

			radioButton.setLayoutParams(params);

			rg_nav_content.addView(radioButton);
		}
		// Checks the first tab before the listener is attached, so this click neither animates nor
		// calls setTabSelection.
		rg_nav_content.getChildAt(0).performClick();
		
		rg_nav_content.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				LogEx.d(TAG, "checkedId= "+checkedId);
				
				if(rg_nav_content.getChildAt(checkedId)!=null){
					// slide the indicator under the checked tab
		            TranslateAnimation animation = new TranslateAnimation(
		            		currentIndicatorLeft,
		            		rg_nav_content.getChildAt(checkedId).getLeft(), 0f, 0f);
		            animation.setInterpolator(new LinearInterpolator());
		            animation.setDuration(50);
		            animation.setFillAfter(true);
		            iv_nav_indicator.startAnimation(animation);
		            setTabSelection(checkedId);
		            // Remembered as the start point of the next animation; with fillAfter the
		            // indicator stays drawn at this offset.
		            currentIndicatorLeft = rg_nav_content.getChildAt(checkedId).getLeft();
				}
			}
		});
		
	}
	

	@Override
	public void onClick(View v) {
	}
	
	private void goBackLogic() {
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			goBackLogic();
			// The home arrow closes the activity; the event is still passed on to the superclass.
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		LogEx.d(TAG, "AcuNotifyActivity onDestroy() this= "+this);
		// The shared buffers are emptied when this screen is destroyed, so other screens cannot
		// count on their contents afterwards.
		if(AppBuffer.groupMembers !=null && AppBuffer.groupMembers.size()>0){
			AppBuffer.groupMembers.clear();
		}
		if(AppBuffer.groupAdmins !=null && AppBuffer.groupAdmins.size()>0){
			AppBuffer.groupAdmins.clear();
		}
		if(AppBuffer.timeLineDataList !=null && AppBuffer.timeLineDataList.size()>0){
			AppBuffer.timeLineDataList.clear();
		}
		
		if (AppBuffer.appStackList.contains(this)) {
			AppBuffer.appStackList.remove(this);
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of a held back key runs goBackLogic; super still handles the key,
		// so back still closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			goBackLogic();
		}
		return super.onKeyDown(keyCode, event);
	}

}
