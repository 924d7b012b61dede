/*
 * Lets the user pick one member of the topic entity in the "teid" extra and returns it as
 * "contactUserGroup" with RESULT_OK. getParticipants loads the members into tempList, leaving out
 * the current user, and the handler copies tempList into list, which backs the adapter. Tapping a
 * group clears tempList and loads its subgroups, then, chained through GET_USERGROUPS_SUCCESS, its
 * users, so the list is replaced by that group's contents. Searching filters tempList into list by
 * name. tempList holds the full current result and list holds what is shown.
 */
package com.lornevo.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lornevo.R;
import com.lornevo.data.ContactUser;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.ui.adapter.GroupNumberChoosedAdapter;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.ui.util.SearchActionListener;
import com.lornevo.util.ActionBarUtil;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.dradeza.CommandResult;
import org.exception.MException;
import org.util.SortedMap;

public class GroupNumberChoosedActivity extends BaseActivity implements SearchActionListener {
	
	/**
	 * Handler message codes; both failure codes share one branch that shows the error text.
	 */
	private static final int GETPARTICIPANTS_SUCCESS = 0;
	private static final int GETPARTICIPANTS_FAILED = 1;
	
	private static final int GET_USERGROUPS_SUCCESS = 2;
	private static final int GET_USERGROUPS_FAILED = 3;
	
	private ListView listView;
	private GroupNumberChoosedAdapter adapter;
	private String teId;
	private String TAG = BaseActivity.class.getSimpleName();
	/**
	 * The adapter keeps this instance, so it is only cleared and refilled, never reassigned.
	 */
	private SortedMap<String,ContactUserGroup> list = new SortedMap<String,ContactUserGroup>();
	/**
	 * Unfiltered result of the latest load; searches read from it and never change it.
	 */
	private SortedMap<String,ContactUserGroup> tempList = new SortedMap<String,ContactUserGroup>();
	private SimpleUser loginer;
	private List<ContactUserGroup> userList = new ArrayList<ContactUserGroup>();
	private boolean isFromSession = false;
	private EditText searchEt;
	private ImageView deleteImg;
	private TextView searchTv;
	
	Handler handler = new Handler(){

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETPARTICIPANTS_SUCCESS:
				ProgressDialogUtil.dismiss(GroupNumberChoosedActivity.this);
				// Replaces the shown entries with the complete load result, which also drops any
				// active search filter.
				if(list != null && list.size() > 0){
					list.clear();
				}
				if(list != null){
					list.putAll(tempList);
				}
				LogEx.d(TAG, "GETPARTICIPANTS_SUCCESS list size = " + list.size());
				adapter.notifyDataSetChanged();
				break;
			case GETPARTICIPANTS_FAILED:
			case GET_USERGROUPS_FAILED:
				ProgressDialogUtil.dismiss(GroupNumberChoosedActivity.this);
				String errMsg = (String) msg.obj;
				Toast.makeText(GroupNumberChoosedActivity.this, errMsg, Toast.LENGTH_LONG).show();
				break;
		
			// Subgroups are already in tempList; loading the users next means both are there
			// before GETPARTICIPANTS_SUCCESS publishes them.
			case GET_USERGROUPS_SUCCESS:
				Bundle bundle = msg.getData();
				String id = bundle.getString("groupId");
				String parentCRID = bundle.getString("parentCRID");
				getSubUsers(id, parentCRID);
				
				break;
			}
		}
	};
	
	@Override
	protected void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.group_number_choose);
		
		teId = getIntent().getStringExtra("teid");
		loginer = getRuntime().getCurrentUser();
		initActionBar();
		initView();
		initListView();
		initData();
	}
	
	private void initView(){
		searchEt = (EditText) findViewById(com.lornevo.cchat.R.id.search_edit);
		deleteImg = (ImageView) findViewById(com.lornevo.cchat.R.id.search_cancel);
		searchTv = (TextView) findViewById(com.lornevo.cchat.R.id.search_btn);
		deleteImg.setVisibility(View.GONE);
		searchTv.setOnClickListener(v -> {
			doSearchLogical(searchEt.getText().toString().trim());
			Utils.hideSoftKeyboard(this);
		});
		deleteImg.setOnClickListener(v -> searchEt.setText(""));
		
		searchEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				LogEx.d(TAG,"afterTextChanged str ===== "+s);
				String str = searchEt.getText().toString().trim();
				if(TextUtils.isEmpty(str)){
					deleteImg.setVisibility(View.GONE);
				}else{
					deleteImg.setVisibility(View.VISIBLE);
				}
				// Filters on every edit; an empty string matches every name, so clearing the box
				// shows the full result again.
				doSearchLogical(str);
			}
		});
		searchEt.setOnEditorActionListener((v, actionId, event) -> {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					Editable keyword = searchEt.getText();
					if(!TextUtils.isEmpty(keyword)){
						doSearchLogical(searchEt.getText().toString().trim());
					}
				InputMethodManager mInputMethodManager=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				mInputMethodManager.hideSoftInputFromWindow(searchEt.getWindowToken(), 0);
			}
			return false;
		});
	}
	
	private void doSearchLogical(String text) {
		list.clear();
		// Entries are read by position and re-keyed by id, so the filtered list keeps tempList's
		// order.
		for (int i = 0; i < tempList.size(); i++) {
			ContactUserGroup cug = tempList.get(i);
			if(cug.getName().toLowerCase().contains(text.toLowerCase())){
				list.put(cug.getId(), cug);
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	private void initData(){
		ProgressDialogUtil.showLoading(this);
		getParticipants(teId);
	}
	
	private void initListView(){
		listView = (ListView) findViewById(com.lornevo.cchat.R.id.group_number_choose_listview);
		adapter = new GroupNumberChoosedAdapter(this,list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener((parent, view, position, id) -> {
			final ContactUserGroup userGroup = list.get(position);
			// type 10 is a single user, anything else is a group to open
			if (userGroup.getType() == 10) {
				userList.add(userGroup);
				Intent intent = new Intent();
				intent.putExtra("contactUserGroup", userGroup);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}else{
				// Cleared first so only the opened group's subgroups and users are shown.
				if(tempList != null && tempList.size() > 0){
					tempList.clear();
				}
				ProgressDialogUtil.showLoading(this);
				getSubUserGroups(userGroup.getId(), userGroup.getCompanyRelation());
			}
		});
	}
	
	private void initActionBar() {
		ActionBar bar = getActionBar();
		if (bar != null) {
			bar.setDisplayShowHomeEnabled(false);
			bar.setDisplayHomeAsUpEnabled(true);
			ActionBarUtil.setHomeAsUpIndicatorLogic(bar, R.drawable.actionbar_back);
			ActionBarUtil.setBackgroundDrawable(bar, this);
			bar.setTitle(getString(R.string.choose_someone_noticed));
		}
	}
	
	/**
	 * GetParticipants
	 * */
	private void getParticipants(String id){
		LogEx.d(TAG, "getParticipants");
		
		Command command = Command.create("/lornevo/ISessionModule/getDetailTeById", id);
		command.addOnCommandResultListener(result -> {
			CommandResult.ResultType type = result.getResultType();
			switch (type) {
			case Success:
				TopicEntity te = (TopicEntity) result.getResult();

				SortedMap<String,ContactUserGroup> allMembers = DataUtil.sortTeAndUeParticipantsByLetter(
						te.getParticipants(), te.getAdmins(), null);

				// An empty member map leaves tempList as it was.
				if (allMembers.size() > 0) {
					if(tempList != null && tempList.size() > 0){
						tempList.clear();
					}
					for (int i = 0; i<allMembers.size(); i++) {
						ContactUserGroup contactUserGroup = allMembers.get(i);
						tempList.put(contactUserGroup.getId(), contactUserGroup);
					}
				}
				// The current user is never offered as a choice.
				if(tempList.containsKey(loginer.getId())){
					tempList.remove(loginer.getId());
				}
				LogEx.d(TAG, "getParticipants resutl temp size = " + tempList.size());
				handler.sendEmptyMessage(GETPARTICIPANTS_SUCCESS);
				break;
			case Failed:
				Message msg = handler.obtainMessage();
				msg.obj = result.getError().getMessage();
				msg.what = GETPARTICIPANTS_FAILED;
				handler.sendMessage(msg);
				break;
			}
		});

		// A send that throws reports through the same failure message as a Failed result.
		try {
			CommandCenter.getInstance().sendCommand(command);
		} catch (MException e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.obj = e.getMessage();
			msg.what = GETPARTICIPANTS_FAILED;
			handler.sendMessage(msg);
		}
	}
	
	private void getSubUserGroups(String id, String parentId){
		Command command = Command.create(
				"/lornevo/ISessionModule/getSubUserGroups", id,
				0, Integer.MAX_VALUE - 1, parentId);
		command.addOnCommandResultListener(result -> {
			CommandResult.ResultType type = result.getResultType();
			switch (type) {
			case Success:
				SortedMap<String,ContactUserGroup> sortedMap = (SortedMap<String, ContactUserGroup>) result.getResult();
				// Only added to tempList here; nothing is shown until the users request finishes.
				tempList.putAll(sortedMap);
				Message msg = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putString("groupId", id);
				b.putString("parentCRID", parentId);
				msg.what = GET_USERGROUPS_SUCCESS;
				msg.setData(b);
				handler.sendMessage(msg);
				break;
			case Failed:
				Message msg2 = handler.obtainMessage();
				msg2.what = GET_USERGROUPS_FAILED;
				msg2.obj = result.getError().getMessage();
				handler.sendMessage(msg2);
				break;
			}
		});

		try {
			CommandCenter.getInstance().sendCommand(command);
		} catch (MException e) {
			Message msg = handler.obtainMessage();
			msg.what = GET_USERGROUPS_FAILED;
			msg.obj = e.getMessage();
			handler.sendMessage(msg);
		}
	}
	
	private void getSubUsers(String id, String parentId){
		Command command = Command.create(
				"/lornevo/ISessionModule/getSubUsers", id,
				0, Integer.MAX_VALUE - 1, false, false,parentId);
		command.addOnCommandResultListener(result -> {
			CommandResult.ResultType type = result.getResultType();
			switch (type) {
			case Success:
				SortedMap<String,ContactUser> cugs = (SortedMap<String, ContactUser>) result.getResult();
				LogEx.d(TAG, "getSubUsers result size = " + cugs.size());
				for(int i=0;i<cugs.size();i++){
					ContactUser user = cugs.get(i);
					// Leaves out the current user and wraps each other user as type 10, so tapping
					// it returns it instead of opening it.
					if(!TextUtils.equals(user.getId(), loginer.getId())){
						ContactUserGroup cug = new ContactUserGroup();
						cug.setId(user.getId());
						cug.setType(10);
						cug.setName(user.getName());
						cug.setIcon(user.getIcon());
						tempList.put(cug.getId(), cug);
					}
				}
				// Reuses the participants success code to copy tempList into the shown list.
				handler.sendEmptyMessage(GETPARTICIPANTS_SUCCESS);
				break;
			case Failed:
				Message msg = handler.obtainMessage();
				msg.what = GETPARTICIPANTS_FAILED;
				msg.obj = result.getError().getMessage();
				handler.sendMessage(msg);
				break;
			}
		});

		try {
			CommandCenter.getInstance().sendCommand(command);
		} catch (MException e) {
			// The failure code dismisses the loading dialog shown when the group was tapped.
			Message msg = handler.obtainMessage();
			msg.what = GETPARTICIPANTS_FAILED;
			msg.obj = e.getMessage();
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onTextClearn() {

	}
}
