/*
 * Lets the user browse a contact hierarchy one level per activity instance and pick users and user
 * groups, then either creates a chat or adds the picks as participants, depending on the launch
 * extras. The root level fetches one complete list. Deeper levels page their data: groups first,
 * then users, `limit` at a time. Every instance shares the selection in `AppBuffer.selectedMap`
 * and sits on `AppBuffer.ContactStackList`, so a finished action closes the whole stack at once.
 * Server calls go through `CommandCenter`, and their results are posted to `MyHandler`, which
 * updates the UI and decides the next request.
 */
package com.lornevo.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.data.ContactUser;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.data.msgs.UrlEntity;
import com.lornevo.runtime.Runtime;
import com.lornevo.ui.adapter.ChatCreateAdapter;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.dradeza.CommandResult;
import org.exception.MException;
import org.util.SortedMap;

/**
 * One instance exists per hierarchy level. Each adds itself to `AppBuffer.ContactStackList` when
 * created, and a completed or refused action later finishes every instance on that list.
 */
public class CreateChatGroupActivity extends BaseNewActivity implements View.OnClickListener {

	private static final String TAG = "CreateChatGroupActivity";

	/**
	 * `what` codes for `MyHandler`. `NOPERM_COFIRM_DIALOG` is a dialog id and the request codes
	 * are activity result codes, so their values may overlap the message codes (both 0 here)
	 * without conflict.
	 */
	public static final int CLICKED_CHECKBOX = 13;
	public static final int CLICKED_SHOCK_IV = 3;
	private static final int NOPERM_COFIRM_DIALOG = 0;
	private static final int CREATE_CHATGROUP_SUCCESS = 8;
	private static final int CREATE_CHATGROUP_FAILED = 9;
	private static final int ADD_TE_PARTIES_SUCCESS = 10;
	private static final int ADD_TE_PARTIES_FAILED = 11;
	private static final int ADD_UE_PARTIES_SUCCESS = 14;
	private static final int ADD_UE_PARTIES_FAILED = 15;
	private static final int GETALLUSERGROUP_SUCCESS = 0;
	private static final int GETALLUSERGROUP_FAILED = 1;
	private static final int GET_USERGROUPS_SUCCESS = 4;
	private static final int GET_USERS_SUCCESS = 6;
	private static final int GET_USERS_FAILED = 7;
	private static final int GET_USERGROUPS_FAILED = 5;
	private static final int REFRESH_CURLIST = 2;
	private static final int CHATDETAIL_REQUEST_CODE = 12;
	private static final int CHOOSE_USER_REQUEST_CODE = 18;
	private static final int ADD_PARTIES_OR_CREATE_FAILED_NO_PERM = 16;
	/**
	 * User ids equal to this are removed from every user page, so the current user can never be
	 * picked. It is null when no user is logged in.
	 */
	private String loginerUId;//当前登录用户的UId

	/**
	 * Handed to the adapter by reference. At the root it is replaced wholesale by the server
	 * result, which is why the adapter is re-pointed with `setDataList`. At sub levels, pages of
	 * groups and then users are appended. The code reads it both by key (`dealWithSelected`) and
	 * by position (item clicks).
	 */
	private SortedMap<String,Object> list = new SortedMap<>();//当前一级或者多级列表查询出来的数据
	/**
	 * Collects every loaded sub group. Its size is subtracted from `list.size()` to work out how
	 * many users are already loaded.
	 */
	private SortedMap<String,ContactUserGroup> subGroupList = new SortedMap<String,ContactUserGroup>();//当前多级列表组的总数据
	private SortedMap<String,ContactUser> subUserList = new SortedMap<String,ContactUser>();//当前多级列表用户的总数据

	private ListView listView;
	private ChatCreateAdapter adapter ;
	private Button positiveBtn;
	private Button negativeBtn;
	private String userGroupId;
	private String parentCRID;//企业模式下的组节点的公司关系ID

	/**
	 * Chooses the positive-button branch in `onClick` and the follow-up in `turn2ChatList`. The
	 * default of -1 matches no branch, so with a selection the button then does nothing.
	 */
	private int whereFrom;

	/**
	 * Defaults to 1 when the extra is absent. In `onClick`, 1 adds participants directly and 2
	 * goes through the chat detail screen first.
	 */
	private int addPartiesAction;
	private int modleType;//会话或者Ue
	private String ueType;
	private String add4SessionId;
	/**
	 * Only the launching caller sets this extra. Child levels opened by `turn2SubUserGroup` do not
	 * pass it, so they read false.
	 */
	private boolean curIsRoot;//标识当前层级
	/**
	 * Page size for both group and user requests. A page shorter than this marks that kind of data
	 * as fully loaded.
	 */
	private int limit =20;
	private View footerView;
	private TextView loadmoreTv;
	private ProgressBar progressBar;
	/**
	 * The two paging flags: groups must finish before users are requested, and the footer is
	 * removed once both are true.
	 */
	private boolean allGroupsDone;
	private boolean allUsersDone;
	private String parentName;//子层级标题

	private ActionReciver receiver ;

	/**
	 * Leaves the footer untouched while nothing is listed, so an empty level never shows a "more"
	 * prompt.
	 */
	private void showFooterMoreState(){
		if(list!=null && list.size()>0){
			footerView.setVisibility(View.VISIBLE);
			loadmoreTv.setText(getString(R.string.more));
			progressBar.setVisibility(View.GONE);
		}
	}

	private void showFooterLoadingState(){
		footerView.setVisibility(View.VISIBLE);
		loadmoreTv.setText(this.getString(R.string.load_earlier_loading));
		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Must run before `initView`, which attaches `footerView` to the list. It is inflated without
	 * a parent because the ListView adopts it as a footer.
	 */
	private void initFooterView() {
		footerView = LayoutInflater.from(this).inflate(R.layout.loading_footer, null);
		loadmoreTv = (TextView) footerView.findViewById(R.id.loading_tv);
		progressBar = (ProgressBar) footerView.findViewById(R.id.loading_probar);
	}

	/**
	 * Passes the search screen the scope of the current level. At the root that is every listed
	 * group. At a sub level it is only the current group. Groups that carry a company relation are
	 * sent separately from plain group ids.
	 */
	protected void turn2SearchUsersActivity(){
		Intent intent = new Intent();
		List<String> ugidsList = new ArrayList<>();
		List<String> cridsList = new ArrayList<>();

		if(curIsRoot){
			for (int i = 0;i<list.size();i++) {
				Object obj = list.get(i);
				if(obj instanceof ContactUserGroup){
					ContactUserGroup ug = (ContactUserGroup) obj;
					if(TextUtils.isEmpty(ug.getCompanyRelation())){
						ugidsList.add(ug.getId());
					}else{
						// Composite key in the form relation, underscore, group id. For example
						// relation "r1" and group "g7" give "r1_g7".
						cridsList.add(ug.getCompanyRelation()+"_"+ug.getId());
					}
				}
			}
		}else{
			// A sub level reached without a company relation searches by plain group id. Otherwise
			// the same composite form is built from `parentCRID`.
			if(parentCRID==null){
				ugidsList.add(userGroupId);
			}else{
				cridsList.add(parentCRID + "_"+userGroupId);
			}
		}


		// Arrays are sized exactly to each list, so an empty list still yields a non-null
		// zero-length array extra.
		String [] ugidsArray = new String[ugidsList.size()];
		String [] cridsArray = new String[cridsList.size()];
		if(ugidsList.size()>0) ugidsList.toArray(ugidsArray);
		if(cridsList.size()>0) cridsList.toArray(cridsArray);

		intent.putExtra("modleType", modleType);
		intent.putExtra("ugidsArray", ugidsArray);
		intent.putExtra("cridsArray", cridsArray);
		intent.putExtra("wherefrom", whereFrom);
		intent.putExtra("ueType", ueType);
		intent.putExtra("addPartiesAction", addPartiesAction);
		intent.putExtra("sessionId", add4SessionId);
		intent.setClass(this, SearchUsersActivity.class);
		startActivity(intent);
	}

	/**
	 * Leaves one level only. The selection is cleared just when leaving the root, so picks made in
	 * a child level survive a return to its parent.
	 */
	protected void gobackLogical() {
		if(AppBuffer.ContactStackList.contains(this)){
			AppBuffer.ContactStackList.remove(this);
		}

		if(curIsRoot){
			AppBuffer.selectedMap.clear();
		}

		this.finish();
	}

	@Override
	protected void onActivityCreate(Bundle savedInstanceState) {

		// Window features must be requested before `setContentView`, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.chatgroup_createl_list);

		// Registered before any work starts so `dealWithCloseActivityAndCacheLogic` can finish
		// this level along with the others.
		AppBuffer.ContactStackList.add(this);

		whereFrom= getIntent().getIntExtra("wherefrom", -1);
		addPartiesAction = getIntent().getIntExtra("addPartiesAction", 1);
		ueType = getIntent().getStringExtra("ueType");
		add4SessionId = getIntent().getStringExtra("sessionId");
		userGroupId = getIntent().getStringExtra("userGroupId");
		parentName = getIntent().getStringExtra("parentName");
		parentCRID = getIntent().getStringExtra("parentCRID");
		modleType = getIntent().getIntExtra("modleType", 0);//默认是会话问询
		curIsRoot = getIntent().getBooleanExtra("curIsRoot", false);
		// For addPartiesAction 2 at the root, the peer of the current single chat is preselected
		// so it becomes part of the new group, when the caller knows it.
		if(curIsRoot && addPartiesAction==2 && getIntent().getStringExtra("singleChatUid") != null){
			String uid = getIntent().getStringExtra("singleChatUid");
			// Preselects the chat peer under its id, the same key that `dealWithSelected` uses for
			// toggling.
			ContactUser user = DataUtil.getContactUserFromSimpleUser(uid);
			AppBuffer.selectedMap.put(user.getId(),user);
		}

		loginerUId = (Runtime.getInstance().getCurrentUser()!=null)?Runtime.getInstance().getCurrentUser().getId():null;


		// Order matters. The footer must exist before `initView` adds it, and `updataeCounts`
		// needs `positiveBtn`, which `initView` binds.
		initFooterView();
		initView();
		initActionBar();
		initData();

		updataeCounts();
		registerBroadcastReceiver();
	}

	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if(actionBar!=null){
			actionBar.setDisplayHomeAsUpEnabled(true);
			AppBarNewUtil.setBackgroundDrawable(actionBar, this);
			AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar,R.drawable.actionbar_back);
			actionBar.setDisplayShowHomeEnabled(false); //logo原始样式不显示
			if(parentName!=null){
				actionBar.setTitle(parentName);
			}else{
				actionBar.setTitle(getString(R.string.session_create_title));
			}
		}
	}

	private void initView() {
		positiveBtn = (Button) findViewById(R.id.positive_btn);
		negativeBtn = (Button) findViewById(R.id.negative_btn);
		if (TextUtils.equals(getString(R.string.oem_name), "cat")) {
			positiveBtn.setTextColor(Color.WHITE);
			negativeBtn.setTextColor(Color.WHITE);
			positiveBtn.setBackgroundResource(R.drawable.bg_blue);
			negativeBtn.setBackgroundResource(R.drawable.bg_blue);
		}
		positiveBtn.setOnClickListener(this);
		negativeBtn.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.chatcreate_list);
		// Kept hidden until the first page arrives. `showFooterMoreState` reveals it, and the
		// scroll listener or user load removes it once both paging flags are set.
		listView.addFooterView(footerView);
		footerView.setVisibility(View.GONE);

		// The adapter shares this `list`, the global selection map and `handler`. List changes
		// therefore reach the screen only after `notifyDataSetChanged`.
		adapter = new ChatCreateAdapter(this,list,AppBuffer.selectedMap,handler,true);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions map straight into `list`. A group opens a deeper level, and a user
				// toggles its selection.
				Object obj = list.get(position);
				if(obj instanceof ContactUserGroup){
					turn2SubUserGroup((ContactUserGroup)obj);
				}else if(obj instanceof ContactUser ){
					//点击用户切换选中状态
					String uid = ((ContactUser) obj).getId();
					dealWithSelected(uid);
				}
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 当不滚动时
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// 判断是否滚动到底部
					if (view.getLastVisiblePosition() == view.getCount()-1) {
						LogEx.d(TAG,"onScroll Buttom" +"   allGroupsDone= "+allGroupsDone+"   allUsersDone = "+allUsersDone);
						// With nothing left to fetch, the footer is removed instead of showing a
						// loading state.
						if(allGroupsDone && allUsersDone)
						{
							if(listView.getFooterViewsCount()>0){
								listView.removeFooterView(footerView);
							}
							return;
						}

				//加载更多功能的代码
						if(listView.getFooterViewsCount()>0){
							showFooterLoadingState();
						}
						// `getSubData(false)` decides from the paging flags whether the next page
						// is groups or users.
						getSubData(false);
					}
				}

			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {

			}
		});

	}




	//整体数据初始化
	private void initData(){
		// The root gets one complete list in a single call. Deeper levels start paging at offset 0
		// with groups.
		if(curIsRoot){
			showLoadingDialog();
			getAllUserGroup();
		}else{
			getSubData(true);
		}
	}
	/**
	 * Opens the next level as a new instance. It forwards the mode extras and uses the group's id,
	 * name and company relation as that level's scope and title.
	 */
	protected void turn2SubUserGroup(ContactUserGroup ug){
		if(ug!=null){
			Intent intent = new Intent();
			intent.putExtra("modleType", modleType);
			intent.putExtra("userGroupId", ug.getId());
			intent.putExtra("parentName", ug.getName());
			intent.putExtra("parentCRID", ug.getCompanyRelation());
			intent.putExtra("wherefrom", whereFrom);
			intent.putExtra("ueType", ueType);
			intent.putExtra("addPartiesAction", addPartiesAction);
			intent.putExtra("sessionId", add4SessionId);
			intent.setClass(this, CreateChatGroupActivity.class);
			startActivity(intent);

		}

	}
	@Override
	public void onClick(View v) {
		// An empty selection only shows a toast. Otherwise the branch is chosen by the
		// `whereFrom`, `modleType` and `addPartiesAction` combination.
		if(v==positiveBtn){
			if(AppBuffer.selectedMap.size()==0){
				Toast.makeText(this, getString(R.string.session_create_unselect_notice), Toast.LENGTH_LONG).show();
			}else{
				// For example, one selected user makes `isGroupChat` false, so a single chat is
				// created at once. Two users, or any group, go through the detail screen instead.
				if(whereFrom == 101 || (whereFrom == 103 && modleType==0) ){
					if(isGroupChat()){
						//进入群聊详情页面,设置参数配置
						turn2CreateChatDetail();
					}else{
						createChatByType("singlechat",null);//单聊直接创建
					}
				}else if(whereFrom == 102 && modleType==0){
					if(addPartiesAction==1){
						addPaties2Session(add4SessionId);
					}else if(addPartiesAction==2){
						turn2CreateChatDetail();
					}
				}else if(whereFrom == 104 && modleType==1){
					if(addPartiesAction==1){
						addParties2Ue(add4SessionId,ueType);
					}
				}else if(whereFrom == 105){
					//管理员自由分会话
					String name = DataUtil.getHintTeTitle(AppBuffer.selectedMap);
					createChatByType("adminchat",name);
				}
			}
		}else if(v==negativeBtn){
			dealWithCloseActivityAndCacheLogic();
		}
	}

	/**
	 * The result comes back in `onActivityResult` under `CHATDETAIL_REQUEST_CODE`.
	 */
	private void turn2CreateChatDetail() {
		Intent intent = new Intent();
		intent.setClass(this, CreateChatGroupDetailActivity.class);
		startActivityForResult(intent, CHATDETAIL_REQUEST_CODE);//requestcode = 12
	}

	/**
	 * Fetches the root list. Both the callback result and a send-time `MException` are turned into
	 * handler messages, so all UI work runs in `handleMessage`.
	 */
	private void getAllUserGroup(){
		Command cmd = Command.create("/lornevo/ISessionModule/getFreeChat");
		cmd.addOnCommandResultListener(result -> {
			switch (result.getResultType()) {
				case Success:
					// The field is replaced here, off the UI path. `GETALLUSERGROUP_SUCCESS` then
					// rebinds the adapter to the new map.
					list = (SortedMap<String, Object>) result.getResult();
					handler.sendEmptyMessage(GETALLUSERGROUP_SUCCESS);
					break;
				case Failed:
					Message msg = handler.obtainMessage();
					msg.what = GETALLUSERGROUP_FAILED;
					msg.obj = result.getError().getMessage().toString();
					handler.sendMessage(msg);
					break;
				default:
					break;
			}
		});
		try {
			CommandCenter.getInstance().sendCommand(cmd);
		} catch (MException e) {
			Message msg = handler.obtainMessage();
			msg.what = GETALLUSERGROUP_FAILED;
			msg.obj = e.getMessage();
			handler.sendMessage(msg);
		}
	}

	/**
	 * Only a first load shows the blocking dialog. Later pages rely on the footer's loading state.
	 */
	private void getSubData(boolean isFirstLoad){
		if(isFirstLoad){
			showLoadingDialog();
			getSubUserGroups(userGroupId, 0);
		}else{
			if(!allGroupsDone){
				// While groups are still paging, `list` holds only groups, so its size is the
				// group offset.
				getSubUserGroups(userGroupId, list.size());
			}else if (allGroupsDone && !allUsersDone) {
				//用list长度减去subGroupList长度作为已加载用户数，即用户分页的偏移量
				int userOffset = (list.size()-subGroupList.size())>0?(list.size()-subGroupList.size()):0;
				getSubUsers(userGroupId, userOffset);
			}else if(allGroupsDone && allUsersDone){
				//无数据可加载动做了
			}
		}
	}

	/**
	 * `parentCRID` is passed with each page request, so pages inside a company relation group are
	 * queried in that context.
	 */
	private void getSubUserGroups(String ugId,int offset){
		Command cmd = Command.create("/lornevo/ISessionModule/getSubUserGroups",ugId,offset,limit,parentCRID);
		cmd.addOnCommandResultListener(result -> {
			switch (result.getResultType()) {
				case Success:
					SortedMap<String,ContactUserGroup> ugs = (SortedMap<String, ContactUserGroup>) result.getResult();
					// Evaluated in the result callback before the handler runs, so the flag is
					// already set when `GET_USERGROUPS_SUCCESS` calls `getSubData` again.
					if(ugs.size()<limit){
						//表明是全部的用户组完成了
						allGroupsDone  = true;
					}
					subGroupList.putAll(ugs);
					Message msg = handler.obtainMessage();
					msg.what = GET_USERGROUPS_SUCCESS;
					msg.obj = ugs;
					handler.sendMessage(msg);
					break;
				case Failed:
					msg = handler.obtainMessage();
					msg.what = GET_USERGROUPS_FAILED;
					msg.obj = result.getError().getMessage();
					handler.sendMessage(msg);
					break;
				default:
					break;
			}
		});
		try {
			CommandCenter.getInstance().sendCommand(cmd);
		} catch (MException e) {
			Message msg = handler.obtainMessage();
			msg.what = GET_USERGROUPS_FAILED;
			msg.obj = e.getMessage();
			handler.sendMessage(msg);
		}
	}
	/**
	 * Same request and reply pattern as `getSubUserGroups`, with two extra boolean arguments sent
	 * as false.
	 */
	private void getSubUsers(String ugId,int offset){
		LogEx.d(TAG,"getSubUsers offset = "+offset);
		Command cmd = Command.create("/lornevo/ISessionModule/getSubUsers",ugId,offset,limit,false,false,parentCRID);
		cmd.addOnCommandResultListener(result -> {
			switch (result.getResultType()) {
				case Success:
					SortedMap<String,ContactUser> users = (SortedMap<String,ContactUser>) result.getResult();
					LogEx.d(TAG,"getSubUsers result size = "+users.size());
					// Tested before the current user is removed, so a full page of 20 that
					// includes that user still counts as full and paging continues.
					if(users.size()<limit){
						//表明全部用户加载完成
						allUsersDone = true;
					}
					if(users!=null && loginerUId!=null && users.containsKey(loginerUId)){
						users.remove(loginerUId);
					}
					subUserList.putAll(users);
					Message msg = handler.obtainMessage();
					msg.what = GET_USERS_SUCCESS;
					msg.obj = users;
					handler.sendMessage(msg);
					break;
				case Failed:
					msg = handler.obtainMessage();
					msg.what = GET_USERS_FAILED;
					msg.obj = result.getError().getMessage();
					handler.sendMessage(msg);
					break;
				default:
					break;
			}
		});
		try {
			CommandCenter.getInstance().sendCommand(cmd);
		} catch (MException e) {
			Message msg = handler.obtainMessage();
			msg.what = GET_USERS_FAILED;
			msg.obj = e.getMessage();
			handler.sendMessage(msg);
		}
	}

	//判断是否为群聊：选择了群组或多于一个用户
	private boolean isGroupChat() {
		// Stops at the first group, or at the second user. One user alone yields false, meaning a
		// single chat.
		List<String> userlist = new ArrayList<>();
		int modletype = 1;//0为群聊,1为单聊
		for(int i = 0;i<AppBuffer.selectedMap.size();i++){
			Object obj = AppBuffer.selectedMap.get(i);
			if(obj instanceof ContactUserGroup){
				modletype =  0;
				break;
			}else if((obj instanceof ContactUser)){
				userlist.add(((ContactUser) obj).getId());
				if(userlist.size()>1){//0为群聊
					modletype =  0;
					break;
				}
			}
		}
		return modletype==0;
	}
	//根据类型创建会话
	private void createChatByType(String type,String name){
		// Shows the blocking dialog first. It is dismissed by whichever success or failure message
		// the request produces.
		showLoadingDialog();

		List<String> ugidList = new ArrayList<>();
		List<String> uidList = new ArrayList<>();
		for(int i = 0;i<AppBuffer.selectedMap.size();i++){
			Object obj = AppBuffer.selectedMap.get(i);
			if(obj instanceof ContactUserGroup){
				ugidList.add(((ContactUserGroup) obj).getId());
			}else if(obj instanceof ContactUser){
				uidList.add(((ContactUser) obj).getId());
			}
		}
		// A single chat with exactly one selected user is named after that user. Otherwise the
		// `name` argument is kept, which may be null.
		if ("singlechat".equals(type) && AppBuffer.selectedMap.size()==1) {
			Object obj = AppBuffer.selectedMap.get(0);
			if(obj instanceof ContactUser){
				name = ((ContactUser) obj).getName();
			}
		}

		String[] ugidsArray = new String[ugidList.size()];
		String[] uidsArray = new String[uidList.size()];
		if(ugidList.size() > 0){
			ugidList.toArray(ugidsArray);
		}
		if(uidList.size() > 0){
			uidList.toArray(uidsArray);
		}
		HashMap<String, Object> adminChatConfigMap = null;
		// The admin chat config lists the current user as the only entry under "auids" and sends a
		// set of permission flags with the request.
		if("adminchat".equals(type)){
			adminChatConfigMap = new HashMap<>();
			adminChatConfigMap.put("auids",new String[]{Runtime.getInstance().getCurrentUser().getId()});

			boolean allowChat = false;
			boolean allowBroadcast = false;
			boolean allowParticipant = false;
			boolean allowLocation = false;
			boolean allowDismiss = false;
			boolean allowDelete = false;
			boolean allowDestruct = false;

			String groupNormal = this.getString(R.string.chat_detail_group_normal);
			String groupDestruct = this.getString(R.string.chat_detail_group_destruct);
			String groupBroadcast = this.getString(R.string.chat_detail_group_broadcast);
			this.getString(R.string.chat_detail_sub1);
			this.getString(R.string.chat_detail_sub2);

			if(groupNormal.equals(groupNormal)){
				allowChat = true;
				allowParticipant = true;
			}else if(groupNormal.equals(groupDestruct)){
				allowDestruct = true;
				allowChat = true;
				allowParticipant = true;
			}else if(groupNormal.equals(groupBroadcast)){
				allowBroadcast = true;
			}
			adminChatConfigMap.put("allowBroadcast",allowBroadcast);
			adminChatConfigMap.put("allowDelete",allowDelete);
			adminChatConfigMap.put("allowDestruct",allowDestruct);
			adminChatConfigMap.put("allowDismiss",allowDismiss);
			adminChatConfigMap.put("allowLocation",allowLocation);
			adminChatConfigMap.put("allowChat",allowChat);
			adminChatConfigMap.put("allowParticipant",allowParticipant);
		}

		Command cmd = Command.create("/lornevo/ISessionModule/createChatByType", type, name,ugidsArray,uidsArray,adminChatConfigMap);
		cmd.addOnCommandResultListener(result -> {
			switch (result.getResultType()) {
				case Success:
					TopicEntity mTEntity = (TopicEntity) result.getResult();
					Message msg = handler.obtainMessage();
					msg.what = CREATE_CHATGROUP_SUCCESS;
					msg.obj = mTEntity;
					handler.sendMessage(msg);
					break;
				case Failed:
					msg = handler.obtainMessage();
					// This error code is routed to the non-cancelable no-permission dialog instead
					// of a toast. The same mapping is used in the two participant-adding methods.
					if(result.getError().getCode()==1248){
						msg.what = ADD_PARTIES_OR_CREATE_FAILED_NO_PERM;
					}else{
						msg.obj = result.getError().getMessage();
						msg.what = CREATE_CHATGROUP_FAILED;
					}
					handler.sendMessage(msg);

					break;
				default:
					break;
			}
		});
		try {
			CommandCenter.getInstance().sendCommand(cmd);
		} catch (MException e) {
			Message msg = handler.obtainMessage();
			msg.what = CREATE_CHATGROUP_FAILED;
			msg.obj = e.getMessage();
			handler.sendMessage(msg);
		}
	}

	//向会话添加成员
	private void addPaties2Session(String sessionId){
		// Splits the global selection into group ids and user ids, the same way `createChatByType`
		// does.
		showLoadingDialog();

		List<String> ugidList = new ArrayList<>();
		List<String> uidList = new ArrayList<>();
		for(int i = 0;i< AppBuffer.selectedMap.size();i++){
			Object obj = AppBuffer.selectedMap.get(i);
			if(obj instanceof ContactUserGroup){
				ugidList.add(((ContactUserGroup) obj).getId());
			}else if(obj instanceof ContactUser){
				uidList.add(((ContactUser) obj).getId());
			}
		}

		String[] ugidsArray = new String[ugidList.size()];
		String[] uidsArray = new String[uidList.size()];
		if(ugidList.size()>0) ugidList.toArray(ugidsArray);
		if(uidList.size()>0) uidList.toArray(uidsArray);
		Command cmd = Command.create("/lornevo/ISessionModule/addParticipants", sessionId,ugidsArray,uidsArray);
		cmd.addOnCommandResultListener(result -> {
			switch (result.getResultType()) {
				case Success:
					HashMap<String,Object> map = (HashMap<String, Object>) result.getResult();
					// A non-empty result map is kept in `AppBuffer.addResutlMap` under the session
					// id. An empty or null result stores nothing.
					if(map!=null && map.size()>0){
						AppBuffer.addResutlMap.put(sessionId, (HashMap) map);
					}
					handler.sendEmptyMessage(ADD_TE_PARTIES_SUCCESS);
					break;
				case Failed:
					Message msg = handler.obtainMessage();
					if(result.getError().getCode()==1248){
						msg.what = ADD_PARTIES_OR_CREATE_FAILED_NO_PERM;
					}else{
						msg.obj = result.getError().getMessage();
						msg.what = ADD_TE_PARTIES_FAILED;
					}
					handler.sendMessage(msg);
					break;
				default:
					break;
			}
		});
		try {
			CommandCenter.getInstance().sendCommand(cmd);
		} catch (MException e) {
			Message msg = handler.obtainMessage();
			msg.what = ADD_TE_PARTIES_FAILED;
			msg.obj = e.getMessage();
			handler.sendMessage(msg);
		}
	}
	//添动态面板UE添加参与者
	private void addParties2Ue(String sessionId,String type){
		// The request sends `true`, then the UE type, the session id and the split ids. Success
		// carries the returned `UrlEntity` to the handler.
		showLoadingDialog();

		List<String> ugidList = new ArrayList<>();
		List<String> uidList = new ArrayList<>();
		for(int i = 0;i< AppBuffer.selectedMap.size();i++){
			Object obj = AppBuffer.selectedMap.get(i);
			if(obj instanceof ContactUserGroup){
				ugidList.add(((ContactUserGroup) obj).getId());
			}else if(obj instanceof ContactUser){
				uidList.add(((ContactUser) obj).getId());
			}
		}

		String[] ugidsArray = new String[ugidList.size()];
		String[] uidsArray = new String[uidList.size()];
		if(ugidList.size()>0) ugidList.toArray(ugidsArray);
		if(uidList.size()>0) uidList.toArray(uidsArray);
		Command cmd = Command.create("/lornevo/ILauncherModule/deleteOrAddUeParticipants",true, type, sessionId,ugidsArray,uidsArray);
		cmd.addOnCommandResultListener(result -> {
			switch (result.getResultType()) {
				case Success:
					UrlEntity ue = (UrlEntity) result.getResult();
					Message msg = handler.obtainMessage();
					msg.what = ADD_UE_PARTIES_SUCCESS;
					msg.obj = ue;
					handler.sendMessage(msg);
					break;
				case Failed:
					msg = handler.obtainMessage();
					if(result.getError().getCode()==1248){
						msg.what = ADD_PARTIES_OR_CREATE_FAILED_NO_PERM;
					}else{
						msg.obj = result.getError().getMessage();
						msg.what = ADD_UE_PARTIES_FAILED;
					}
					handler.sendMessage(msg);
					break;
				default:
					break;
			}
		});
		try {
			CommandCenter.getInstance().sendCommand(cmd);
		} catch (MException e) {
			Message msg = handler.obtainMessage();
			msg.what = ADD_UE_PARTIES_FAILED;
			msg.obj = e.getMessage();
			handler.sendMessage(msg);
		}

	}
	/**
	 * A null entity returns early, so the screens stay open and the selection stays intact.
	 */
	protected void turn2ChatList(TopicEntity mTEntity) {
		if(mTEntity==null){
			return;
		}
		AppBuffer.createdSessionSucess = true;
		// For 101 and 102 the new session is opened directly. With `addPartiesAction` 2 a type-100
		// broadcast is also sent to the session receiver.
		if(whereFrom == 101 || whereFrom == 102){
			Intent intent = new Intent(this, SessionActivity.class);
			intent.putExtra("sessionId", mTEntity.getId());
			startActivity(intent);
			if(addPartiesAction==2){
				Intent action = new Intent(AppBuffer.SESSIONRECEIVER_ACTION);
				action.putExtra("type", 100);
				LocalBroadcastManager.getInstance(this).sendBroadcast(action);
			}
		}else if(whereFrom == 103){
			Intent intent = new Intent(AppBuffer.FORWARDRECEIVER_ACTION);
			intent.putExtra("type", 103);
			intent.putExtra("te", mTEntity);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}else if(whereFrom == 105){
			Intent intent = new Intent(AppBuffer.FORWARDRECEIVER_ACTION);
			intent.putExtra("type", 103);
			intent.putExtra("te", mTEntity);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}

		// Runs for every non-null entity, closing all hierarchy levels and clearing the selection.
		dealWithCloseActivityAndCacheLogic();
	}

	/**
	 * Shared by every request in this screen. Each handler branch that ends a request dismisses
	 * it.
	 */
	protected   void  showLoadingDialog(){
		ProgressDialogUtil.showLoading(CreateChatGroupActivity.this, new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog cancels every pending command whose name matches the
				// "/lornevo/" pattern, not only the one started here.
				CommandCenter.getInstance().cancelCommand("/lornevo/.*");
				dialog.dismiss();
			}
		});
	}

	/**
	 * A blank or whitespace-only name only shows a toast and leaves the dialog's outcome unused.
	 * Any other name creates a "freechat" with the trimmed text.
	 */
	protected void showConfirmDialog(){
		final EditText editText = new EditText(this);
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.session_create_dialog_title))
				.setMessage(getString(R.string.session_create_dialog_msg))
				.setView(editText)
				.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton(getString(R.string.dialog_positive), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = editText.getText().toString().trim();
						if(name==null || "".equals(name)){
							Toast.makeText(CreateChatGroupActivity.this, getString(R.string.session_create_noname_notice), Toast.LENGTH_LONG).show();
						}else{
							createChatByType("freechat",name);
						}
					}
				}).create().show();
	}

	/**
	 * Shown through the deprecated managed-dialog path by `showDialog(NOPERM_COFIRM_DIALOG)`. It
	 * cannot be cancelled, so the user must confirm, which leads to `dealWithNoPermLogical`.
	 */
	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id, Bundle args) {
		switch (id) {
		case NOPERM_COFIRM_DIALOG:
			Dialog dialog = new AlertDialog.Builder(this)
			.setCancelable(false)
			.setMessage(getString(R.string.no_perm_dialog_notice))
			.setPositiveButton(getString(R.string.dialog_positive), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dealWithNoPermLogical();
				}
			})
			.create();
			dialog.show();
			break;

		default:
			break;
		}
		return super.onCreateDialog(id, args);
	}
	//没有添加成员权限操作
	protected void dealWithNoPermLogical() {
		// Notifies the relevant screen of the refusal, type 109 for sessions or 132 for UE, then
		// closes the whole stack.
		if(modleType==0){
			//说明是向会话添加成员
			Intent intent = new Intent(AppBuffer.SESSIONINFORECEIVER_ACTION);
			intent.putExtra("type", 109);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}else if(modleType==1){
			Intent intent = new Intent(AppBuffer.UERECIVER_ACTION);
			intent.putExtra("type", 132);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}
		dealWithCloseActivityAndCacheLogic();

	}

	//操作完成后退出相关的Activity等
	private void dealWithCloseActivityAndCacheLogic(){
		// Clears the shared selection, then finishes every stacked level, this one included, since
		// each added itself on creation.
		AppBuffer.selectedMap.clear();
		for(int i = 0;i<AppBuffer.ContactStackList.size();i++){
			AppBuffer.ContactStackList.get(i).finish();
		}
		AppBuffer.ContactStackList.clear();
	}

	/**
	 * Holds the activity weakly so a queued message cannot keep a finished activity alive.
	 * Messages arriving after it is gone are dropped.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<CreateChatGroupActivity> weakReference;

		MyHandler(CreateChatGroupActivity activity) {
			this.weakReference = new WeakReference<CreateChatGroupActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			CreateChatGroupActivity activity = weakReference.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
				case CLICKED_CHECKBOX:
					activity.dealWithSelected((String) msg.obj);
					break;
				case REFRESH_CURLIST:
					activity.adapter.notifyDataSetChanged();
					break;
				// The root list is complete, so both flags are set and scrolling never requests
				// more pages.
				case GETALLUSERGROUP_SUCCESS:
					ProgressDialogUtil.dismiss(activity);
					activity.allGroupsDone = true;
					activity.allUsersDone = true;
					activity.adapter.setDataList(activity.list);
					activity.adapter.notifyDataSetChanged();
					break;
				// These failures all end the blocking dialog and show the error text carried in
				// `msg.obj`.
				case GETALLUSERGROUP_FAILED:
				case CREATE_CHATGROUP_FAILED:
				case ADD_TE_PARTIES_FAILED:
				case ADD_UE_PARTIES_FAILED:
					ProgressDialogUtil.dismiss(activity);
					Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();
					break;
				case GET_USERGROUPS_SUCCESS:
					activity.showFooterMoreState();
					SortedMap<String,ContactUserGroup> ugs = (SortedMap<String, ContactUserGroup>) msg.obj;
					activity.list.putAll(ugs);
					// A short page means groups are done, so users are requested at once and the
					// dialog stays up. A full page stops here, and the next page waits for the
					// user to scroll.
					if(ugs.size()!=activity.limit){
						activity.getSubData(false);
					}else{
						ProgressDialogUtil.dismiss(activity);
						activity.handler.sendEmptyMessage(REFRESH_CURLIST);
					}
					break;
				case GET_USERGROUPS_FAILED:
					activity.showFooterMoreState();
					ProgressDialogUtil.dismiss(activity);
					Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();
					break;
				case GET_USERS_SUCCESS:
					ProgressDialogUtil.dismiss(activity);
					SortedMap<String,ContactUser> users = (SortedMap<String, ContactUser>) msg.obj;
					activity.list.putAll(users);
					// The footer is removed only when both kinds of data are exhausted. Otherwise
					// it returns to the "more" prompt.
					if(activity.allGroupsDone && activity.allUsersDone && activity.listView.getFooterViewsCount()>0){
						activity.listView.removeFooterView(activity.footerView);
					}else{
						activity.showFooterMoreState();
					}
					activity.handler.sendEmptyMessage(REFRESH_CURLIST);
					break;
				// The list is still refreshed, so pages that loaded earlier stay on screen.
				case GET_USERS_FAILED:
					activity.handler.sendEmptyMessage(REFRESH_CURLIST);
					activity.showFooterMoreState();
					ProgressDialogUtil.dismiss(activity);
					Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();
					break;
				// Tells the session info screen to refresh with a type-105 broadcast, then closes
				// every level.
				case ADD_TE_PARTIES_SUCCESS:
					ProgressDialogUtil.dismiss(activity);
					Toast.makeText(activity, activity.getString(R.string.add_user_success), Toast.LENGTH_LONG).show();
					Intent intent = new Intent(AppBuffer.SESSIONINFORECEIVER_ACTION);
					intent.putExtra("type", 105);
					LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
					activity.dealWithCloseActivityAndCacheLogic();
					break;
				// The close runs even when no `UrlEntity` came back. Only the type-130 broadcast
				// depends on it.
				case ADD_UE_PARTIES_SUCCESS:
					ProgressDialogUtil.dismiss(activity);
					Toast.makeText(activity, activity.getString(R.string.add_user_success), Toast.LENGTH_LONG).show();
					UrlEntity ue = (UrlEntity) msg.obj;
					if(ue!=null){
						//广播通知UE已经发生变化
						Intent ueintent = new Intent(AppBuffer.UERECIVER_ACTION);
						ueintent.putExtra("type", 130);
						LocalBroadcastManager.getInstance(activity).sendBroadcast(ueintent);
					}
					activity.dealWithCloseActivityAndCacheLogic();
					break;
				case CREATE_CHATGROUP_SUCCESS:
					ProgressDialogUtil.dismiss(activity);
					TopicEntity mTEntity = (TopicEntity) msg.obj;
					activity.turn2ChatList(mTEntity);
					break;
				// Also reached from session and UE add failures, so one dialog covers every
				// permission refusal.
				case ADD_PARTIES_OR_CREATE_FAILED_NO_PERM:
					ProgressDialogUtil.dismiss(activity);
					activity.showDialog(NOPERM_COFIRM_DIALOG);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Initialized when the instance is constructed, so it already exists when `initView` hands it
	 * to the adapter.
	 */
	private final MyHandler handler = new MyHandler(this);


	/**
	 * Toggles the entry with this key in `list`, keyed in the shared selection by its own id. It
	 * then updates the button count, tells the other stacked levels to redraw and refreshes this
	 * list.
	 */
	public void dealWithSelected(String uid){
		Object obj = list.get(uid);
		String id = null;
		if(obj instanceof ContactUserGroup){
			id = ((ContactUserGroup)obj).getId();
		}else if(obj instanceof ContactUser){
			id = ((ContactUser)obj).getId();
		}
		// Selecting twice removes the entry, so a click is always a toggle and never a duplicate.
		if( AppBuffer.selectedMap.containsKey(id)){
			AppBuffer.selectedMap.remove(id);
		}else{
			AppBuffer.selectedMap.put(id,obj);
		}
		updataeCounts();//更新底部按钮数量
		sendBroadCast4RefreshPreUI();
		handler.sendEmptyMessage(REFRESH_CURLIST);
	}

	/**
	 * Shows the selection size in the button label, for example "(3)" for three picks, and "(0)"
	 * when empty.
	 */
	private void updataeCounts(){
		int count = 0;
		if(AppBuffer.selectedMap.size()>0){
			count = AppBuffer.selectedMap.size();
		}

		positiveBtn.setText(getString(R.string.session_create_selecte_btn) +" ("+count+")");

	}
	//更新前一层级
	private void sendBroadCast4RefreshPreUI(){
		// Received by every level that registered `ActionReciver`, this one included.
		Intent intent = new Intent(AppBuffer.CREATECHATGROUPRECEIVER_ACTION);
		intent.putExtra("type", 190);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	/**
	 * Keeps parent levels in step with selections made deeper in the stack. Type 190 only redraws,
	 * because the selection data itself lives in `AppBuffer`.
	 */
	class ActionReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action != null && action.equals(AppBuffer.CREATECHATGROUPRECEIVER_ACTION)) {
				int type = intent.getIntExtra("type", -1);
				switch (type) {
					case 190:
						adapter.notifyDataSetChanged();
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Registered in `onActivityCreate` and unregistered in `onActivityDestroy`, so it lives only
	 * as long as this level.
	 */
	private  void registerBroadcastReceiver() {
		IntentFilter filter = new IntentFilter(AppBuffer.CREATECHATGROUPRECEIVER_ACTION);
		receiver = new ActionReciver();
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		MenuItem searchItem = menu.findItem(R.id.actionbar_createchatgroup_search);
		// Search is hidden inside a company relation group while
		// `AppBuffer.searchInCompanyRelation` is 0, and shown everywhere else.
		if(parentCRID!=null && AppBuffer.searchInCompanyRelation==0){
			searchItem.setVisible(false);
		}else{
			searchItem.setVisible(true);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.createchatgroup_actionbar_search, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		int id = item.getItemId();
		switch (id) {
			// The up arrow behaves like back: it leaves one level and clears the selection only at
			// the root.
			case android.R.id.home:
				gobackLogical();
				return true;

			case R.id.actionbar_createchatgroup_search:
				if(curIsRoot){
					String[] cridsArray = new String[list.size()];
					for (int i = 0;i<list.size() && !(list.get(i) instanceof ContactUserGroup);i++) {
					}
				}
				// Search is scoped by `turn2SearchUsersActivity` from this level's groups.
				turn2SearchUsersActivity();
				return true;
			default:break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the count when returning from a child level, where the selection may have
		// changed.
		updataeCounts();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case CHATDETAIL_REQUEST_CODE:
				// A null result Intent, as when the detail screen is backed out of, leaves
				// everything as is.
				if(data==null){
					break;
				}
				if(resultCode==Activity.RESULT_OK){
					TopicEntity mTEntity = (TopicEntity) data.getSerializableExtra("te");
					turn2ChatList(mTEntity);
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityDestroy() {
		super.onActivityDestroy();
		if(receiver!=null){
			LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		}
		// Drops queued request results so no UI work runs after the screen is gone.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Repeated key events are ignored, so a held back key leaves only one level. The
				// event still reaches the default handling below.
				if (event.getRepeatCount() == 0) {
					gobackLogical();
				}
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
