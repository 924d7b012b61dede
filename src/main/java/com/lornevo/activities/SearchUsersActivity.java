/*
 * Lets the user search contacts by keyword, page through the matching users, and pick users or
 * groups. Depending on the launch extras, the picks then create a chat, are added to an existing
 * session, or are added to a ue target. Each request goes out as an asynchronous CommandCenter
 * command; its result listener stores the data in a field and posts a message to MyHandler, which
 * updates the views on the handler's looper. Responses for an outdated key are dropped by
 * comparing them with latesKey. Picks live in the shared AppBuffer.selectedMap, and each screen of
 * this flow registers in AppBuffer.ContactStackList so that a finished action can close them all.
 */
package com.lornevo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.data.ContactUser;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.data.msgs.UrlEntity;
import com.lornevo.runtime.Runtime;
import com.lornevo.ui.WarpLinearLayout;
import com.lornevo.ui.adapter.ChatCreateAdapter;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.ui.util.SearchActionListener;
import com.lornevo.ui.util.SearchActionView;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.dradeza.CommandResult;
import org.exception.MException;
import org.util.SortedMap;

/**
 * Also acts as the search bar's SearchActionListener, so the bar's clear action lands in
 * onTextClearn.
 */
public class SearchUsersActivity extends BaseNewActivity implements View.OnClickListener, SearchActionListener {
	private static final String TAG = "SearchUsersActivity";
	/**
	 * Keys read from the category result map; a missing key counts as zero.
	 */
	private static final String RESUTL_TYPE_USERTOTAL = "userTotal";
	private static final String RESUTL_TYPE_ACCOUNTTOTAL = "accountTotal";
	/**
	 * Values forwarded to the user search as its type argument; any other value is sent as -1.
	 */
	private static final int SEARCH_TYPE_USER = 2;
	private static final int SEARCH_TYPE_ACCOUNT = 3;
	private Button positiveBtn;
	private Button negativeBtn;
	private SearchActionView searchActionView;
	/**
	 * Rows shown in the list, keyed by id. The adapter is given this same instance, so it must be
	 * cleared and filled in place rather than replaced.
	 */
	private SortedMap<String, Object> list = new SortedMap<String, Object>();
	/**
	 * Most recent page returned by the user search; GET_USERS_SUCCESS appends it to list.
	 */
	private SortedMap<String, ContactUser> subUserList = new SortedMap<String, ContactUser>();
	private View footerView;
	private View footerViewContainer;
	private ChatCreateAdapter adapter;
	/**
	 * Page size for the user search; a page shorter than this marks the end of results.
	 */
	private int limit = 16;
	private String[] ugidsArray;
	private String[] cridsArray;
	/**
	 * Key of the newest search. Each result listener compares its own key with it and drops the
	 * response on a mismatch.
	 */
	private String latesKey;
	/**
	 * Set once a page comes back shorter than limit; it stops scroll-triggered loading and hides
	 * the footer.
	 */
	private boolean allUsersDone;
	private int whereFrom;
	private int addPartiesAction;
	private String add4SessionId;
	private String ueType;
	private int modleType;

	/**
	 * Values of Message.what handled by MyHandler. CHATDETAIL_REQUEST_CODE is also used as a
	 * message value, and NOPERM_COFIRM_DIALOG is a dialog id, not a message.
	 */
	private static final int GETALLUSERGROUP_SUCCESS = 0;
	private static final int GETALLUSERGROUP_FAILED = 1;
	private static final int REFRESH_CURLIST = 2;
	private static final int REFRESH_FROM_CLEARNTEXT = 4;
	private static final int GET_USERS_SUCCESS = 6;
	private static final int GET_USERS_FAILED = 7;
	private static final int CREATE_CHATGROUP_SUCCESS = 8;
	private static final int CREATE_CHATGROUP_FAILED = 9;
	private static final int REFRESH_NEWLIST = 10;
	private static final int ADD_PARTIES_SUCCESS = 11;
	private static final int ADD_PARTIES_FAILED = 12;
	private static final int NOPERM_COFIRM_DIALOG = 0;
	private static final int ADD_PARTIES_OR_CREATE_FAILED_NO_PERM = 21;
	private static final int CHATDETAIL_REQUEST_CODE = 13;
	private static final int REFRESH_SEARCHHISTORY_LISTVIEW = 14;
	private static final int ADD_UE_PARTIES_SUCCESS = 15;
	private static final int ADD_UE_PARTIES_FAILED = 16;
	private static final int GETCATEGROY_SUCCESS = 17;
	private static final int GETCATEGROY_FAILED = 18;
	private static final int REFRESH_HIDEMIX_SHOWHISTORY = 19;
	private static final int CLEAR_OLDDATA_FOR_NEWSEARCH = 20;

	/**
	 * Arguments to showView; curShowDataType also passes its value on as the user search type.
	 */
	private static final int TYPE_HISOTY = 0;
	private static final int TYPE_MIXDATA = 1;
	private static final int TYPE_DATALIST = 2;
	private int curShowDataType;

	/**
	 * Totals per category from the category-count command, read by showCategoryResultDataLogical
	 * and by GETCATEGROY_SUCCESS.
	 */
	private HashMap<String, Integer> resultMap;
	private WarpLinearLayout histotyLayout;
	private SortedMap<String, String> sHistoryList = new SortedMap<String, String>();
	private RelativeLayout deleteLayout;
	private RelativeLayout historyRelativeLayout;
	private ListView listView;
	private LinearLayout categoryLayout;
	private RelativeLayout userLayout;
	private TextView userNumTv;

	/**
	 * Created at field initialisation, so it is bound to the looper of the thread that builds the
	 * activity.
	 */
	private MyHandler handler = new MyHandler(this);

	@Override
	protected void onActivityCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.search_users_list);
		// Registering here lets dealWithCloseActivityAndCacheLogic finish this screen along with
		// the rest of the flow.
		AppBuffer.ContactStackList.add(this);
		ugidsArray = getIntent().getStringArrayExtra("ugidsArray");
		cridsArray = getIntent().getStringArrayExtra("cridsArray");
		whereFrom = getIntent().getIntExtra("wherefrom", -1);
		// Defaults to 1, the add-to-existing branch in onClick; 2 routes to the chat detail screen
		// instead.
		addPartiesAction = getIntent().getIntExtra("addPartiesAction", 1);
		add4SessionId = getIntent().getStringExtra("sessionId");
		ueType = getIntent().getStringExtra("ueType");
		modleType = getIntent().getIntExtra("modleType", 0);
		initSearchActionView();
		initActionBar();
		initFooterView();
		initView();
		updataeCounts();
		initHistoryListView();
		initCategoryView();
		initData();
		Utils.showSoftKeyboard(this);
	}

	private void initActionBar() {
		ActionBar actbar = getSupportActionBar();
		if (actbar != null) {
			actbar.setDisplayHomeAsUpEnabled(true);
			actbar.setDisplayShowHomeEnabled(false);
			actbar.setTitle(getString(R.string.session_create_title));
		}
	}

	private void initFooterView() {
		// The footer is inflated with no parent and starts hidden; the scroll listener and
		// GET_USERS_SUCCESS toggle its inner container.
		footerView = LayoutInflater.from(this).inflate(R.layout.loadmore_bar, null);
		footerViewContainer = footerView.findViewById(R.id.loadmore_container);
		footerViewContainer.setVisibility(View.GONE);
	}

	private void initSearchActionView() {
		searchActionView = (SearchActionView) findViewById(R.id.search_action_view);
		searchActionView.setSearchActionListener(this);
		searchActionView.setSearchBtnOnClickListener((view) -> doPreSearchLogical(searchActionView.getEditText()));

		// Only the IME search action is handled, and a blank field is not searched. Returning
		// false leaves the key event to the default handling.
		searchActionView.setSoftKeyBoardOnClickListener((v, actionId, event) -> {
			switch (actionId) {
			case EditorInfo.IME_ACTION_SEARCH:
				if (!TextUtils.isEmpty(searchActionView.getEditText())) {
					doPreSearchLogical(searchActionView.getEditText());
				}
				searchActionView.hideSoftKeyBoard();
				break;
			}
			return false;
		});

		// The cancel button resets the search state (field text, category totals, rows,
		// end-of-results flag) and then rebuilds the history chips.
		searchActionView.setTextCancelOnClickListener((view) -> {
			searchActionView.setEditText("");
			if (resultMap != null) {
				resultMap.clear();
			}
			if (list != null) {
				list.clear();
				handler.sendEmptyMessage(REFRESH_HIDEMIX_SHOWHISTORY);
			}
			if (allUsersDone) {
				allUsersDone = false;
			}
			initData();
		});
		// add text watcher
		searchActionView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// When the text becomes blank, including after the field is cleared in code, the
			// screen falls back to the history view and reloads the chips.
			@Override
			public void afterTextChanged(Editable str) {
				LogEx.d(TAG, "afterTextChanged str ===== " + str);
				if (searchActionView.getEditText().trim().length() == 0) {
					if (resultMap != null) {
						resultMap.clear();
					}
					if (list != null) {
						list.clear();
						handler.sendEmptyMessage(REFRESH_HIDEMIX_SHOWHISTORY);
					}
					initData();
				}
			}
		});
	}

	private void initView() {
		positiveBtn = (Button) findViewById(R.id.positive_btn);
		negativeBtn = (Button) findViewById(R.id.negative_btn);
		positiveBtn.setOnClickListener(this);
		negativeBtn.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.chatcreate_list);
		// The footer must be added before setAdapter; it occupies the last row after the data
		// rows.
		listView.addFooterView(footerView);
		adapter = new ChatCreateAdapter(this, list, AppBuffer.selectedMap, handler, true);
		listView.setAdapter(adapter);
		// Positions are shifted by the header count, and the footer row lies past list.size() +
		// headers, so it is ignored. A group row opens a search scoped to that group, and a user
		// row toggles its selection.
		listView.setOnItemClickListener((parent, v, position, id) -> {
			int headerViewCount = listView.getHeaderViewsCount();
			if (v != searchActionView && position >= headerViewCount && position < (list.size() + headerViewCount)) {
				Object obj = list.get(position - headerViewCount);
				if (obj instanceof ContactUserGroup) {
					turn2SubUserGroup(((ContactUserGroup) obj).getId());
				} else if (obj instanceof ContactUser) {
					dealWithSelected(((ContactUser) obj).getId());
				}
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if ((scrollState == SCROLL_STATE_IDLE) && (view.getLastVisiblePosition() == view.getCount() - 1)
						&& (allUsersDone == false) && (list.size() >= limit)) {
					footerViewContainer.setVisibility(View.VISIBLE);
					getSearchUsers(ugidsArray, cridsArray, list.size(), latesKey, curShowDataType);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
	}

	/**
	 * Rebuilds the history chips from preferences on every call, removing old chips first. With no
	 * history, the list is shown instead.
	 */
	private void initData() {
		getHistoryList();
		if (histotyLayout.getChildCount() > 0) {
			histotyLayout.removeAllViews();
		}
		if ((sHistoryList != null) && (sHistoryList.size() > 0)) {
			showView(TYPE_HISOTY);
			historyRelativeLayout.setVisibility(View.VISIBLE);
			LayoutInflater inflater = LayoutInflater.from(this);
			for (int index = 0; index < sHistoryList.size(); index++) {
				View view = inflater.inflate(R.layout.warpitem, null, false);
				TextView textView = (TextView) view.findViewById(R.id.warpitem_tv);
				textView.setText(sHistoryList.get(index));
				// Each chip reads its own text when tapped and runs the same search as the search
				// button.
				view.setOnClickListener(v -> {
					String preSearchKeyString = textView.getText().toString().trim();
					if (!TextUtils.isEmpty(preSearchKeyString)) {
						searchActionView.setEditText(preSearchKeyString);
						doPreSearchLogical(preSearchKeyString);
					}
				});
				histotyLayout.addView(view);
			}
		} else {
			historyRelativeLayout.setVisibility(View.GONE);
			histotyLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	private void initHistoryListView() {
		histotyLayout = (WarpLinearLayout) findViewById(R.id.search_users_list_warpLinearLayout);
		historyRelativeLayout = (RelativeLayout) findViewById(R.id.search_userslist_relativeLayout);
		deleteLayout = (RelativeLayout) findViewById(R.id.search_userslist_deletelayout);
		deleteLayout.setOnClickListener(this);
		historyRelativeLayout.setVisibility(View.GONE);
	}

	/**
	 * Exactly one of the three panes is left visible for each known type; an unknown value changes
	 * nothing.
	 */
	protected void showView(int data) {
		switch (data) {

		case TYPE_HISOTY:
			historyRelativeLayout.setVisibility(View.VISIBLE);
			histotyLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			categoryLayout.setVisibility(View.GONE);
			break;

		case TYPE_MIXDATA:
			categoryLayout.setVisibility(View.VISIBLE);
			historyRelativeLayout.setVisibility(View.GONE);
			histotyLayout.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			break;

		case TYPE_DATALIST:
			listView.setVisibility(View.VISIBLE);
			categoryLayout.setVisibility(View.GONE);
			historyRelativeLayout.setVisibility(View.GONE);
			histotyLayout.setVisibility(View.GONE);
			break;
		}
	}

	private void initCategoryView() {
		categoryLayout = (LinearLayout) findViewById(R.id.category_layout);
		userLayout = (RelativeLayout) findViewById(R.id.user_layout);
		userNumTv = (TextView) findViewById(R.id.user_title_tv);
		categoryLayout.setVisibility(View.GONE);
		userLayout.setOnClickListener(this);
	}

	private void showCategoryResultDataLogical() {
		// Shows the user row with its count only when the total is above zero; a missing map or
		// key hides it.
		Integer userTotalObj = 0;
		if ((resultMap != null) && resultMap.containsKey(RESUTL_TYPE_USERTOTAL)) {
			userTotalObj = resultMap.get(RESUTL_TYPE_USERTOTAL);
		}
		// show user info
		if ((userTotalObj != null) && (userTotalObj > 0)) {
			userLayout.setVisibility(View.VISIBLE);
			userNumTv.setText(getString(R.string.user_name_found_show) + " " + userTotalObj);
		} else {
			userLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Blank or null keys are ignored. The loading dialog is shown only when nothing is listed yet,
	 * and that check must come before list is cleared. Clearing and refreshing the adapter first
	 * keeps old rows from mixing with the new first page, which is requested with skip 0.
	 */
	protected void doSearchLogical(String preSearchKeyString, int searchType) {
		String searchKeyString = null;
		if ((preSearchKeyString == null) || (preSearchKeyString.trim().length() <= 0)) {
			return;
		} else {
			searchKeyString = preSearchKeyString.trim();
		}
		latesKey = searchKeyString;
		if ((list == null) || (list.size() == 0)) {
			showLoadingDialog();
		}
		list.clear();
		handler.sendEmptyMessage(REFRESH_NEWLIST);
		Utils.hideSoftKeyboard(this);
		getSearchUsers(ugidsArray, cridsArray, 0, searchKeyString, searchType);
	}

	/**
	 * Sets latesKey before any request goes out, so responses to an earlier key are dropped. It
	 * then queues a clear of the old rows and delegates to doSearchLogical with the list display
	 * type.
	 */
	protected void doPreSearchLogical(String preSearchKeyString) {
		String searchKeyString = null;
		if ((preSearchKeyString == null) || (preSearchKeyString.trim().length() <= 0)) {
			return;
		} else {
			searchKeyString = preSearchKeyString.trim();
		}
		latesKey = searchKeyString;
		if ((list == null) || (list.size() == 0)) {
			showLoadingDialog();
		}
		curShowDataType = TYPE_DATALIST;
		handler.sendEmptyMessage(CLEAR_OLDDATA_FOR_NEWSEARCH);
		doSearchLogical(searchKeyString, curShowDataType);
	}

	/**
	 * The preferences hold one comma-joined string. Each piece becomes both key and value, in
	 * stored order, so index 0 is the most recent key.
	 */
	protected void getHistoryList() {
		if (sHistoryList.size() > 0) {
			sHistoryList.clear();
		}
		SharedPreferences preferences = getSharedPreferences("sysprefer", Context.MODE_PRIVATE);
		String allKeystr = preferences.getString("searchUserHistoryList", null);
		LogEx.d(TAG, "allKeystr from sp is ====== " + allKeystr);
		if ((allKeystr != null) && (allKeystr.length() > 0)) {
			String[] allKey = allKeystr.split(",");
			if (allKey.length > 0) {
				for (int index = 0; index < allKey.length; index++) {
					sHistoryList.put(allKey[index], allKey[index]);
					LogEx.d(TAG, "key from sp key====== " + allKey[index]);
				}
			}
		}
	}

	/**
	 * Moves the key to the front of the history and stores at most 10 keys.
	 */
	protected void saveSearchKeyLogic(String saveKey) {
		LogEx.d(TAG, "save latesKey to sp key ======== " + saveKey);
		// Removing an existing key before inserting it at index 0 moves a repeated key to the
		// front instead of listing it twice.
		if (sHistoryList.containsKey(saveKey)) {
			sHistoryList.remove(saveKey);
		}
		sHistoryList.insert(0, saveKey, saveKey);
		int maxCount = 10;
		// Caps the saved keys at ten. For example, history [b, a, c] saves as "b,a,c"; with eleven
		// entries, the oldest is not written.
		int desCount = sHistoryList.size() > maxCount ? maxCount : sHistoryList.size();
		String saveString = "";
		for (int index = 0; index < desCount; index++) {
			saveString += sHistoryList.get(index) + ",";
		}
		// Strips the trailing comma added by the loop. The string is never empty here, because the
		// key was just inserted.
		saveString = saveString.substring(0, saveString.lastIndexOf(","));
		SharedPreferences preferences = getSharedPreferences("sysprefer", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("searchUserHistoryList", saveString);
		editor.apply();
		LogEx.d(TAG, "save str to sp allKey ======== " + saveString);
	}

	private void clearSpSearchHistory() {
		SharedPreferences preferences = getSharedPreferences("sysprefer", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Putting null removes the key, so getHistoryList then finds no history.
		editor.putString("searchUserHistoryList", null);
		editor.apply();
	}

	protected void turn2SubUserGroup(String ugId) {
		if (ugId != null) {
			Intent intent = new Intent();
			// Opens a new instance of this screen carrying all current extras, with the group list
			// narrowed to the chosen group and an empty crids list. That instance joins
			// ContactStackList in its own onActivityCreate.
			intent.putExtras(getIntent());
			intent.putExtra("userGroupId", ugId);
			intent.putExtra("ugidsArray", new String[] { ugId });
			intent.putExtra("cridsArray", new String[0]);
			intent.setClass(this, SearchUsersActivity.class);
			startActivity(intent);
		}
	}

	private void getCategoryNumsBySearchUser(String[] ugids, String[] crids, final String key) {
		LogEx.d(TAG, "getCategoryNumsBySearchUser()");
		Command commonCmd = Command.create("/lornevo/ISessionModule/getCategoryNumsBySearchUser", ugids, crids, key);
		commonCmd.addOnCommandResultListener((cr) -> {
			CommandResult.ResultType rt = cr.getResultType();
			switch (rt) {
			case Success:
				// Unlike the user search, this accepts the response when latesKey is null. The map
				// is stored before the message is posted, so the handler reads the new totals.
				if ((latesKey == null) || key.equals(latesKey)) {
					resultMap = (HashMap<String, Integer>) cr.getResult();
					handler.sendEmptyMessage(GETCATEGROY_SUCCESS);
				} else {
					return;
				}
				break;
			case Failed:
				Message msg2 = handler.obtainMessage();
				msg2.what = GETCATEGROY_FAILED;
				msg2.obj = cr.getError().getMessage();
				handler.sendMessage(msg2);
				break;
			}
		});
		try {
			CommandCenter.getInstance().sendCommand(commonCmd);
		} catch (MException e) {
			Message msg2 = handler.obtainMessage();
			msg2.what = GETCATEGROY_FAILED;
			msg2.obj = e.getMessage();
			handler.sendMessage(msg2);
		}
	}

	/**
	 * Searches users matching the key across the given groups, one page of {@code limit} from {@code skip}.
	 */
	private void getSearchUsers(String[] ugids, String[] crids, int skip, final String key, int type) {
		// Maps the display type to the command's search type. curShowDataType is TYPE_DATALIST
		// (2), which equals SEARCH_TYPE_USER, so a list search sends 2.
		int ttype = 0;
		if (SEARCH_TYPE_USER == type) {
			ttype = SEARCH_TYPE_USER;
		} else if (SEARCH_TYPE_ACCOUNT == type) {
			ttype = SEARCH_TYPE_ACCOUNT;
		} else {
			ttype = -1;
		}
		Command commonCmd = Command.create("/lornevo/ISessionModule/searchUsersAcrossSubgroups", ugids, crids, key, skip,
				limit, false, ttype);
		commonCmd.addOnCommandResultListener((cr) -> {
			CommandResult.ResultType rt = cr.getResultType();
			switch (rt) {
			case Success:
				// Responses for a key other than latesKey are dropped with no message, so they
				// neither replace subUserList nor dismiss the loading dialog.
				if (key.equals(latesKey)) {
					subUserList = (SortedMap<String, ContactUser>) cr.getResult();
				} else {
					return;
				}
				// Example: with limit 16, a page of 9 users marks the end and stops further scroll
				// loading.
				if (subUserList.size() < limit) {
					allUsersDone = true;
				}
				handler.sendEmptyMessage(GET_USERS_SUCCESS);
				break;
			case Failed:
				Message msg2 = handler.obtainMessage();
				msg2.what = GET_USERS_FAILED;
				msg2.obj = cr.getError().getMessage();
				handler.sendMessage(msg2);
				break;
			}
		});
		try {
			CommandCenter.getInstance().sendCommand(commonCmd);
		} catch (MException e) {
			Message msg2 = handler.obtainMessage();
			msg2.what = GET_USERS_FAILED;
			msg2.obj = e.getMessage();
			handler.sendMessage(msg2);
		}
	}

	/**
	 * Any selected group, or a second selected user, makes this a group chat. A single user alone
	 * returns false and leads to a direct single chat.
	 */
	private boolean isGroupChat() {
		boolean groupChat;
		ArrayList<String> userIds = new ArrayList<String>();
		groupChat = false;
		for (int i = 0; i < AppBuffer.selectedMap.size(); i++) {
			Object obj = AppBuffer.selectedMap.get(i);
			if (obj instanceof ContactUserGroup) {
				groupChat = true;
				break;
			} else if (obj instanceof ContactUser) {
				userIds.add(((ContactUser) obj).getId());
				if (userIds.size() > 1) {
					groupChat = true;
					break;
				}
			}
		}
		return groupChat;
	}

	/**
	 * Splits the shared selection into group ids and user ids for the command.
	 */
	private void createChatByType(String chatType, String name) {
		showLoadingDialog();
		ArrayList<String> groupIds = new ArrayList<String>();
		ArrayList<String> userIds = new ArrayList<String>();
		Boolean allowChat = false;
		for (int i = 0; i < AppBuffer.selectedMap.size(); i++) {
			Object obj = AppBuffer.selectedMap.get(i);
			if (obj instanceof ContactUserGroup) {
				groupIds.add(((ContactUserGroup) obj).getId());
			} else if (obj instanceof ContactUser) {
				userIds.add(((ContactUser) obj).getId());
			}
		}
		// For a single chat with exactly one user selected, that user's name replaces the given
		// name, which is null from onClick.
		if ("singlechat".equals(chatType)) {
			if (AppBuffer.selectedMap.size() == 1) {
				Object obj = AppBuffer.selectedMap.get(0);
				if (obj instanceof ContactUser) {
					name = ((ContactUser) obj).getName();
				}
			}
		}
		String[] grpIds = new String[groupIds.size()];
		String[] usrIds = new String[userIds.size()];
		if (groupIds.size() > 0) {
			groupIds.toArray(grpIds);
		}

		if (userIds.size() > 0) {
			userIds.toArray(usrIds);
		}
		Boolean allowBroadcast = false;
		Boolean allowDelete = false;
		Boolean allowDestruct = false;
		Boolean allowDismiss = false;
		Boolean allowLocation = false;

		Boolean allowParticipant = false;

		HashMap<String, Object> ocMap = null;
		// Only admin chats send an options map, with the current user as the sole entry under
		// auids; other chat types send null.
		if ("adminchat".equals(chatType)) {
			ocMap = new HashMap<String, Object>();
			String currentUserID = Runtime.getInstance().getCurrentUser().getId();
			String[] auids = new String[] { currentUserID };
			ocMap.put("auids", auids);
			String nomral = getString(R.string.chat_detail_group_normal);
			String destruct = getString(R.string.chat_detail_group_destruct);
			String broadcast = getString(R.string.chat_detail_group_broadcast);
			String confidential = getString(R.string.chat_detail_sub2);
			String confidentialFile = getString(R.string.chat_detail_sub1);
			if (nomral.equals(nomral)) {// normal chat(no destruct, no broadcast)
				allowChat = true;
				allowParticipant = true;
			} else if (nomral.equals(destruct)) {// destruct chat
				allowDestruct = true;
				allowChat = true;
				allowParticipant = true;
			} else if (nomral.equals(broadcast)) {// broadcast chat
				allowBroadcast = true;
			}
			ocMap.put("allowBroadcast", allowBroadcast);
			ocMap.put("allowDelete", allowDelete);
			ocMap.put("allowDestruct", allowDestruct);
			ocMap.put("allowDismiss", allowDismiss);
			ocMap.put("allowLocation", allowLocation);
			ocMap.put("allowChat", allowChat);
			ocMap.put("allowParticipant", allowParticipant);
		}
		Command commonCmd = Command.create("/lornevo/ISessionModule/createChatByType", chatType, name, grpIds, usrIds,
				ocMap);
		commonCmd.addOnCommandResultListener((cr) -> {
			CommandResult.ResultType rt = cr.getResultType();
			switch (rt) {
			case Success:
				TopicEntity te = (TopicEntity) cr.getResult();
				Message msg = handler.obtainMessage();
				msg.what = CREATE_CHATGROUP_SUCCESS;
				msg.obj = te;
				handler.sendMessage(msg);
				break;
			case Failed:
				Message msg2 = handler.obtainMessage();
				// Error code 1248 maps to ADD_PARTIES_OR_CREATE_FAILED_NO_PERM, which shows the
				// confirm dialog instead of a toast; other failures carry the error text.
				if (cr.getError().getCode() == 1248) {
					msg2.what = ADD_PARTIES_OR_CREATE_FAILED_NO_PERM;
				} else {
					msg2.what = CREATE_CHATGROUP_FAILED;
					msg2.obj = cr.getError().getMessage();
				}
				handler.sendMessage(msg2);
				break;
			}
		});
		try {
			CommandCenter.getInstance().sendCommand(commonCmd);
		} catch (MException e) {
			Message msg2 = handler.obtainMessage();
			msg2.what = CREATE_CHATGROUP_FAILED;
			msg2.obj = e.getMessage();
			handler.sendMessage(msg2);
		}

	}

	/**
	 * Adds the selected groups and users to the session whose id came in the launch extras.
	 */
	private void addPaties2Session(final String sessionid) {
		showLoadingDialog();
		ArrayList<String> groupIds = new ArrayList<String>();
		ArrayList<String> userIds = new ArrayList<String>();
		for (int i = 0; i < AppBuffer.selectedMap.size(); i++) {
			Object obj = AppBuffer.selectedMap.get(i);
			if (obj instanceof ContactUserGroup) {
				groupIds.add(((ContactUserGroup) obj).getId());
			} else if (obj instanceof ContactUser) {
				userIds.add(((ContactUser) obj).getId());
			}
		}
		String[] grpIds = new String[groupIds.size()];
		String[] usrIds = new String[userIds.size()];
		if (groupIds.size() > 0) {
			groupIds.toArray(grpIds);
		}

		if (userIds.size() > 0) {
			userIds.toArray(usrIds);
		}
		Command commonCmd = Command.create("/lornevo/ISessionModule/addParticipants", sessionid, grpIds, usrIds);
		commonCmd.addOnCommandResultListener((cr) -> {
			CommandResult.ResultType rt = cr.getResultType();
			switch (rt) {
			case Success:
				HashMap<String, SortedMap<String, Object>> hashMap = (HashMap<String, SortedMap<String, Object>>) cr
						.getResult();
				// A non-empty result is cached in AppBuffer.addResutlMap under the session id
				// before the success message is handled.
				if ((hashMap != null) && (hashMap.size() > 0)) {
					AppBuffer.addResutlMap.put(sessionid, (HashMap) hashMap);
				}
				handler.sendEmptyMessage(ADD_PARTIES_SUCCESS);
				break;
			case Failed:
				Message msg2 = handler.obtainMessage();
				if (cr.getError().getCode() == 1248) {
					msg2.what = ADD_PARTIES_OR_CREATE_FAILED_NO_PERM;
				} else {
					msg2.obj = cr.getError().getMessage();
					msg2.what = ADD_PARTIES_FAILED;
				}
				handler.sendMessage(msg2);
				break;
			}
		});
		try {
			CommandCenter.getInstance().sendCommand(commonCmd);
		} catch (MException e) {
			Message msg2 = handler.obtainMessage();
			msg2.what = ADD_PARTIES_FAILED;
			msg2.obj = e.getMessage();
			handler.sendMessage(msg2);
		}
	}

	/**
	 * Sends the selection to ILauncherModule with true as the first argument, along with the ue
	 * type and id from the launch extras.
	 */
	private void addParties2Ue(final String ueid, final String ueType) {
		showLoadingDialog();
		ArrayList<String> groupIds = new ArrayList<String>();
		ArrayList<String> userIds = new ArrayList<String>();
		for (int i = 0; i < AppBuffer.selectedMap.size(); i++) {
			Object obj = AppBuffer.selectedMap.get(i);
			if (obj instanceof ContactUserGroup) {
				groupIds.add(((ContactUserGroup) obj).getId());
			} else if (obj instanceof ContactUser) {
				userIds.add(((ContactUser) obj).getId());
			}
		}
		String[] grpIds = new String[groupIds.size()];
		String[] usrIds = new String[userIds.size()];
		if (groupIds.size() > 0) {
			groupIds.toArray(grpIds);
		}

		if (userIds.size() > 0) {
			userIds.toArray(usrIds);
		}
		Command commonCmd = Command.create("/lornevo/ILauncherModule/deleteOrAddUeParticipants", true, ueType, ueid,
				grpIds, usrIds);
		commonCmd.addOnCommandResultListener((cr) -> {
			CommandResult.ResultType rt = cr.getResultType();
			switch (rt) {
			case Success:
				// The returned UrlEntity is passed to the handler, which broadcasts it only when
				// it is not null.
				UrlEntity urlEntity = (UrlEntity) cr.getResult();
				Message msg = handler.obtainMessage();
				msg.what = ADD_UE_PARTIES_SUCCESS;
				msg.obj = urlEntity;
				handler.sendMessage(msg);
				break;
			case Failed:
				Message msg2 = handler.obtainMessage();
				if (cr.getError().getCode() == 1248) {
					msg2.what = ADD_PARTIES_OR_CREATE_FAILED_NO_PERM;
				} else {
					msg2.what = ADD_UE_PARTIES_FAILED;
					msg2.obj = cr.getError().getMessage();
				}
				handler.sendMessage(msg2);
				break;
			}
		});
		try {
			CommandCenter.getInstance().sendCommand(commonCmd);
		} catch (MException e) {
			Message msg2 = handler.obtainMessage();
			msg2.what = ADD_UE_PARTIES_FAILED;
			msg2.obj = e.getMessage();
			handler.sendMessage(msg2);
		}

	}

	/**
	 * A null topic does nothing. Otherwise the shared created flag is set, and then, by whereFrom,
	 * the session screen is opened or the topic is broadcast to the forward receiver. In either
	 * case the whole flow is closed afterwards.
	 */
	protected void turn2ChatList(TopicEntity te) {
		if (te == null) {
			return;
		}
		AppBuffer.createdSessionSucess = true;
		if ((whereFrom == 101) || (whereFrom == 102)) {
			Intent i = new Intent(this, SessionActivity.class);
			i.putExtra("sessionId", te.getId());
			startActivity(i);
			// With addPartiesAction 2, a type 100 broadcast also goes to the session receiver
			// after the new session is opened.
			if (addPartiesAction == 2) {
				Intent intent = new Intent(AppBuffer.SESSIONRECEIVER_ACTION);
				intent.putExtra("type", 100);
				LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			}
		} else if ((whereFrom == 103) || (whereFrom == 105)) {
			Intent intent = new Intent(AppBuffer.FORWARDRECEIVER_ACTION);
			intent.putExtra("type", 103);
			intent.putExtra("te", te);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}
		dealWithCloseActivityAndCacheLogic();
	}

	/**
	 * Turn2CreateChatDetail
	 */
	private void turn2CreateChatDetail() {
		Intent intent = new Intent();
		intent.setClass(this, CreateChatGroupDetailActivity.class);
		// The detail screen's result comes back through onActivityResult under
		// CHATDETAIL_REQUEST_CODE.
		startActivityForResult(intent, CHATDETAIL_REQUEST_CODE);
	}

	protected void showLoadingDialog() {
		// Cancelling the dialog cancels every pending command whose path matches "/lornevo/.*", not
		// only the ones this screen started.
		ProgressDialogUtil.showLoading(this, (dialog) -> {
			CommandCenter.getInstance().cancelCommand("/lornevo/.*");
			dialog.dismiss();
		});
	}

	@Override
	@SuppressWarnings("deprecation")
	protected Dialog onCreateDialog(int id, Bundle args) {
		switch (id) {
		case NOPERM_COFIRM_DIALOG:
			new AlertDialog.Builder(this).setCancelable(false)
					.setMessage(getString(R.string.no_perm_dialog_notice))
					.setPositiveButton(getString(R.string.dialog_positive),
							(dialog, which) -> dealWithNoPermLogical())
					.create().show();
			break;
		}
		return super.onCreateDialog(id, args);
	}

	/**
	 * modleType picks which receiver is told: 0 sends type 109 to the session info receiver, and 1
	 * sends type 132 to the ue receiver. Either way the flow is then closed.
	 */
	protected void dealWithNoPermLogical() {
		if (modleType == 0) {
			Intent intent = new Intent(AppBuffer.SESSIONINFORECEIVER_ACTION);
			intent.putExtra("type", 109);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		} else if (modleType == 1) {
			Intent intent = new Intent(AppBuffer.UERECIVER_ACTION);
			intent.putExtra("type", 132);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}
		dealWithCloseActivityAndCacheLogic();
	}

	private void dealWithCloseActivityAndCacheLogic() {
		// The selection is cleared first, so no later screen starts with old picks. Then every
		// registered screen, this one included, is finished and the stack is emptied.
		AppBuffer.selectedMap.clear();
		for (int i = 0; i < AppBuffer.ContactStackList.size(); i++) {
			AppBuffer.ContactStackList.get(i).finish();
		}
		AppBuffer.ContactStackList.clear();
	}

	public void dealWithSelected(String eId) {
		// The row is looked up in list by id. A user matching the current user is rejected with a
		// toast and left unselected.
		Object obj = list.get(eId);
		String id = null;
		if (obj instanceof ContactUserGroup) {
			id = ((ContactUserGroup) obj).getId();
		} else if (obj instanceof ContactUser) {
			id = ((ContactUser) obj).getId();
			String selfId = null;
			if (Runtime.getInstance().getCurrentUser() != null) {
				selfId = Runtime.getInstance().getCurrentUser().getId();
			}
			if ((selfId != null) && selfId.equals(id)) {
				Toast.makeText(this, getString(R.string.cannot_select_self_notice), Toast.LENGTH_LONG).show();
				return;
			}
		}
		// Toggles the pick in the shared map. The count label, the type 190 broadcast to the
		// previous screen, and a list refresh then keep every view of the selection in step.
		if (AppBuffer.selectedMap.containsKey(id)) {
			AppBuffer.selectedMap.remove(id);
		} else {
			AppBuffer.selectedMap.put(id, obj);
		}
		updataeCounts();
		sendBroadCast4RefreshPreUI();
		handler.sendEmptyMessage(REFRESH_CURLIST);
	}

	private void updataeCounts() {
		// Shows the selection size in the button label, such as "(3)" for three picks.
		int selectedCount = AppBuffer.selectedMap.size() > 0 ? AppBuffer.selectedMap.size() : 0;
		positiveBtn.setText(getString(R.string.session_create_selecte_btn) + " (" + selectedCount + ")");
	}

	private void sendBroadCast4RefreshPreUI() {
		Intent i = new Intent(AppBuffer.CREATECHATGROUPRECEIVER_ACTION);
		i.putExtra("type", 190);
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
	}

	@Override
	public void onClick(View v) {
		if (v == positiveBtn) {
			// With an empty selection nothing is sent. Otherwise whereFrom and modleType choose
			// the action: create a chat (single or via the detail screen), add to a session, add
			// to a ue target, or create an admin chat named from the selection.
			if (AppBuffer.selectedMap.size() == 0) {
				Toast.makeText(this, getString(R.string.session_create_unselect_notice), Toast.LENGTH_LONG).show();
			} else if (whereFrom == 101 || (whereFrom == 103 && modleType == 0)) {
				if (isGroupChat()) {
					turn2CreateChatDetail();
				} else {
					createChatByType("singlechat", null);
				}
			} else if ((whereFrom == 102) && (modleType == 0)) {
				if (addPartiesAction == 1) {
					addPaties2Session(add4SessionId);
				} else if (addPartiesAction == 2) {
					turn2CreateChatDetail();
				}
			} else if ((whereFrom == 104) && (modleType == 1)) {
				if (addPartiesAction == 1) {
					addParties2Ue(add4SessionId, ueType);
				}
			} else if (whereFrom == 105) {
				String chatTitle = DataUtil.getHintTeTitle(AppBuffer.selectedMap);
				createChatByType("adminchat", chatTitle);
			}
		} else if (v == negativeBtn) {
			// Only this screen leaves the stack and closes; the selection is kept.
			AppBuffer.ContactStackList.remove(this);
			finish();
		} else if (v == deleteLayout) {
			clearSpSearchHistory();
			sHistoryList.clear();
			handler.sendEmptyMessage(REFRESH_SEARCHHISTORY_LISTVIEW);
		} else if (v == userLayout) {
			LogEx.d(TAG, "clicked userLayout");
			// Re-runs the current text as a plain user list search, clearing the rows first.
			curShowDataType = TYPE_DATALIST;
			String llastKey = searchActionView.getEditText();
			handler.sendEmptyMessage(CLEAR_OLDDATA_FOR_NEWSEARCH);
			doSearchLogical(llastKey, curShowDataType);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the count because other screens in the flow may have changed the shared
		// selection.
		updataeCounts();
	}

	@Override
	protected void onActivityDestroy() {
		super.onActivityDestroy();
		// Drops queued messages so that none of them touch views after destruction.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CHATDETAIL_REQUEST_CODE) {
			if ((data != null) && (resultCode == RESULT_OK)) {
				// The detail screen returns the created topic under "te"; a cancelled result or
				// missing data does nothing.
				TopicEntity te = (TopicEntity) data.getSerializableExtra("te");
				turn2ChatList(te);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			// Leaves the stack before finishing, so a later close of the flow does not finish this
			// screen again.
			if (AppBuffer.ContactStackList.contains(this)) {
				AppBuffer.ContactStackList.remove(this);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onTextClearn() {
		// With latesKey null, a user search response still in flight fails the key check and is
		// dropped.
		latesKey = null;
		// subUserList is cleared too, so a later success check does not see stale results.
		list.clear();
		subUserList.clear();
		handler.sendEmptyMessage(REFRESH_FROM_CLEARNTEXT);
	}

	private static class MyHandler extends Handler {
		// 弱引用 防止内存泄露
		private WeakReference<SearchUsersActivity> weakReference;

		public MyHandler(SearchUsersActivity activity) {
			weakReference = new WeakReference<SearchUsersActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// A collected activity means the message is dropped without any UI work.
			SearchUsersActivity activity = weakReference.get();
			if (activity == null) {
				return;
			} else {
				switch (msg.what) {
				case GETALLUSERGROUP_SUCCESS:
					ProgressDialogUtil.dismiss(activity);
					activity.adapter.setDataList(activity.list);
					activity.adapter.notifyDataSetChanged();
					break;
				case GETALLUSERGROUP_FAILED:
					ProgressDialogUtil.dismiss(activity);
					Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();
					break;
				case REFRESH_CURLIST:
					activity.adapter.notifyDataSetChanged();
					break;
				case REFRESH_FROM_CLEARNTEXT:
					if ((activity.footerViewContainer != null)
							&& (activity.footerViewContainer.getVisibility() == View.VISIBLE)) {
						activity.footerViewContainer.setVisibility(View.GONE);
					}
					activity.adapter.notifyDataSetChanged();
					break;
				// Dismisses the loading dialog, switches to the list pane, and saves the key to
				// history. The footer follows allUsersDone.
				case GET_USERS_SUCCESS:
					ProgressDialogUtil.dismiss(activity);
					activity.showView(TYPE_DATALIST);
					activity.saveSearchKeyLogic(activity.latesKey);
					if (activity.allUsersDone) {
						activity.footerViewContainer.setVisibility(View.GONE);
					} else {
						activity.footerViewContainer.setVisibility(View.VISIBLE);
					}
					// When both the current rows and the new page are empty, the user sees a toast
					// and no refresh is posted. Otherwise the page is appended to the existing
					// rows.
					if ((activity.list.size() == 0) && (activity.subUserList.size() == 0)) {
						Toast.makeText(activity, activity.getString(R.string.search_noresutl_for_searchkey),
								Toast.LENGTH_LONG).show();
						return;
					} else {
						activity.list.putAll(activity.subUserList);
					}
					activity.handler.sendEmptyMessage(REFRESH_CURLIST);
					break;
				case GET_USERS_FAILED:
					ProgressDialogUtil.dismiss(activity);
					Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();
					break;
				case CREATE_CHATGROUP_SUCCESS:
					ProgressDialogUtil.dismiss(activity);
					activity.turn2ChatList((TopicEntity) msg.obj);
					break;
				case CREATE_CHATGROUP_FAILED:
					ProgressDialogUtil.dismiss(activity);
					Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();
					break;
				case REFRESH_NEWLIST:
					activity.adapter.setDataList(activity.list);
					activity.adapter.notifyDataSetChanged();
					break;
				case ADD_PARTIES_SUCCESS:
					ProgressDialogUtil.dismiss(activity);
					Toast.makeText(activity, activity.getString(R.string.add_user_success), Toast.LENGTH_LONG).show();
					Intent intent = new Intent(AppBuffer.SESSIONINFORECEIVER_ACTION);
					intent.putExtra("type", 105);
					LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
					activity.dealWithCloseActivityAndCacheLogic();
					break;
				case ADD_PARTIES_FAILED:
					ProgressDialogUtil.dismiss(activity);
					Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();
					break;
				case ADD_PARTIES_OR_CREATE_FAILED_NO_PERM:
					ProgressDialogUtil.dismiss(activity);
					activity.showDialog(NOPERM_COFIRM_DIALOG);
					break;
				// Carries an id string in obj and toggles that row's selection. The adapter was
				// handed this handler when it was built.
				case CHATDETAIL_REQUEST_CODE:
					String uid = (String) msg.obj;
					activity.dealWithSelected(uid);
					break;
				case REFRESH_SEARCHHISTORY_LISTVIEW:
					activity.histotyLayout.removeAllViews();
					activity.historyRelativeLayout.setVisibility(View.GONE);
					break;
				case ADD_UE_PARTIES_SUCCESS:
					ProgressDialogUtil.dismiss(activity);
					Toast.makeText(activity, activity.getString(R.string.add_user_success), Toast.LENGTH_LONG).show();
					UrlEntity urlEntity = (UrlEntity) msg.obj;
					if (urlEntity != null) {
						Intent intentu = new Intent(AppBuffer.UERECIVER_ACTION);
						intentu.putExtra("type", 130);
						intentu.putExtra("ue", urlEntity);
						LocalBroadcastManager.getInstance(activity).sendBroadcast(intentu);
					}
					activity.dealWithCloseActivityAndCacheLogic();
					break;
				case ADD_UE_PARTIES_FAILED:
					ProgressDialogUtil.dismiss(activity);
					Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();
					break;
				case GETCATEGROY_SUCCESS:
					ProgressDialogUtil.dismiss(activity);
					// A category result also records the key in history before showing the mixed
					// pane. A toast appears only when both totals are zero.
					activity.saveSearchKeyLogic(activity.latesKey);
					LogEx.d(TAG, "GETCATEGROY_SUCCESS will show mix data view");
					activity.showView(TYPE_MIXDATA);
					activity.showCategoryResultDataLogical();
					Integer userTotal = 0;
					Integer accountTotal = 0;
					if ((activity.resultMap != null) && activity.resultMap.containsKey(RESUTL_TYPE_USERTOTAL)) {
						userTotal = activity.resultMap.get(RESUTL_TYPE_USERTOTAL);
					}
					if ((activity.resultMap != null) && activity.resultMap.containsKey(RESUTL_TYPE_ACCOUNTTOTAL)) {
						accountTotal = activity.resultMap.get(RESUTL_TYPE_ACCOUNTTOTAL);
					}
					if ((userTotal != null) && (accountTotal != null) && (userTotal == 0) && (accountTotal == 0)) {
						Toast.makeText(activity, activity.getString(R.string.search_noresutl_for_searchkey),
								Toast.LENGTH_LONG).show();
					}
					break;
				case GETCATEGROY_FAILED:
					ProgressDialogUtil.dismiss(activity);
					Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();
					break;
				case REFRESH_HIDEMIX_SHOWHISTORY:
					activity.showView(TYPE_HISOTY);
					activity.adapter.notifyDataSetChanged();
					break;
				// Both list.clear() and setDataList operate on the same instance, so the adapter
				// drops old rows before the new page arrives.
				case CLEAR_OLDDATA_FOR_NEWSEARCH:
					activity.list.clear();
					activity.adapter.setDataList(activity.list);
					activity.adapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
		}
	}
}
