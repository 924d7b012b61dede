/*
 * Lets the user browse user groups and users one page at a time, drilling into a group by tapping
 * it and returning with back. loadData fetches a level through the command center, pushes a map
 * describing that level onto stack and posts to groupHandler, which updates the list, header,
 * footer and offsets. loadMore fetches the next page for the level on top of the stack and merges
 * it into that level's map. goBackLgoic pops a level and restores its saved offsets, id, name and
 * flag, and finishes the activity when only the root level is left. The offsets, the noMoreData
 * and loadMoreing flags and the stack are shared by these paths.
 */
package com.lornevo.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lornevo.R;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.data.SimpleObject;
import com.lornevo.data.SimpleUserGroup;
import com.lornevo.ui.adapter.UserGroupsAdapter;
import com.lornevo.ui.util.MobileHeader;
import com.lornevo.ui.util.ProgressDialogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.dradeza.CommandResult;
import org.exception.MException;
import org.util.SortedMap;

public class UserGroupsActivity extends BaseNewActivity {
	/**
	 * Page size sent with every request; a page shorter than this marks the level as fully loaded.
	 */
	private final int LIMIT = 20;
	/**
	 * Counts of groups and users already loaded at the shown level, sent as the offsets of the
	 * next page request.
	 */
	private int ugoffset = 0;
	private int uoffset = 0;
	/**
	 * Group flag for the first load only; footer loads and drill-downs compute or pass their own.
	 */
	private boolean needug = true;

	SortedMap<String, SimpleObject> sortedMap;
	/**
	 * One map per navigated level, keyed by the MAP_KEY constants; the top entry is the level on
	 * screen, and the bottom one is the level opened with the intent's group id.
	 */
	Stack<Map<String, Object>> stack;
	private final String MAP_KEY_DATA = "DATA";
	private final String MAP_KEY_UGSIZE = "UGSIZE";
	private final String MAP_KEY_USIZE = "USIZE";
	private final String MAP_KEY_UGID = "UGID";
	private final String MAP_KEY_NOMOREDATA = "NOMOREDATA";
	private final String MAP_KEY_CURUGNAME = "CURUGNAME";
	private String curUGroupId = null;
	private String curUGName = null;

	ListView listView;
	UserGroupsAdapter adapter;
	MobileHeader header;

	/**
	 * Set while a loadMore request is in flight so footer clicks cannot start a second one;
	 * cleared when the result arrives or sending fails.
	 */
	private boolean loadMoreing = false;
	private boolean noMoreData = false;
	private View listFooter = null;
	private ProgressBar loadMoreProbar = null;

	@Override
	protected void onActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.users_groups_list);
		listFooter = ((LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.usergroups_list_footer, null, false);
		loadMoreProbar = (ProgressBar)listFooter.findViewById(R.id.usgs_loadmore_probar);
		loadMoreProbar.setVisibility(View.GONE);
		listFooter.setVisibility(View.GONE);
		listFooter.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(!noMoreData && !loadMoreing){
					// Groups are requested again only when the loaded group count is a multiple of
					// LIMIT: with ugoffset 20 the flag is true, with 7 it is false, because a
					// short group page means no groups remain.
					loadMore(curUGroupId, ugoffset, uoffset, LIMIT, (ugoffset % LIMIT == 0));
				}
			}
			
		});
		stack = new Stack<Map<String, Object>>();
		initHeaderPart();
		init();
		// The first load uses the group id passed in the intent, which may be null; its success
		// pushes the root level.
		curUGroupId = getIntent().getStringExtra("userGroupId");
		loadData(curUGroupId, ugoffset, uoffset, LIMIT, needug);
	}

 	private void initHeaderPart() {
		header = (MobileHeader) findViewById(R.id.mobile_header);
		header.setLeftButtonImageBackgroundResource(R.drawable.title_back_selector);
		header.setLeftButtonOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBackLgoic();
			}
		});
		header.setLeftButtonText(getString(R.string.title_back));
		header.setHeaderType(1);
	}

	private void init(){
		listView = (ListView) findViewById(R.id.users_groups_list);
		listView.addFooterView(listFooter);
		// sortedMap is still null here; the adapter gets its data from setMapData once a load
		// succeeds.
		adapter = new UserGroupsAdapter(UserGroupsActivity.this, sortedMap, groupHandler);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SimpleObject so = sortedMap.get(position);
				if(so instanceof SimpleUserGroup){
					SimpleUserGroup sug = (SimpleUserGroup)so;
					curUGroupId = sug.getUserGroupId();
					curUGName = sug.getName();
					// Drills in only when the tapped group's id is a key of the shown map; the new
					// level loads from offset zero with groups included.
					if(curUGroupId != null && sortedMap.containsKey(curUGroupId)){
						loadData(curUGroupId, 0, 0, LIMIT, true);
					}
				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) { }
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
		});
	}

	/**
	 * Counts the leading SimpleUserGroup entries by index and treats the rest as users, so groups
	 * must come before users in the map's order; a map of five entries whose first two are groups
	 * gives {2, 3}, and an empty map gives {0, 0}.
	 */
	private int[] getUserSizeAndGroupSize(SortedMap<String, SimpleObject> sortedMap){
		int ugs = 0;
		for(int i = 0; i < sortedMap.size() && (sortedMap.get(i) instanceof SimpleUserGroup); i++){
			ugs++;
		}
		int us = sortedMap.size() - ugs;
		return new int[]{ugs, us};
	}

	private final int GET_USERS_GROUPS_SUCCESS = 1;
	private final int GET_USERS_GROUPS_FAILED = 0;
	private final int LOAD_USERS_GROUPS_SUCCESS = 2;
	private final int LOAD_USERS_GROUPS_FAILED = 3;
	private final int LOAD_USERS_GROUPS_SUCCESS_SIZE = 4;
	/**
	 * Applies the UI updates that the command listeners post, on the looper this handler was
	 * created on; arg1 and arg2 carry group and user counts.
	 */
	private Handler groupHandler = new Handler(){
		public void handleMessage(Message msg) {
			String title;
			switch (msg.what) {
			case GET_USERS_GROUPS_FAILED:
				ProgressDialogUtil.dismiss(UserGroupsActivity.this);
				title = (String)msg.obj;
				Toast.makeText(UserGroupsActivity.this, title, Toast.LENGTH_LONG).show();
				break;
			case GET_USERS_GROUPS_SUCCESS:
				ProgressDialogUtil.dismiss(UserGroupsActivity.this);
				if(sortedMap == null || sortedMap.size() == 0){
					Toast.makeText(UserGroupsActivity.this, UserGroupsActivity.this.getString(R.string.no_usergroups_or_users), Toast.LENGTH_LONG).show();
				}
				// More than one level on the stack means the user drilled into a group, so the
				// back button shows that group's name.
				if(stack.size() > 1){
					header.setLeftButtonText(curUGName);
					header.setHeaderType(1);
				}
				// A page with fewer than LIMIT items in total ends the level: 5 groups and 10
				// users give 15, so noMoreData becomes true and the footer is hidden.
				noMoreData = (msg.arg1 + msg.arg2 >= LIMIT ) ? false : true;
				if(!noMoreData){
					listFooter.setVisibility(View.VISIBLE);
				}else{
					listFooter.setVisibility(View.GONE);
				}
				// The offsets become the counts of the fresh page, replacing those of the previous
				// level.
				ugoffset = msg.arg1;
				uoffset = msg.arg2;
				adapter.setMapData(sortedMap);
				adapter.notifyDataSetChanged();
				break;
			case LOAD_USERS_GROUPS_SUCCESS:
				loadMoreProbar.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				// Offsets grow by the appended page's counts; noMoreData itself is set by the
				// LOAD_USERS_GROUPS_SUCCESS_SIZE message that follows.
				ugoffset += msg.arg1;
				uoffset += msg.arg2;
				if(msg.arg1 + msg.arg2 < LIMIT){
					listFooter.setVisibility(View.GONE);
				}
				break;
			case LOAD_USERS_GROUPS_FAILED:
				loadMoreProbar.setVisibility(View.GONE);
				Toast.makeText(UserGroupsActivity.this, UserGroupsActivity.this.getString(R.string.load_more_failed), Toast.LENGTH_LONG).show();
				break;
			case LOAD_USERS_GROUPS_SUCCESS_SIZE:
				// arg1 is the size of the appended page; a short page stops further footer loads.
				if(msg.arg1 < LIMIT){
					noMoreData = true;
				}
				break;
			}
		}

	};

	/**
	 * Shows the loading dialog, then sends the request; on success the result replaces sortedMap
	 * and becomes a new stack level even when it is empty. Failures from the result or from
	 * sending both become GET_USERS_GROUPS_FAILED, which dismisses the dialog and toasts the error
	 * text.
	 */
	private void loadData(String userGroupId, int offset, int uoffset, int limit, boolean isNeeduserGroup){
        showLoadingDialog();
    	Command cmd = Command.create("/lornevo/IUserGroupModule/getUsersGroupsByUGId",
    				userGroupId, offset, uoffset, limit, isNeeduserGroup);
		cmd.addOnCommandResultListener(new Command.OnCommandResultListener(){
			public void onCommandResult(CommandResult result) {
				switch (result.getResultType()) {
				case Failed:
					Message errMsg = groupHandler.obtainMessage();
		        	errMsg.what = GET_USERS_GROUPS_FAILED;
		        	errMsg.obj = result.getError().getMessage();
		        	groupHandler.sendMessage(errMsg);
					break;
				case Success:
					sortedMap = (SortedMap<String, SimpleObject>)result.getResult();
					int[] sizes = getUserSizeAndGroupSize(sortedMap);
					int usergSize = sizes[0];
					int userSize = sizes[1];
					Map<String, Object> dataMap = new HashMap<String, Object>();
					dataMap.put(MAP_KEY_DATA, sortedMap);
					dataMap.put(MAP_KEY_UGSIZE, usergSize);
					dataMap.put(MAP_KEY_USIZE, userSize);
					dataMap.put(MAP_KEY_UGID, userGroupId);
					// Saved so goBackLgoic can restore whether this level has more pages.
					dataMap.put(MAP_KEY_NOMOREDATA, sortedMap.size() < LIMIT ? true : false);
					// curUGName is read when the result arrives, so it holds the name set by the
					// click that started this load.
					dataMap.put(MAP_KEY_CURUGNAME, curUGName);
					stack.push(dataMap);
					Message msg = groupHandler.obtainMessage();
		        	msg.arg1 = usergSize;
		        	msg.arg2 = userSize;
		        	msg.what = GET_USERS_GROUPS_SUCCESS;
		        	groupHandler.sendMessage(msg);
					break;
				default:
					break;
				}
			}
		});
		try {
			CommandCenter.getInstance().sendCommand(cmd);
		} catch (MException e) {
			Message m = groupHandler.obtainMessage();
        	m.what = GET_USERS_GROUPS_FAILED;
        	m.obj = e.getMessage();
        	groupHandler.sendMessage(m);
		}
	}

	/**
	 * Requests the next page for the level on the stack top. top and curMap are captured before
	 * sending, so the result is merged into the level that was shown when the footer was clicked.
	 */
	private void loadMore(String userGroupId, int offset, int uoffset, int limit, boolean isNeeduserGroup){
		loadMoreing = true;
		loadMoreProbar.setVisibility(View.VISIBLE);
		if(stack.empty()){
			return;
		}else{
			final Map<String, Object> top = stack.peek();
			final SortedMap<String, SimpleObject> curMap = (SortedMap<String, SimpleObject>) top.get(MAP_KEY_DATA);
			Command cmd = Command.create("/lornevo/IUserGroupModule/getUsersGroupsByUGId",
					userGroupId, offset, uoffset, limit, isNeeduserGroup);
			cmd.addOnCommandResultListener(new Command.OnCommandResultListener(){
				public void onCommandResult(CommandResult result) {
					loadMoreing = false;
					switch (result.getResultType()) {
					case Failed:
						Message errMsg = groupHandler.obtainMessage();
						errMsg.what = LOAD_USERS_GROUPS_FAILED;
						errMsg.obj = result.getError().getMessage();
						groupHandler.sendMessage(errMsg);
						break;
					case Success:
						SortedMap<String, SimpleObject> loadMap = (SortedMap<String, SimpleObject>)result.getResult();
						curMap.putAll(loadMap);	//放入当前层的data Map中
						int[] itemCounts = getUserSizeAndGroupSize(loadMap);
						int curUGroupsizes = ((Integer)top.get(MAP_KEY_UGSIZE)).intValue();	//旧的usergroup showmap size
						int curUserSizes = ((Integer)top.get(MAP_KEY_USIZE)).intValue();	//旧的user show map size
						top.put(MAP_KEY_UGSIZE, curUGroupsizes + itemCounts[0]);			//更新当前层的 usergroup showmap size
						top.put(MAP_KEY_USIZE, curUserSizes + itemCounts[1]);				//更新当前层的 user show map size
						top.put(MAP_KEY_NOMOREDATA, loadMap.size() < LIMIT ? true : false);
						// If the user navigated to another level meanwhile, only the saved level
						// is updated and no UI message is sent.
						if(adapter.getMapData().equals(curMap)){
							Message msg = groupHandler.obtainMessage();
							msg.arg1 = itemCounts[0];
							msg.arg2 = itemCounts[1];
							msg.what = LOAD_USERS_GROUPS_SUCCESS;
							groupHandler.sendMessage(msg);
							// Sent only while the extended map is shown, so a short page sets
							// noMoreData for that level alone.
							Message msg2 = groupHandler.obtainMessage();
							msg2.arg1 = loadMap.size();
							msg2.what = LOAD_USERS_GROUPS_SUCCESS_SIZE;
							groupHandler.sendMessage(msg2);
						}
						break;
					default:
						break;
					}
				}
			});
			try {
				CommandCenter.getInstance().sendCommand(cmd);
			} catch (MException e) {
				loadMoreing = false;
				Message m = groupHandler.obtainMessage();
				m.what = LOAD_USERS_GROUPS_FAILED;
				m.obj = e.getMessage();
				groupHandler.sendMessage(m);
			}
		}
	}

	/**
	 * With one level or none left, finishes the activity. Otherwise pops the shown level and
	 * restores the parent's offsets from its saved group and user counts, along with its id, name,
	 * flag and data, so paging resumes where that level stopped.
	 */
	protected void goBackLgoic() {
		if(stack.size() <= 1){
			finish();
			sortedMap = null;
			stack = null;
		}else{
			// Going from two levels to one reaches the root, whose back button shows the default
			// text.
			if(stack.size() == 2){
				header.setLeftButtonText(getString(R.string.title_back));
			}
			stack.pop();
			Map<String, Object> top = stack.peek();
			ugoffset = (Integer)top.get(MAP_KEY_UGSIZE);
			uoffset = (Integer)top.get(MAP_KEY_USIZE);
			curUGroupId = (String)top.get(MAP_KEY_UGID);
			curUGName = (String)top.get(MAP_KEY_CURUGNAME);
			noMoreData = (Boolean)top.get(MAP_KEY_NOMOREDATA);
			sortedMap = (SortedMap<String, SimpleObject>)top.get(MAP_KEY_DATA);
			adapter.setMapData(sortedMap);
			if(stack.size() > 1){
				header.setLeftButtonText(curUGName);
				header.setHeaderType(1);
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Only the first back event is routed to level navigation; repeats of a held key go to the
		// default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			goBackLgoic();
		}else{
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	/**
	 * Shown at the start of every loadData; the GET_USERS_GROUPS_SUCCESS and
	 * GET_USERS_GROUPS_FAILED messages dismiss it.
	 */
	protected void showLoadingDialog() {
		ProgressDialogUtil.showLoading(UserGroupsActivity.this, new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				// The pattern cancels every pending command under /lornevo/, and not only the load
				// started here.
				CommandCenter.getInstance().cancelCommand("/lornevo/.*");	//取消所有Command
				dialog.dismiss();
			}
		});
	}
}
