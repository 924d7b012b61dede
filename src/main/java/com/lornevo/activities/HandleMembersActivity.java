/*
 * Shows a group's members, minus the current user and the admins, and lets the user remove them
 * one at a time. onActivityCreate reads the intent extras, builds the header and list, and fills
 * the sorted map from AppBuffer (modelType 0) or from the UrlEntity (modelType 1). A message 162
 * carrying a member opens a confirmation dialog, and confirming sends a delete command through
 * CommandCenter. The command's result listener posts success or failure messages to the handler,
 * which updates the map, the count and removeIdList. Back or home returns the removed ids as the
 * activity result, and a permission-changed error broadcasts a notice and finishes.
 */
package com.lornevo.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.msgs.UrlEntity;
import com.lornevo.ui.adapter.HandleMemberAdapter;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.I18nUtils;

import java.util.ArrayList;
import java.util.List;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.dradeza.CommandResult;
import org.exception.MException;
import org.util.SortedMap;

/**
 * 编辑群聊成员界面
 */
public class HandleMembersActivity extends BaseNewActivity{
	private static final String TAG = HandleMembersActivity.class.getName();
	/**
	 * Dialog ids and handler message codes are separate number spaces, so
	 * REMOVE_USER_COFIRM_DIALOG and REFRESH_UI can both be 0 without clashing.
	 */
	private final static int REMOVE_USER_COFIRM_DIALOG = 0;
	private final static int NOPERM_COFIRM_DIALOG = 1;
	private final static int REFRESH_UI = 0;
	private final static int DELETE_PARTIES_SUCCESS = 1;
	private final static int DELETE_PARTIES_FAILED = 2;
	private final static int DELETE_PARTIES_FAILED_PERM_CHANGED = 3;
	private ActionBar actionBar;
	private ListView listView;
	private TextView memberNumTv;
	private int modelType;
	private String entityId;
	private String entityCreatorId;
	private UrlEntity ue;
	private String ueType;
	private View headerView;
	/**
	 * Keyed by member id and handed to the adapter itself, so removing an entry here changes what
	 * the list shows once notifyDataSetChanged runs.
	 */
	private SortedMap<String, ContactUserGroup> list = new SortedMap<String, ContactUserGroup>();
	private HandleMemberAdapter adapter;
	/**
	 * removeDone and removeIdList build up across removals and are read only by goBackLogic to
	 * build the activity result.
	 */
	private boolean removeDone = false;
	private List<String> removeIdList = new ArrayList<String>();

	/**
	 * Command listeners report through this handler, so the map, the header count and the adapter
	 * are updated inside handleMessage rather than in the listener callbacks.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
				case REFRESH_UI:
					adapter.notifyDataSetChanged();
					break;
				case 162:
					// sent by the adapter to ask for confirmation before removing a member
					ContactUserGroup member = (ContactUserGroup) msg.obj;
					Bundle b = new Bundle();
					b.putParcelable("c", member);
					showDialog(REMOVE_USER_COFIRM_DIALOG, b);
					break;
				case DELETE_PARTIES_SUCCESS:
					ProgressDialogUtil.dismiss(HandleMembersActivity.this);
					ContactUserGroup sUser = (ContactUserGroup) msg.obj;
					// The containsKey check makes a repeated success for the same member a no-op,
					// so removeIdList never gets a duplicate id.
					if(sUser != null && list.containsKey(sUser.getId())) {
						list.remove(sUser.getId());
						removeIdList.add(sUser.getId());
						memberNumTv.setText(getString(R.string.note_groupmember_membernum) + "("
								+ list.size() + ")");
						removeDone = true;
						this.sendEmptyMessage(REFRESH_UI);
					}
					
					break;
				case DELETE_PARTIES_FAILED:
					ProgressDialogUtil.dismiss(HandleMembersActivity.this);
					String errorMsg = (String) msg.obj;
					Toast.makeText(HandleMembersActivity.this,  errorMsg, Toast.LENGTH_LONG).show();
					break;
				case DELETE_PARTIES_FAILED_PERM_CHANGED:
					ProgressDialogUtil.dismiss(HandleMembersActivity.this);
					showDialog(NOPERM_COFIRM_DIALOG);
					break;
			}
		}
	};

	/**
	 * requestWindowFeature must run before any content is set, so it comes before super and
	 * setContentView. The init calls run in order because initListView needs headerView and
	 * initData writes to memberNumTv.
	 */
	protected void onActivityCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		super.onActivityCreate(savedInstanceState);
		setContentView(R.layout.handler_members_list);

		// A missing modelType gives -1, which matches neither branch in initData, so the list
		// stays empty.
		modelType = getIntent().getIntExtra("modelType", -1);
		entityCreatorId = getIntent().getStringExtra("entityCreatorId");
		entityId = getIntent().getStringExtra("entityId");
		ue = (UrlEntity) getIntent().getSerializableExtra("ue");
		ueType = getIntent().getStringExtra("ueType");

		initActionBar();
		initHeaderView();
		initListView();
		initData();

	}

	private void initActionBar() {
		actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			AppBarNewUtil.setBackgroundDrawable(actionBar, this);
			AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);
			actionBar.setTitle(getString(R.string.note_editmember_title));

		}
	}

	private void initHeaderView() {
		headerView = LayoutInflater.from(this).inflate(R.layout.grmember_edit_header, null);
		memberNumTv = (TextView) headerView.findViewById(R.id.member_num_tv);

	}

	private void initListView(){
		listView = (ListView) findViewById(R.id.member_list);
		// The header is added before setAdapter, so list position 0 is the header and members
		// start at position headerCount.
		listView.addHeaderView(headerView);
		adapter = new HandleMemberAdapter(this, list, handler);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int headerCount = listView.getHeaderViewsCount();
				if(position < headerCount) return;
				if(position > (list.size() + headerCount)) return;
			}
		});
	}
	
	/**
	 * The current user and every admin are left out of the map in both modes, so only removable
	 * members are listed.
	 */
	private void initData(){
		SimpleUser currentUser = com.lornevo.runtime.Runtime.getInstance().getCurrentUser();
		String currUserId = null;
		if(currentUser != null) {
			currUserId = currentUser.getId();
		}
		if(modelType == 0) {//s空间
			if(AppBuffer.groupMembers != null){//进这个界面之前必须先处理好AppBuffer.groupMembers，否则初始化数据会出错
				list.putAll(AppBuffer.groupMembers);
				if(currUserId != null && list.containsKey(currUserId)){
					list.remove(currUserId);
				}
				for(int i=0; i<AppBuffer.groupAdmins.size(); i++){
					SimpleUser admin = AppBuffer.groupAdmins.get(i);
					if(admin != null && list.containsKey(admin.getId())){
						list.remove(admin.getId());
					}
				}
			}
		}
		else if(modelType == 1) {//SU空间
			if(ue != null && ue.getParticipants() != null) {
				for(ContactUserGroup u : ue.getParticipants()) {
					// If no user is logged in, currUserId is null, equals returns false, and every
					// participant is added.
					if(!u.getId().equals(currUserId)){
						list.put(u.getId(), u);
					}
				}
				
				for(SimpleUser admin : ue.getAdmins()){
					if(admin != null && list.containsKey(admin.getId())){
						list.remove(admin.getId());
					}
				}
			}
		}

		// The count shows the filtered size; for example, 7 participants, one of them the current
		// user and one an admin, give the label followed by "(5)".
		memberNumTv.setText(getString(R.string.note_groupmember_membernum) + "(" + list.size() + ")");
		this.handler.sendEmptyMessage(REFRESH_UI);
	}
	

	/**
	 * showDialog(id, args) routes here. Each case builds and shows its own AlertDialog, then
	 * returns whatever super returns.
	 */
	@Deprecated
	protected Dialog onCreateDialog(int id, Bundle args) {
		switch(id) {
		case REMOVE_USER_COFIRM_DIALOG:
			final ContactUserGroup member = (ContactUserGroup) args.getParcelable("c");
			if(member != null && member.getId() != null) {
				// The member's name is put into the localized confirmation text.
				String message = I18nUtils.formatString(this, R.string.note_editmember_remove_confrim, new String[]{member.getName()});
				new AlertDialog.Builder(this).setCancelable(true).setMessage(message)
				.setNegativeButton(getString(R.string.dialog_cancel), (d, which) -> {})
				.setPositiveButton(getString(R.string.dialog_positive), (d, which) -> {
						// The loading dialog appears before the command is sent and is dismissed
						// by the handler on success or failure.
						showLoadingDialog();
						if(entityId != null && modelType == 0) {
							deleteParticipantsFromTe(entityId, member);
						}
						else if(entityId != null && modelType == 1) {
							deleteParticipantsFromUe(entityId, ueType, member);
						}
					}
				).create().show();
			}
			break;
		case NOPERM_COFIRM_DIALOG:
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setCancelable(false).setMessage(getString(R.string.no_perm_dialog_notice))
			.setPositiveButton(getString(R.string.dialog_positive), (dialog, which) -> dealWithNoPermLogical()).create().show();
			break;
		}
		return super.onCreateDialog(id, args);
	}
	

	protected void showLoadingDialog() {
		ProgressDialogUtil.showLoading(this, dialog -> {
			// Cancelling the loading dialog cancels every pending command whose path matches
			// "/lornevo/.*", not just this delete.
			CommandCenter.getInstance().cancelCommand("/lornevo/.*");
			dialog.dismiss();
		});
	}
	
	private void deleteParticipantsFromTe(String sessionId, ContactUserGroup user){
		String partTy = null;
		String partID = null;
		// Type 10 is sent as "user" and type 20 as "usergroup"; any other type sends null for both
		// the id and the type.
		if(10 == user.getType()){
			partID = user.getId();
			partTy = "user";
		}
		else if(20 == user.getType()){
			partID = user.getId();
			partTy = "usergroup";
		}
		Command param = Command.create("/lornevo/ISessionModule/deleteOneParticipant", sessionId, partID, partTy);
		// The listener is added before sendCommand, and it only posts messages, leaving all UI
		// work to the handler.
		param.addOnCommandResultListener(result -> {
			CommandResult.ResultType type = result.getResultType();
			switch(type) {
				case Success:
					
					Message msg = handler.obtainMessage();
					// The whole member travels with the message so the handler can remove it from
					// the map by id.
					msg.obj = user;
					msg.what = DELETE_PARTIES_SUCCESS;
					handler.sendMessage(msg);
					
					break;
				case Failed:
					
					msg = handler.obtainMessage();
					// 1248: permission has changed
					if(result.getError().getCode() == 1248){
						msg.what = DELETE_PARTIES_FAILED_PERM_CHANGED;
					}
					else{
						msg.obj = result.getError().getMessage();
						msg.what = DELETE_PARTIES_FAILED;
					}
					handler.sendMessage(msg);
					break;
				default:
					break;
			}
		});
		
		try {
			CommandCenter.getInstance().sendCommand(param);
		} catch (MException e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.obj = e.getMessage();
			msg.what = DELETE_PARTIES_FAILED;
			handler.sendMessage(msg);
		}
	}
	
	private void deleteParticipantsFromUe(String ueId, String uetype, ContactUserGroup user){
		// A member goes into exactly one array by type. For example, a type 10 member gives uids
		// with one id and an empty gids; type 20 gives the reverse.
		List<String> group = new ArrayList<String>();
		List<String> userTmp = new ArrayList<String>();
		if(user.getType() == 10){
			userTmp.add(user.getId());
		}
		else if(user.getType() == 20){
			group.add(user.getId());
		}
		
		String[] uids = new String[userTmp.size()];
		String[] gids = new String[group.size()];
		if(group.size() > 0) group.toArray(gids);
		if(userTmp.size() > 0) userTmp.toArray(uids);
		
		Command param = Command.create("/lornevo/ILauncherModule/deleteOrAddUeParticipants", false, uetype, ueId, gids, uids);
		param.addOnCommandResultListener(result 	-> {
			CommandResult.ResultType type = result.getResultType();
			switch(type) {
				case Success:
					UrlEntity ue = (UrlEntity) result.getResult();
					Message msg = handler.obtainMessage();
					msg.obj = user;
					msg.what = DELETE_PARTIES_SUCCESS;
					handler.sendMessage(msg);
					break;
				case Failed:
					msg = handler.obtainMessage();
					// 1248: permission has changed
					if(result.getError().getCode() == 1248){
						msg.what = DELETE_PARTIES_FAILED_PERM_CHANGED;
					}
					else{
						msg.what = DELETE_PARTIES_FAILED;
						msg.obj = result.getError().getMessage();
					}
					handler.sendMessage(msg);
					break;
				default:
					break;
			}
		});
		
		// As in deleteParticipantsFromTe, a send failure is routed as DELETE_PARTIES_FAILED so the
		// loading dialog does not stay open.
		try {
			CommandCenter.getInstance().sendCommand(param);
		} catch (MException e) {
			Message msg = handler.obtainMessage();
			msg.what = DELETE_PARTIES_FAILED;
			msg.obj = e.getMessage();
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Sets a result only if at least one member was removed. For example, removing two members
	 * returns dataChanged true and removedIds holding both ids in removal order. Otherwise no
	 * result is set here.
	 */
	private void goBackLogic() {
		if(removeDone) {
			Intent intent = new Intent();
			intent.putExtra("dataChanged", removeDone);
			String[] ids = new String[removeIdList.size()];
			removeIdList.toArray(ids);
			intent.putExtra("removedIds", ids);
			setResult(Activity.RESULT_OK, intent);
		}
	}
	
	/**
	 * The broadcast action and type code depend on modelType, and the activity finishes without
	 * setting the removal result.
	 */
	protected void dealWithNoPermLogical() {
		if(modelType == 0) {
			Intent intent = new Intent(AppBuffer.SESSIONINFORECEIVER_ACTION);
			intent.putExtra("type", 109);
			LocalBroadcastManager.getInstance(HandleMembersActivity.this).sendBroadcast(intent);
		} else if(modelType == 1) {
			Intent intent = new Intent(AppBuffer.UERECIVER_ACTION);
			intent.putExtra("type", 132);
			LocalBroadcastManager.getInstance(HandleMembersActivity.this).sendBroadcast(intent);
		}
		this.finish();
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// goBackLogic runs before super handles the item, so the result is already set when the
		// activity closes.
		case android.R.id.home:
			goBackLogic();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat-count check means holding the back key builds the result only once, before
		// super goes on with the key.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.goBackLogic();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Adds nothing to the base teardown.
	 */
	@Override
	protected void onActivityDestroy() {
		super.onActivityDestroy();
	}


}
