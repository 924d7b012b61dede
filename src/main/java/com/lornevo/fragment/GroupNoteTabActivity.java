/*
 * Shows one group topic in two tabs, a note list and a member list, switched by a radio-button
 * header with a sliding indicator image. onCreate looks up the topic in the runtime topic map
 * using the "teId" extra and finishes at once if the topic is absent. It then builds the action
 * bar, the header and the first tab. Opening the settings screen and getting back a changed flag
 * refreshes the title and makes both back paths return that flag to the caller. The activity adds
 * itself to the shared app stack list on create, and on destroy it removes itself and clears the
 * shared group buffers.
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
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import com.lornevo.R;
import com.lornevo.activities.GroupSettingActivity;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.runtime.Runtime;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;

import java.util.ArrayList;
import java.util.List;

public class GroupNoteTabActivity extends AppCompatActivity implements View.OnClickListener {

	private static final String TAG = GroupNoteTabActivity.class.getName();

	// save current layout animation offset left.
	private int currentIndicatorLeft = 0;

	// fragment manager
	private FragmentManager fragmentManager;

	// group note list fragment
	private NoteListFragment noteListFragment;

	// group members fragment
	private GroupMemberListFragment memberListFragment;

	// radio group
	private RadioGroup rg_nav_content;

	/**
	 * Request code for the settings screen; onActivityResult only acts on results carrying this
	 * code.
	 */
	public static final int START_GROUPSETTING_REQUESTCODE = 0;
	private ImageView groupSetIv;

	/**
	 * The topic shown here, taken from the runtime topic map in onCreate; both fragments get this
	 * entity and the settings screen gets its id.
	 */
	private TopicEntity curTe;

	/**
	 * Becomes true once the settings screen reports a change and is never reset; goBackLogic sends
	 * it back as the result.
	 */
	private boolean isGroupInfoChanged = false;

	/**
	 * Set from the "isFromTeam" extra, default false; when true the tab header is hidden.
	 */
	public boolean isFromTeam=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_note_tab);
		AppBuffer.appStackList.add(this);

		String teId = (String) getIntent().getSerializableExtra("teId");
		isFromTeam = getIntent().getBooleanExtra("isFromTeam",false);
		if (Runtime.getInstance().getAllTopicEntity().containsKey(teId)) {
			curTe = (TopicEntity) Runtime.getInstance().getAllTopicEntity().get(teId);
		} else {
			// Unknown topic id: finish and return so no views or fragments are built.
			this.finish();
			return;
		}

		if(curTe != null){
			// Replaces the stored title with the one computed for the current user.
			curTe.setTitle(DataUtil.getTeTileLogical(curTe, Runtime.getInstance().getCurrentUser()));
		}

		// The header is built before the fragment manager is set, which works only because its
		// listener is attached after the first button is clicked; initView opens the first tab
		// once the manager exists.
		initActionBar();
		initNavigationHeader();

		// init fragment manager
		fragmentManager = getSupportFragmentManager();
		initView();
	}

	private void initActionBar(){
		ActionBar actBar = getSupportActionBar();
		if(actBar != null) {
			actBar.setDisplayShowHomeEnabled(false);
			actBar.setDisplayHomeAsUpEnabled(true);

			AppBarNewUtil.setBackgroundDrawable(actBar,this);
			AppBarNewUtil.setHomeAsUpIndicatorLogic(actBar, R.drawable.actionbar_back);

			// Recomputed on every call, so calling this again after a settings change shows the
			// new title.
			actBar.setTitle(DataUtil.getTeTileLogical(curTe, Runtime.getInstance().getCurrentUser()));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void initView(){
		RelativeLayout nvg_layout =(RelativeLayout)findViewById(R.id.nvg_layout);

		// Both a team launch and a topic of type "assistant" hide the whole tab header, leaving
		// only the note list.
		if(isFromTeam||"assistant".equals(curTe.getType())){
			nvg_layout.setVisibility(View.GONE);
		}
		groupSetIv = findViewById(R.id.nvg_setting_iv);
		groupSetIv.setOnClickListener(this);

		// first show the note list fragment.
		setTabSelection(0);
	}

	/**
	 * replace the shown content with the given fragment.
	 * @param fragment
	 */
	public void switchContent(ListFragment fragment) {
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// Since both fragments are cached in fields, switching back to a tab reuses the same
		// instance.
		ft.replace(R.id.group_note_fragment, fragment);
		ft.commit();
	}

	/**
	 * init current fragment.
	 * @param index
	 */
	private void setTabSelection(int index) {
		ListFragment fragmentToShow = null;

		// Index is the radio button id: 1 gives members, any other value gives notes. Each
		// fragment is created once, on first use.
		switch(index){
		case 1: //find member
			if(memberListFragment == null){
				memberListFragment = new GroupMemberListFragment(curTe);
			}
			fragmentToShow = memberListFragment;
			break;
		default: //find CONVERSATION
			if(noteListFragment == null){
				noteListFragment = new NoteListFragment(false, curTe);
			}
			fragmentToShow = noteListFragment;
			break;
		}

		switchContent(fragmentToShow);
	}

	/**
	 * initialize the navigator header.
	 */
	private void initNavigationHeader() {
		rg_nav_content = (RadioGroup) findViewById(R.id.rg_nav_content);
		final ImageView iv_nav_indicator = (ImageView) findViewById(R.id.iv_nav_indicator);
		// 获取屏幕信息
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// The division happens first, so a screen 1080 pixels wide gives 216 * 2 = 432; each tab
		// button and the indicator get this width.
		int one_8_screenWidth = (displayMetrics.widthPixels / 5) * 2;
		// 获取ViewGroup.LayoutParams布局参数
		ViewGroup.LayoutParams layoutParams = iv_nav_indicator.getLayoutParams();
		// 设置width：2/5Screen
		layoutParams.width = one_8_screenWidth;
		// 重新setLayoutParams到iv_nav_indicator
		iv_nav_indicator.setLayoutParams(layoutParams);
		// 动态添加自定义Layout的RadioButton
		List<String> listData = new ArrayList<String>();
		listData.add(this.getString(R.string.note_group_nvg_notes));
		listData.add(this.getString(R.string.note_group_nvg_members));
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		for (int i = 0; i < listData.size(); i++) {
			RadioButton rb = (RadioButton) layoutInflater.inflate(R.layout.nav_radiogroup_item, null);
			// Ids 0 and 1 equal the child positions, so the listener can use checkedId both as the
			// tab index and to find the child view.
			rb.setId(i);
			rb.setText(listData.get(i));
			// 为RadioButton设定LayoutParams
			ViewGroup.LayoutParams rb_layoutParams = new ViewGroup.LayoutParams(one_8_screenWidth, ViewGroup.LayoutParams.MATCH_PARENT);
			rb.setLayoutParams(rb_layoutParams);
			rg_nav_content.addView(rb);
		}
		// 预设被勾选的RadioButton项目
		((RadioButton) rg_nav_content.getChildAt(0)).performClick();
		// 与RadioButton做连结
		rg_nav_content.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				LogEx.d(TAG, "checkedId= "+checkedId);

				// Skips ids that match no child position, such as -1 when the checked button is
				// cleared.
				if (rg_nav_content.getChildAt(checkedId) == null) {
					return;
				}
				TranslateAnimation translateAnimation;
				// Slides from the last stored left edge to the chosen button's left edge in 50 ms.
				// Fill-after keeps the image at the end, so the next slide must start from
				// currentIndicatorLeft, which is updated after the tab switch.
				translateAnimation = new TranslateAnimation(currentIndicatorLeft, rg_nav_content
						.getChildAt(checkedId).getLeft(), 0f, 0f);
				translateAnimation.setInterpolator(new LinearInterpolator());
				translateAnimation.setDuration(50);
				translateAnimation.setFillAfter(true);// True:图片停在动画结束位置

				iv_nav_indicator.startAnimation(translateAnimation);
				// 显示现在的点击的内容
				setTabSelection(checkedId);
				// 记录当前 下标的距最左侧的 距离
				currentIndicatorLeft = rg_nav_content.getChildAt(checkedId).getLeft();
			}
		});
	}

	private void goBackLogic(){
		// Only a changed group sets a result.
		if(isGroupInfoChanged){
			Intent intent = new Intent();
			intent.putExtra("isGroupInfoChanged", isGroupInfoChanged);
			this.setResult(RESULT_OK, intent);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case android.R.id.home:
			goBackLogic();
			//finish current activity
			this.finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reads only a successful settings result that carries data; a true flag marks the change
		// and rebuilds the action bar title.
		if(requestCode == START_GROUPSETTING_REQUESTCODE && data != null && resultCode == RESULT_OK) {
			boolean result = data.getBooleanExtra("isGroupInfoChanged", false);
			if(result){
				isGroupInfoChanged = true;
				initActionBar();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Empties the shared group member, admin and note buffers in AppBuffer when this screen is
		// destroyed.
		if (AppBuffer.groupMembers != null && AppBuffer.groupMembers.size() > 0) {
			AppBuffer.groupMembers.clear();
		}
		if (AppBuffer.groupAdmins != null && AppBuffer.groupAdmins.size() > 0) {
			AppBuffer.groupAdmins.clear();
		}
		if (AppBuffer.noteList != null && AppBuffer.noteList.size() > 0) {
			AppBuffer.noteList.clear();
		}
		// Undoes the add made in onCreate, which also ran when onCreate finished early.
		if(AppBuffer.appStackList.contains(this)){
			AppBuffer.appStackList.remove(this);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if(v == groupSetIv){

			Intent intent = new Intent(this, GroupSettingActivity.class);
			intent.putExtra("teId", curTe.getId());
			this.startActivityForResult(intent, START_GROUPSETTING_REQUESTCODE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means the result is set only on the first event of a press; the
		// event still goes to super, which performs the back action.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			goBackLogic();
		}

		return super.onKeyDown(keyCode, event);
	}
}
