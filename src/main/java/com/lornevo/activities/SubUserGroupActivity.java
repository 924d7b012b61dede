/*
 * An Android screen that lists the children of one contact user group: first its sub-groups, then
 * its users, each fetched in pages of `limit` entries through the command center. Each command
 * callback turns its result into a Message for `handler`, which merges the batch into the shared
 * `list` map behind the adapter and refreshes the view. The flags allGroupsDone and allUsersDone
 * drive paging: groups are requested until a batch comes back smaller than `limit`, and only then
 * are users requested. Tapping a group opens another instance of this screen for it. Each instance
 * adds itself to AppBuffer.ContactStackList on creation and removes itself when left through home
 * or back.
 */
package com.lornevo.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.data.ContactUser;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.ui.adapter.ChatCreateAdapter;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.dradeza.CommandResult;
import org.exception.MException;
import org.util.SortedMap;

public class SubUserGroupActivity extends BaseNewActivity {

	/**
	 * Display data handed to the adapter, holding groups and then users. While groups are still
	 * paging it holds only groups, so its size is the next group offset.
	 */
	private SortedMap<String, Object> list = new SortedMap<String, Object>();
	/**
	 * Collects every group batch received.
	 */
	private SortedMap<String, ContactUserGroup> subGroupList = new SortedMap<String, ContactUserGroup>();
	/**
	 * Collects every user batch received; its size, not the size of list, is the next user offset,
	 * because list also holds groups.
	 */
	private SortedMap<String, ContactUser> subUserList = new SortedMap<String, ContactUser>();
	private String userGroupId;
	private String userGroupName;
	private ListView listView;
	private View footerView;
	private TextView loadmoreTv;
	private ProgressBar progressBar;
	/**
	 * Page size for both requests. A batch shorter than this marks that kind of child as fully
	 * loaded.
	 */
	private int limit = 20;
	private ChatCreateAdapter adapter;
	private static final int GETALLUSERGROUP_SUCCESS = 0;
	private static final int GETALLUSERGROUP_FAILED = 1;
	private static final int REFRESH_CURLIST = 2;
	/**
	 * The handler is passed to ChatCreateAdapter. A message with this code must carry as obj a
	 * String key of a ContactUserGroup in list, or the cast in handleMessage fails.
	 */
	public static final int CLICKED_SHOCK_IV = 3;
	private static final int GET_USERGROUPS_SUCCESS = 4;
	private static final int GET_USERGROUPS_FAILED = 5;
	private static final int GET_USERS_SUCCESS = 6;
	private static final int GET_USERS_FAILED = 7;
	/**
	 * Both flags are set in the command callbacks before the success message is posted, so
	 * handleMessage already sees the updated values.
	 */
	private boolean allGroupsDone;
	private boolean allUsersDone;
	private boolean isCanChatInChat;
	private String fromTeId;

	@Override
	protected void onActivityCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.chatgroup_createl_list);

		// Adds this screen to a shared stack; the home and back handlers below take it out again.
		AppBuffer.ContactStackList.add(this);

		userGroupId = getIntent().getStringExtra("userGroupId");
		userGroupName = getIntent().getStringExtra("userGroupName");
		isCanChatInChat = getIntent().getBooleanExtra("chatInChat", false);
		fromTeId = getIntent().getStringExtra("fromTeId");
		// The footer must exist before initView adds it to the ListView, and initData runs last
		// because the handler it triggers uses adapter and listView.
		initFooterView();
		initView();
		initActionBar();
		initData();
	}

	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
			AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar,
					R.drawable.actionbar_back);
			actionBar.setTitle(userGroupName);
		}
	}

	private void initFooterView() {
		footerView = LayoutInflater.from(this).inflate(R.layout.loading_footer,
				null);
		loadmoreTv = (TextView) footerView.findViewById(R.id.loading_tv);
		progressBar = (ProgressBar) footerView.findViewById(R.id.loading_probar);

	}

	/**
	 * Does nothing while list is empty. In GET_USERGROUPS_SUCCESS it runs before the batch is
	 * merged, so after the first page the footer stays hidden.
	 */
	private void showFooterMoreState(){
		if(list != null && list.size() > 0){
			footerView.setVisibility(View.VISIBLE);
			loadmoreTv.setText(getString(R.string.more));
			progressBar.setVisibility(View.GONE);
		}
	}

	private void showFooterLoadingState(){
		footerView.setVisibility(View.VISIBLE);
		loadmoreTv.setText(getString(R.string.load_earlier_loading));
		progressBar.setVisibility(View.VISIBLE);
	}

	private void initView() {
		((RelativeLayout) findViewById(R.id.action_layout))
		.setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.chatcreate_list);
		// The footer is added before setAdapter and hidden until a later page load shows it.
		listView.addFooterView(footerView);
		footerView.setVisibility(View.GONE);
		adapter = new ChatCreateAdapter(this, list, AppBuffer.selectedMap,
				handler, false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Object object = list.get(position);
				if(object instanceof ContactUserGroup){
					ContactUserGroup tempUserGroup = (ContactUserGroup) object;
					turn2SubUserGroup(tempUserGroup);
				}else if(object instanceof  ContactUser){
					ContactUser user = (ContactUser)object;
					// A user opens a profile only when the screen was started with fromTeId and
					// the user has an id; otherwise the tap only refreshes the list.
					if(fromTeId !=null && user != null && user.getId()!= null){
						Intent intent = new Intent();
						intent.putExtra("fromTeId", fromTeId);
						intent.putExtra("userId", user.getId());
						intent.putExtra("chatInChat", isCanChatInChat);
						intent.setClass(SubUserGroupActivity.this, UserProfileActivity.class);
						SubUserGroupActivity.this.startActivityForResult(intent, 152);
					}
				}
				// Sent after every tap, whichever branch ran.
				handler.sendEmptyMessage(REFRESH_CURLIST);
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					// getCount includes the footer, so this holds once the last row or the footer
					// is on screen after scrolling stops.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if(!allGroupsDone || !allUsersDone){
							// Blocks paging while fewer than one page is shown. A short first
							// group page has already chained into loading users, so scrolling adds
							// nothing there.
							if(list.size() >= limit ){
								if (listView.getFooterViewsCount() > 0) {
									showFooterLoadingState();
								}
								getSubData(false);
							}
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETALLUSERGROUP_SUCCESS:
				ProgressDialogUtil.dismiss(SubUserGroupActivity.this);
				adapter.setDataList(list);
				adapter.notifyDataSetChanged();
				break;
			case GETALLUSERGROUP_FAILED:
				ProgressDialogUtil.dismiss(SubUserGroupActivity.this);
				String error = (String) msg.obj;
				Toast.makeText(SubUserGroupActivity.this, error,
						Toast.LENGTH_LONG).show();
				break;
			case REFRESH_CURLIST:
				adapter.notifyDataSetChanged();
				break;
			case CLICKED_SHOCK_IV:
				String clickedPos = (String)msg.obj;
				ContactUserGroup tempUserGroup  = (ContactUserGroup) list.get(clickedPos);
				turn2SubUserGroup(tempUserGroup);
				break;
			case GET_USERGROUPS_SUCCESS:
				// The loading dialog is closed only after a full page (for example 20 of 20),
				// leaving more pages to load on scroll. A short page such as 5 of 20 has already
				// set allGroupsDone, so getSubData(false) goes straight on to users and the dialog
				// stays up until that request finishes.
				showFooterMoreState();
				SortedMap<String, Object> resultUserGroupList = (SortedMap<String, Object>) msg.obj;
				list.putAll(resultUserGroupList);
				if(resultUserGroupList.size() == limit){
					ProgressDialogUtil.dismiss(SubUserGroupActivity.this);
					handler.sendEmptyMessage(REFRESH_CURLIST);
				}else{
					getSubData(false);
				}

				break;
			case GET_USERGROUPS_FAILED:
				ProgressDialogUtil.dismiss(SubUserGroupActivity.this);
				String error2 = (String) msg.obj;
				Toast.makeText(SubUserGroupActivity.this, error2,
						Toast.LENGTH_LONG).show();
				break;
			case GET_USERS_SUCCESS:
				// Once both kinds are fully loaded the footer is removed, so no more-indicator
				// remains at the end of the list.
				if(allGroupsDone && allUsersDone){
					if(listView.getFooterViewsCount() > 0){
						listView.removeFooterView(footerView);
					}
				}else{
					showFooterMoreState();
				}
				ProgressDialogUtil.dismiss(SubUserGroupActivity.this);
				SortedMap<String, Object> resultAllUserList = (SortedMap<String, Object>) msg.obj;
				list.putAll(resultAllUserList);
				handler.sendEmptyMessage(REFRESH_CURLIST);
				break;
			case GET_USERS_FAILED:
				ProgressDialogUtil.dismiss(SubUserGroupActivity.this);
				String error3 = (String) msg.obj;
				Toast.makeText(SubUserGroupActivity.this, error3,
						Toast.LENGTH_LONG).show();
				break;
			}
		};
	};

	private void initData() {
		getSubData(true);
	}

	/**
	 * getSubusergroups and getSubusers
	 */
	private void getSubData(boolean isFirstTime) {
		// Only the first call shows the blocking dialog, and it always starts at group offset 0.
		if (isFirstTime) {
			showLoadingDialog();
			getSubUserGroups(userGroupId,0);
		} else {
			if (!allGroupsDone) {
				// Example: after two full group pages list has 40 entries, so the third request
				// starts at 40. An empty next page sets allGroupsDone and, being shorter than
				// limit, starts the user fetch at offset 0.
				getSubUserGroups(userGroupId,list.size());
			} else if (allGroupsDone && !allUsersDone) {
				getSubUsers(userGroupId,subUserList.size());
			}else if( allGroupsDone && allUsersDone){
			}
		}
	}

	/**
	 * get subusergroups
	 */
	private void getSubUserGroups(String userGroupId,int startIndex) {
		// Arguments are the group id, start offset, page size and a trailing null.
		Command getAllMyGroupCMD = Command.create(
				"/lornevo/ISessionModule/getSubUserGroups", userGroupId, startIndex,
				limit,null);
		getAllMyGroupCMD
		.addOnCommandResultListener(new Command.OnCommandResultListener() {

			@Override
			public void onCommandResult(CommandResult cmdResult) {
				CommandResult.ResultType resultType = cmdResult.getResultType();
				switch (resultType) {
				case Success:
					SortedMap<String, Object> resultUserGroupList = (SortedMap<String, Object>) cmdResult
							.getResult();
					// Only a batch shorter than limit ends group paging. When the group count is
					// an exact multiple of limit, one more request that returns empty is needed.
					if (resultUserGroupList.size() < limit) {
						allGroupsDone=true;
					}
					subGroupList.putAll((SortedMap) resultUserGroupList);
					Message msg = handler.obtainMessage();
					msg.what = GET_USERGROUPS_SUCCESS;
					msg.obj = resultUserGroupList;
					handler.sendMessage(msg);

					break;
				case Failed:
					Message msg2 = handler.obtainMessage();
					msg2.what = GET_USERGROUPS_FAILED;
					msg2.obj = cmdResult.getError().getMessage();
					handler.sendMessage(msg2);
					break;
				default:
					break;
				}
			}
		});
		// A synchronous MException from sending goes to the same failure message as a failed
		// result, so the dialog is closed and the error is shown.
		try {
			CommandCenter.getInstance().sendCommand(getAllMyGroupCMD);
		} catch (MException e) {
			Message msg = handler.obtainMessage();
			msg.what = GET_USERGROUPS_FAILED;
			msg.obj = e.getMessage();
			handler.sendMessage(msg);
		}

	}

	/**
	 * get sub users
	 */
	private void getSubUsers(String userGroupId,int startIndex) {
		Command getAllMyGroupCMD = Command.create(
				"/lornevo/ISessionModule/getSubUsers", userGroupId, startIndex,
				limit, false,false,null);
		getAllMyGroupCMD
		.addOnCommandResultListener(new Command.OnCommandResultListener() {

			@Override
			public void onCommandResult(CommandResult cmdResult) {
				CommandResult.ResultType resultType = cmdResult.getResultType();
				switch (resultType) {
				case Success:
					SortedMap<String, ContactUser> resultAllUserList = (SortedMap<String, ContactUser>) cmdResult
							.getResult();
					subUserList.putAll(resultAllUserList);
					// Same end rule as for groups: a short or empty batch sets allUsersDone.
					if(resultAllUserList.size() < limit){
						allUsersDone = true;
					}
					Message msg = handler.obtainMessage();
					msg.what = GET_USERS_SUCCESS;
					msg.obj = resultAllUserList;
					handler.sendMessage(msg);

					break;
				case Failed:
					Message msg2 = handler.obtainMessage();
					msg2.what = GET_USERS_FAILED;
					msg2.obj = cmdResult.getError().getMessage();
					handler.sendMessage(msg2);
					break;
				default:
					break;
				}
			}

		});
		try {
			CommandCenter.getInstance().sendCommand(getAllMyGroupCMD);
		} catch (MException e) {
			Message msg2 = handler.obtainMessage();
			msg2.what = GET_USERS_FAILED;
			msg2.obj = e.getMessage();
			handler.sendMessage(msg2);
		}

	}
	protected void showLoadingDialog() {
		// If the user cancels the dialog, pending commands are cancelled before the dialog closes.
		ProgressDialogUtil.showLoading(this, new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// The pattern matches every pending command under /lornevo/, not only the ones from
				// this screen.
				CommandCenter.getInstance().cancelCommand(
						"/lornevo/.*");
				dialog.dismiss();
			}
		});

	}
	/**
	 * A null group is ignored. fromTeId and chatInChat are passed on, so nested screens open
	 * profiles the same way as this one.
	 */
	protected void turn2SubUserGroup(ContactUserGroup tempUserGroup) {
		if(tempUserGroup != null){
			Intent intent = new Intent();
			intent.putExtra("userGroupId",
					tempUserGroup.getId());
			intent.putExtra("userGroupName",
					tempUserGroup.getName());
			intent.putExtra("fromTeId", fromTeId);
			intent.putExtra("chatInChat", isCanChatInChat);
			intent.setClass(SubUserGroupActivity.this,
					SubUserGroupActivity.class);
			startActivity(intent);
		}

	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Removes this screen from the shared stack before finishing, and only if it is still
			// there.
			if (AppBuffer.ContactStackList
					.contains(SubUserGroupActivity.this))
				AppBuffer.ContactStackList
				.remove(SubUserGroupActivity.this);
			SubUserGroupActivity.this.finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat-count check means a held back key runs the stack cleanup and finish only
		// once; the event is still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (AppBuffer.ContactStackList
					.contains(SubUserGroupActivity.this))
				AppBuffer.ContactStackList
				.remove(SubUserGroupActivity.this);
			SubUserGroupActivity.this.finish();
		}

		return super.onKeyDown(keyCode, event);
	}
}
