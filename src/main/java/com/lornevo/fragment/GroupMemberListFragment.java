/*
 * Shows the members of one topic in a header grid, with a header that holds the member count and
 * an edit button, and it keeps that grid in step with the shared member cache in AppBuffer. On
 * first show it copies members from AppBuffer.groupMembers if the cache is filled, and otherwise
 * it sends a server command through CommandCenter. Every result, broadcast and edit-screen outcome
 * becomes a message to myHandler, which rebuilds list and refreshes the adapter on the handler's
 * thread. The add permission decides whether a local "add" placeholder sits at index 0 of list,
 * and the member count is worked out from that.
 */
package com.lornevo.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.CreateChatGroupActivity;
import com.lornevo.activities.HandleMembersActivity;
import com.lornevo.activities.SubUserGroupActivity;
import com.lornevo.activities.UserProfileActivity;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.ui.HeaderGridView;
import com.lornevo.ui.adapter.GroupMembersAdapter;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.UserCacheManager;

import java.util.HashMap;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.exception.MException;
import org.util.SortedMap;

public class GroupMemberListFragment extends ListFragment implements View.OnClickListener {

	private static final String TAG = GroupMemberListFragment.class.getName();  
	
	/**
	 * Message codes for myHandler, each handled by one case of its switch; the command callback
	 * and the broadcast receiver post these codes and never touch the views themselves.
	 */
	private static final int GETPARTICIPANTS_SUCCESS = 0;
	private static final int GETPARTICIPANTS_FAILED = 1;
	private static final int REFRESH_UI = 2;
	private static final int ADD_GRMEMBERS_SUCCESS = 3;
	
	/**
	 * Activity request code for HandleMembersActivity; it shares numbers with the handler codes
	 * but is only compared in onActivityResult.
	 */
	private static final int REQUST_CODE_OPEN_EDITMEMBERVIEW = 4;
	private static final int REFRESH_4_DATACHANGED = 5;
	private static final int REFRESH_4_GETDATA_FROMSERVER = 6;
	private static final int PERM_HAD_CHANGED = 7;
	
	private Activity activity;
    private TopicEntity curTe;
	private View headerView;

	/**
	 * Member rows shown by the adapter, read by position in the click listener; when the add
	 * permission is 1 or 2, index 0 holds the placeholder from checkAddPermission.
	 */
	private SortedMap<String, ContactUserGroup> list;
	private SortedMap<String, SimpleUser> admins;
	
	private TextView grMemberEditTv;
	private TextView noPerShowPartTv;//have no permission of showParticipants 
	private TextView grMemberNumTv;
	
	private HeaderGridView gridView;
    private GroupMembersAdapter adapter;
    
    private GrMembersActionReciver receiver;
    private TopicEntity.Permission permission;
    /**
     * Set when a permission-change broadcast arrives; refreshUIAfterNewPerm clears it once the
     * edit button has been updated.
     */
    private boolean needRefreshUIAfterPermChanged = false;
    
	/**
	 * Created without a Looper, so it runs on the thread that constructs the fragment; the server
	 * callback may arrive on another thread, and posting here moves the list and view updates onto
	 * this one.
	 */
	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// STEP1:
			case GETPARTICIPANTS_SUCCESS:
                if (!isAdded() || activity == null)
                    return ;
				ProgressDialogUtil.dismiss(activity);
				SortedMap<String, ContactUserGroup> result = (SortedMap<String, ContactUserGroup>) msg.obj;
				if(result.size()>0){
					AppBuffer.groupMembers.putAll(result);
				}
				// curTe's permission was replaced in the command callback, so it is read again
				// before checkAddPermission decides whether to insert the placeholder.
				permission = curTe.getPerm();
				list.clear();
				// Clearing first and inserting the placeholder before putAll keeps it at index 0
				// with the server rows after it.
				checkAddPermission ();
				list.putAll(result);
				showPartiesNumLogical();
				LogEx.d(TAG, "GETPARTICIPANTS_SUCCESS list size = " + list.size());
				adapter.notifyDataSetChanged();
				refreshUIAfterNewPerm();
				break;
			case GETPARTICIPANTS_FAILED:
				if (activity == null)
					return;
				ProgressDialogUtil.dismiss(activity);
				String description = (String) msg.obj;
				Toast.makeText(activity, description, Toast.LENGTH_LONG).show();
				break;
			case REFRESH_UI:
				adapter.notifyDataSetChanged();
				break;
			case ADD_GRMEMBERS_SUCCESS:
				LogEx.d(TAG,
						"befor add new data list size = "
								+ list.size());
				// Added members are kept per topic id in AppBuffer.addResutlMap, under the keys
				// "usergroups" and "users"; both sets are merged into the visible list and the
				// shared cache.
				if (AppBuffer.addResutlMap
						.containsKey(curTe.getId())) {
					HashMap<String, SortedMap<String, ContactUserGroup>> addResultMap = AppBuffer.addResutlMap
							.get(curTe.getId());
					if (addResultMap.containsKey("usergroups")) {
						SortedMap<String, ContactUserGroup> ugMap = addResultMap
								.get("usergroups");
						if (ugMap != null && ugMap.size() > 0) {
							LogEx.d(TAG, "new ugMap size = "
									+ ugMap.size());
							list.putAll(ugMap);
							AppBuffer.groupMembers.putAll(ugMap);

						}
					}
					if (addResultMap.containsKey("users")) {
						SortedMap<String, ContactUserGroup> userMap = addResultMap
								.get("users");
						if (userMap != null && userMap.size() > 0) {
							LogEx.d(TAG, "new userMap size = "
									+ userMap.size());
							list.putAll(userMap);
							AppBuffer.groupMembers.putAll(userMap);
						}
					}
					LogEx.d(TAG,
							"after add new data list size = "
									+ list.size());
					myHandler.sendEmptyMessage(REFRESH_UI);
					// This clears the whole map, including entries kept for other topic ids.
					AppBuffer.addResutlMap.clear();
				}
				// The count is updated even when no entry exists for this topic.
				showPartiesNumLogical();
				break;
			case REFRESH_4_DATACHANGED:
				// Rebuilds from the cache after members were removed in onActivityResult, again
				// with the placeholder first.
				list.clear();
				checkAddPermission();
				list.putAll(AppBuffer.groupMembers);
				showPartiesNumLogical();
				LogEx.d(TAG,
						"REFRESH_4_DATACHANGED list size = "
								+ list.size());
				myHandler.sendEmptyMessage(REFRESH_UI);
				break;
			case REFRESH_4_GETDATA_FROMSERVER:
				showLoadingDialog();
				getParticipants(curTe.getId());
				break;
				
			case PERM_HAD_CHANGED:
				// The reload path ends in GETPARTICIPANTS_SUCCESS, which calls
				// refreshUIAfterNewPerm with the new permissions.
				needRefreshUIAfterPermChanged = true;
				myHandler.sendEmptyMessage(REFRESH_4_GETDATA_FROMSERVER);
				break;
			default:
				break;
			}
		}
	};

	public GroupMemberListFragment() {

	}
	
	/**
	 * When the system recreates a fragment it uses the no-argument constructor, so curTe stays
	 * null and onActivityCreated only logs a warning.
	 */
	public GroupMemberListFragment(TopicEntity te){
		this.curTe = te;
		//仅当传入之后才赋值
		this.permission = te.getPerm();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_groupmember_list, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogEx.d(TAG, "onActivityCreated");
		list = new SortedMap<String, ContactUserGroup>();
		admins = new SortedMap<String, SimpleUser>();
        // Order matters: the header must exist before initListView adds it to the grid, and the
        // receiver is registered before the first load starts.
        if(curTe!=null){
        	initHeaderView ();
        	initListView ();
            registerBroadcastReceiver();
            //必要条件准备完成以后再执行获取数据请求
            initData();
        }else{
        	LogEx.w(TAG, "curTe is null");
        }
    }

	/**
	 * Depends on activity, which onAttach sets before this runs.
	 */
	private void initHeaderView() {
		headerView = LayoutInflater.from(activity).inflate(R.layout.group_member_header, null);
		grMemberNumTv = (TextView) headerView.findViewById(R.id.gr_members_num_tv);
		grMemberEditTv = (TextView) headerView.findViewById(R.id.gr_members_edit_btn);
		grMemberEditTv.setOnClickListener(this);
		//如果有权限删除成员，就显示编辑按钮
		if(1 == curTe.getPerm().getDeleteParticipants()){
			grMemberEditTv.setVisibility(View.VISIBLE);
		}else{
			grMemberEditTv.setVisibility(View.INVISIBLE);
		}
	}
	
	private void initListView(){
		// These views are looked up in the activity's hierarchy, not in the fragment's own view.
		noPerShowPartTv = (TextView) activity.findViewById(R.id.noperm_showpart_tv);
		LogEx.d(TAG, "initListView");
		gridView = (HeaderGridView) activity.findViewById(R.id.member_gridv);
		gridView.addHeaderView(headerView);
		adapter = new GroupMembersAdapter(activity,null,curTe.getTitle(),curTe.getPerm());
		// The adapter receives the list and admins fields; the handler changes these same fields
		// and then calls notifyDataSetChanged.
		adapter.setData(list, admins);
		gridView.setAdapter(adapter);
		//添加GridView点击监听
		gridView.setOnItemClickListener((parent,view,position,id)->{
			// skip the cells taken by the header row
			int innerPos = position - 3;
			if(innerPos<0)
				return;
			// Looks up the row by index, so position 3 maps to index 0, which is the add
			// placeholder when the user may add members.
			ContactUserGroup ug = list.get(innerPos);
			if(ug.getType() == ContactUserGroup.VIEWTYPE_USERGROUP){
				Intent intent = new Intent(activity,SubUserGroupActivity.class);
				intent.putExtra("userGroupId", ug.getId());
				intent.putExtra("userGroupName", ug.getName());
				intent.putExtra("chatInChat", permission.getChatInChat() == 1 ? true : false);
				intent.putExtra("fromTeId", curTe.getId());
				startActivity(intent);
			}else if(ug.getType() == ContactUserGroup.VIEWTYPE_USER){
				Intent intent = new Intent();
				intent.putExtra("fromTeId", curTe.getId());
				intent.putExtra("userId", ug.getId());
				intent.putExtra("chatInChat", permission.getChatInChat() == 1 ? true : false);
				intent.setClass(activity, UserProfileActivity.class);
				// Request code 152 gets no handling in onActivityResult beyond the super call.
				startActivityForResult(intent, 152);
			}else if(ug.getType() == ContactUserGroup.VIEWTYPE_LOCAL_ADD) {
				//执行添加或者新建群组的逻辑处理
				dealWithAddOrCreateNewLogical();
			}
		});
	}
	
	private void initData() {
		LogEx.d(TAG, "initData");
		//先判断是否有权限可以显示参与者，如果没有权限显示，就提示同时隐藏界面
		if(permission.getShowParticipants()==1){
			noPerShowPartTv.setVisibility(View.GONE);
			
			// With a filled cache the server is not asked; admins are copied only when the admin
			// cache is also non-empty.
			if(AppBuffer.groupMembers.size()>0){
                checkAddPermission();
                list.putAll(AppBuffer.groupMembers);
				if(AppBuffer.groupAdmins.size()>0){
					admins.putAll(AppBuffer.groupAdmins);
				}
				showPartiesNumLogical();
				myHandler.sendEmptyMessage(REFRESH_UI);
				
			}else{
				showLoadingDialog();
				getParticipants(curTe.getId());
			}
		}else{
			noPerShowPartTv.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
			//还需要将listVIew 不显示 
			this.getListView().setVisibility(View.GONE);	
		}
		
	}
	
	private void refreshUIAfterNewPerm() {
		// Resets the flag and applies the same delete-permission rule as initHeaderView, using the
		// permissions that curTe now holds.
		needRefreshUIAfterPermChanged = false;
		//如果有权限删除成员，就显示编辑按钮
		if(1 == curTe.getPerm().getDeleteParticipants()){
			grMemberEditTv.setVisibility(View.VISIBLE);
		}else{
			grMemberEditTv.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * show a loadingViewDialog
	 */
	protected void showLoadingDialog() {
		// The loading dialog is dismissed in the GETPARTICIPANTS_SUCCESS and
		// GETPARTICIPANTS_FAILED cases.
		ProgressDialogUtil.showLoading(activity, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog cancels every pending command matching "/lornevo/.*", not
                // only the participants request.
                CommandCenter.getInstance().cancelCommand("/lornevo/.*");
                dialog.dismiss();
            }
        });
	}

	/**
	 * Values 1 and 2 both insert the same placeholder under a fixed id; any other value inserts
	 * nothing, and the click listener maps a placeholder click to dealWithAddOrCreateNewLogical.
	 */
	private void checkAddPermission() {
		//添加一个假的UserGroup用来显示添加新成员用的
        if (1 == this.permission.getAddParticipants()){
            ContactUserGroup ug = new ContactUserGroup();
            ug.setId("aaaaaaaaaa");
            ug.setType(ContactUserGroup.VIEWTYPE_LOCAL_ADD);
            list.insert(0, ug.getId(), ug);
        }else if (2 == this.permission.getAddParticipants()){
            ContactUserGroup ug = new ContactUserGroup();
            ug.setId("aaaaaaaaaa");
            ug.setType(ContactUserGroup.VIEWTYPE_LOCAL_ADD);
            list.insert(0, ug.getId(), ug);
        }
	}

	private void showPartiesNumLogical() {
		// 显示成员数量的逻辑处理
		// 执行这一步应该list已经完整
		int grMemberNum = 0;
		// Treats any non-zero add permission as meaning the placeholder is in list, so one is
		// subtracted: 5 members plus the placeholder gives size 6 and shows "5", while 120 members
		// show "99+".
		if (permission.getAddParticipants() == 0) {
			grMemberNum = list.size();
		} else {
			grMemberNum = list.size() - 1;
		}
		LogEx.d(TAG, "showPartiesNumLogical list.size = " + list.size()+"  grMemberNum= "+grMemberNum);
		// A count of zero leaves the header text as it was.
		if (grMemberNum > 0) {
			grMemberNumTv.setText(grMemberNum>99?"99+":""+grMemberNum);
		}
	}

	/**
	 * With add permission 2, the other participant of the topic is passed as singleChatUid when
	 * one can be found.
	 */
	private void dealWithAddOrCreateNewLogical() {
		Intent intent = new Intent(activity, CreateChatGroupActivity.class);
		intent.putExtra("wherefrom", 102);
		intent.putExtra("curIsRoot", true);
		intent.putExtra("addPartiesAction", permission.getAddParticipants());
		intent.putExtra("sessionId",curTe.getId());
		//来自群聊成员界面，添加成员或者新建群
		intent.putExtra("modleType", 0);
		//只能添加一个人进去，也就是创建私聊会话
		if(curTe.getPerm().getAddParticipants()==2){
			SimpleUser creator = getTeCreator();
			if(creator != null){
				intent.putExtra("singleChatUid", creator.getId());
			}
		}
		startActivity(intent);
	}
	
	/**
	 * only for topic
	 */
	private SimpleUser getTeCreator() {
		// Returns the cached user for the first non-null participant id that differs from the
		// current user, so for ids [me, u2] it returns u2's entry; it returns null when there are
		// no ids or no such id.
		if(curTe.getpIds()!=null){
			SimpleUser curUser = com.lornevo.runtime.Runtime.getInstance().getCurrentUser();
			for(String id : curTe.getpIds()){
				if(id!=null && !id.equals(curUser.getId())){
					return UserCacheManager.getInstance().getUserIfExist(id);
				}
			}
		}
		return null;
	}
	
	private void registerBroadcastReceiver() {
		//注册广播接收者
		IntentFilter filter = new IntentFilter();
        filter.addAction(AppBuffer.SESSIONINFORECEIVER_ACTION);
        receiver = new GrMembersActionReciver();
        // Local broadcasts only reach this process; the receiver is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver,filter);
	}
	
	/**
	 * 取得会话成员
	 */
	private void getParticipants(String teId) {
		
		// The callback turns each outcome into a handler message and does not update any view
		// itself.
		Command command = Command.create("/lornevo/ISessionModule/getDetailTeById",teId);
		command.addOnCommandResultListener((r) -> {
			switch (r.getResultType()) {
			case Success:
				TopicEntity te = (TopicEntity)r.getResult();
            	//设置相应的权限
            	if(te!=null && curTe!=null){
            		curTe.setPerm(te.getPerm());
            	}
            	// Admins are replaced, both here and in AppBuffer.groupAdmins, only when the
            	// response contains at least one; otherwise the earlier admins stay.
            	if (te!=null && te.getAdmins()!=null && te.getAdmins().length>0) {
            		admins.clear();
            		for(SimpleUser user: te.getAdmins()){
            			admins.put(user.getId(), user);
            		}
            		AppBuffer.groupAdmins.clear();
            		AppBuffer.groupAdmins.putAll(admins);
            	}
            	// A null response gives an empty map; otherwise the participants are sorted by
            	// DataUtil and then copied in that index order into a map keyed by member id.
            	SortedMap<String, ContactUserGroup> resutl = te == null ? new SortedMap<String, ContactUserGroup>() : DataUtil.sortTeAndUeParticipantsByLetter(te.getParticipants(), te.getAdmins(), null);
                SortedMap<String, ContactUserGroup> resultSorting = new SortedMap<>();
                if (resutl.size()>0) {
                	for(int i=0;i<resutl.size();i++){
	                    ContactUserGroup ug = resutl.get(i);
	                    resultSorting.put(ug.getId(),ug);
                	}
                }
				LogEx.d(TAG, "getParticipants resutl temp size = "+resultSorting.size());
				Message msg = myHandler.obtainMessage();
				msg.obj = resultSorting;
				msg.what = GETPARTICIPANTS_SUCCESS;
				myHandler.sendMessage(msg);
				break;
			case Failed:
				msg = myHandler.obtainMessage();
				msg.obj = r.getError().getMessage();
				msg.what = GETPARTICIPANTS_FAILED;
				myHandler.sendMessage(msg);
				break;
			default:
				break;
			}
		});
		try {
			CommandCenter.getInstance().sendCommand(command);
		} catch (MException e) {
			e.printStackTrace();
			Message msg = myHandler.obtainMessage();
			msg.obj = e.getMessage();
			msg.what = GETPARTICIPANTS_FAILED;
			myHandler.sendMessage(msg);
		}
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// onDestroy runs before onDetach, so activity is still set at this point.
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
	}
	
	@Override
	public void onClick(View v) {
		if(v == grMemberEditTv){
			Intent intent = new Intent(activity,HandleMembersActivity.class);
			intent.putExtra("modelType", 0);
			intent.putExtra("entityId", curTe.getId());
			intent.putExtra("entityCreatorId", curTe.getCreatorUId());
			startActivityForResult(intent,REQUST_CODE_OPEN_EDITMEMBERVIEW);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results from the edit screen that report dataChanged together with a non-empty
		// removedIds array change anything.
		if (requestCode == REQUST_CODE_OPEN_EDITMEMBERVIEW && data!=null && resultCode==Activity.RESULT_OK) {
			boolean dataChanged = data.getBooleanExtra("dataChanged", false);
			if (dataChanged) {
				//需要将改变的数据重新更新
				String[] removedIds = data.getStringArrayExtra("removedIds");
				if (removedIds!=null && removedIds.length>0) {
					// Removed ids are dropped from both shared caches; REFRESH_4_DATACHANGED then
					// rebuilds the list from the member cache.
					for(String removedId : removedIds){
                    	if(AppBuffer.groupMembers.containsKey(removedId)){
                    		AppBuffer.groupMembers.remove(removedId);
                    		
                    	}
                    	if(AppBuffer.groupAdmins.containsKey(removedId)){
                    		AppBuffer.groupAdmins.remove(removedId);
                    		
                    	}
                    }
                    //刷新成员列表
                    myHandler.sendEmptyMessage(REFRESH_4_DATACHANGED);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAttach(Activity activity) {
		LogEx.d(TAG, "call onAttach");
		this.activity = activity;
		super.onAttach(activity);
	}
	
	@Override
	public void onDetach() {
		LogEx.d(TAG, "call onDetach");
		// Handler cases check for null here so that late results after detach are ignored.
		activity = null;
		super.onDetach();
	}

	class GrMembersActionReciver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(AppBuffer.SESSIONINFORECEIVER_ACTION)){ 
                // A missing type gives -1 and is ignored; 105 merges added members, 108 reloads
                // from the server, and 109 marks a permission change before reloading.
                int type = intent.getIntExtra("type", -1);
                switch (type) {
				case 105:
					//刷新群主频道界面的成员数量数据
					myHandler.sendEmptyMessage(ADD_GRMEMBERS_SUCCESS);
					break;
				case 108:
					//从服务器重新获取成员数据并刷新
					myHandler.sendEmptyMessage(REFRESH_4_GETDATA_FROMSERVER);
					break;
				case 109:
					//权限数据需要重新进行请求服务器
					myHandler.sendEmptyMessage(PERM_HAD_CHANGED);
					break;
				default:
					break;
				}
			}
		}
	}
}
