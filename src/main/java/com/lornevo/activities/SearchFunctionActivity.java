/*
 * Runs a search screen that pairs a local, as-you-type filter over sessions and URL entries with a
 * keyword search on the server across contacts, groups, messages, notes and documents. Typed text
 * filters a list taken from the runtime when the screen opens and shows the matches in a flat
 * list. Submitting the text sends a command whose result map fills up to six result sections, five
 * from the server counts plus one chat section built from the local matches. Command callbacks
 * touch no views; they post messages to the handler, which dismisses the loading dialog, saves the
 * key to a comma-joined history in shared preferences and redraws. Clearing the text returns to
 * the history chips, and tapping a chip runs that search again.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.data.DataObject;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.SimpleUserGroup;
import com.lornevo.data.msgs.DocumentDao;
import com.lornevo.data.msgs.NoteMessage;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.data.msgs.UrlEntity;
import com.lornevo.ui.ChildLiistView;
import com.lornevo.ui.WarpLinearLayout;
import com.lornevo.ui.adapter.MixDataAdapter;
import com.lornevo.ui.adapter.SearchFunctionResultAdapter;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.ui.util.SearchActionListener;
import com.lornevo.ui.util.SearchActionView;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.MixComparator;
import com.lornevo.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.exception.MException;
import org.util.SortedMap;

/**
 * Its SearchActionListener callback, onTextClearn, is empty; the search view's working callbacks
 * are the separate listeners registered in initSearchActionView.
 */
public class SearchFunctionActivity extends BaseNewActivity implements View.OnClickListener, SearchActionListener {

	private static final String TAG = "SearchFunctionActivity";
	private SearchActionView searchActionView;
	private LinearLayout historyLayout;
	private LinearLayout resultLayout;
	private LinearLayout noresultLayout;
	private LinearLayout histotyTitleLayout;
	private WarpLinearLayout warpLinearLayout;

	private RelativeLayout historyShowLayout;
	private RelativeLayout historyDeleteLayout;

	private LinearLayout userLayout;
	private TextView userTv;
	private ChildLiistView userListview;
	private LinearLayout userMoreLayout;// 联系人更多
	private SearchFunctionResultAdapter userAdapter;

	private LinearLayout groupLayout;
	private TextView groupTv;
	private ChildLiistView groupListview;
	private LinearLayout groupMoreLayout;// 群组更多
	private SearchFunctionResultAdapter groupAdapter;

	private LinearLayout messageLayout;
	private TextView messageTv;
	private ChildLiistView messageListview;
	private LinearLayout messageMoreLayout;// 消息更多
	private SearchFunctionResultAdapter messageAdapter;

	private LinearLayout noteLayout;
	private TextView noteTv;
	private ChildLiistView noteListview;
	private LinearLayout noteMoreLayout;// 云笔记更多
	private SearchFunctionResultAdapter noteAdapter;

	private LinearLayout documentLayout;
	private TextView documentTv;
	private ChildLiistView documentListview;
	private LinearLayout documentMoreLayout;// 文档更多
	private SearchFunctionResultAdapter documentAdaper;

	private LinearLayout chatLayout;
	private TextView chatTv;
	private ChildLiistView chatListview;
	private LinearLayout chatMoreLayout;// 会话更多
	private MixDataAdapter chatAdapter;

	private RelativeLayout itenShowLayout;
	private static final String RESUTL_TYPE_USERTOTAL = "userTotal";
	private static final String RESUTL_TYPE_USERGROUPTOTAL = "userGroupTotal";
	private static final String RESUTL_TYPE_TOPICTOTAL = "topicTotal";
	private static final String RESUTL_TYPE_NOTETOTAL = "noteTotal";
	private static final String RESUTL_TYPE_DOCTOTAL = "docTotal";
	private static final String RESUTL_TYPE_ACCOUNTTOTAL = "accountTotal";
	/**
	 * Non-robot sessions taken from the filtered mixList, keyed by id; it feeds the chat section,
	 * so that section reflects the local text filter rather than the server result.
	 */
	private SortedMap<String, DataObject> topicEntityList = new SortedMap<String, DataObject>();
	/**
	 * Set when a history chip starts a search, so afterTextChanged does not swap to the flat list;
	 * doSearchLogical sets it back to false.
	 */
	private boolean isFromHistory = false;

	/**
	 * Message codes read by handler; createSingleSession also posts the bare codes 7 and 8, and
	 * code 167 routes a DataObject to dealWithListViewItemOnClickedLogical.
	 */
	private static final int REFRESH_NEWLIST = 0;
	private static final int SEARCH_SUCCESSED = 1;
	private static final int SEARCH_FAILED = 2;
	private static final int REFRESH_LISTVIEW = 3;
	private static final int REFRESH_FILTERLISTVIEW = 4;
	private static final int REFRESH_HIDEMIX_SHOWHISTORY = 5;
	private static final int DELETE_HISTOTY = 6;

	/**
	 * Latest server result; showSearchResultDataLogical expects a "num" map of counts and a
	 * "value" map of lists under the same five keys.
	 */
	private HashMap<String, Object> resultMapNew = new HashMap<>();
	ScrollView scrollView;

	/**
	 * Index 0 holds the most recent key once saveSearchKeyLogic has run; the chips are drawn in
	 * index order.
	 */
	private SortedMap<String, String> sHistoryList = new SortedMap<String, String>();// 搜索历史记录
	private SharedPreferences sp;

	private ListView mixListView;
	/**
	 * Filtered subset of rMixList shown by mixAdapter; the adapter was given this same instance,
	 * which is never reassigned here, so it is cleared and refilled in place.
	 */
	private SortedMap<String, DataObject> mixList = new SortedMap<String, DataObject>();
	private SortedMap<String, DataObject> rMixList;// 拷贝mixList完整数据
	private MixDataAdapter mixAdapter;

	private String latesKey;// 每次搜索时记住搜索的关键场

	/**
	 * Trimmed text the watcher saw last; starts empty so the first non-empty input is never taken
	 * as a repeat.
	 */
	private String lastSearChar = "";

	/**
	 * Choices for showListView: the history chips or the flat filtered list.
	 */
	private static final int TYPE_HISOTY = 0;
	private static final int TYPE_MIXDATA = 1;
	/**
	 * Current user, passed to DataUtil.getTeTileLogical when a session has no stored title.
	 */
	private SimpleUser loginer;

	@Override
	protected void onActivityCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.search_function);

		// initView must run before initSearchActionView and initData, since both use the views it
		// looks up; initHistoryData, for one, changes the visibility of history views.
		initActionBar();
		initView();
		initSearchActionView();
		initData();
		Utils.showSoftKeyboard(this);
	}

	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			AppBarNewUtil.setBackgroundDrawable(actionBar, this);
			AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setTitle(getString(R.string.session_search_title));
		}

	}

	/**
	 * Binds every view, hooks each section's "more" link and the history delete button to onClick,
	 * and wires the flat list that shows local matches.
	 */
	private void initView() {
		searchActionView = (SearchActionView) findViewById(R.id.search_action_view);
		scrollView = (ScrollView) findViewById(R.id.result_scroll_layout);
		historyLayout = (LinearLayout) findViewById(R.id.search_function_history_layout);
		resultLayout = (LinearLayout) findViewById(R.id.search_function_result_layout);
		noresultLayout = (LinearLayout) findViewById(R.id.search_function_noresult_layout);
		histotyTitleLayout = (LinearLayout) findViewById(R.id.search_function_history_linearlayout);
		historyShowLayout = (RelativeLayout) findViewById(R.id.search_function_history_relativelayout);
		historyDeleteLayout = (RelativeLayout) findViewById(R.id.search_function_history_deletelayout);
		warpLinearLayout = (WarpLinearLayout) findViewById(R.id.search_function_warpLinearlayout);

		historyDeleteLayout.setOnClickListener(this);

		// getFocusedChild is read when the runnable runs, 300 ms later, not at the moment of
		// posting.
		searchActionView.postDelayed(new Runnable() {
			@Override
			public void run() {
				showSoftInput(searchActionView.getFocusedChild());
			}

		}, 300);

		userLayout = (LinearLayout) findViewById(R.id.search_function_user_Layout);
		userTv = (TextView) findViewById(R.id.search_function_user_tv);
		userListview = (ChildLiistView) findViewById(R.id.search_function_user_ListView);
		userMoreLayout = (LinearLayout) findViewById(R.id.search_function_user_moreLayout);
		userMoreLayout.setOnClickListener(this);
		// ---------
		groupLayout = (LinearLayout) findViewById(R.id.search_function_group_Layout);
		groupTv = (TextView) findViewById(R.id.search_function_group_tv);
		groupListview = (ChildLiistView) findViewById(R.id.search_function_group_ListView);
		groupMoreLayout = (LinearLayout) findViewById(R.id.search_function_group_moreLayout);
		groupMoreLayout.setOnClickListener(this);
		// ---------
		messageLayout = (LinearLayout) findViewById(R.id.search_function_message_Layout);
		messageTv = (TextView) findViewById(R.id.search_function_message_tv);
		messageListview = (ChildLiistView) findViewById(R.id.search_function_message_ListView);
		messageMoreLayout = (LinearLayout) findViewById(R.id.search_function_message_moreLayout);
		messageMoreLayout.setOnClickListener(this);
		// ---------
		noteLayout = (LinearLayout) findViewById(R.id.search_function_note_Layout);
		noteTv = (TextView) findViewById(R.id.search_function_note_tv);
		noteListview = (ChildLiistView) findViewById(R.id.search_function_note_ListView);
		noteMoreLayout = (LinearLayout) findViewById(R.id.search_function_note_moreLayout);
		noteMoreLayout.setOnClickListener(this);
		// ---------
		documentLayout = (LinearLayout) findViewById(R.id.search_function_document_Layout);
		documentTv = (TextView) findViewById(R.id.search_function_document_tv);
		documentListview = (ChildLiistView) findViewById(R.id.search_function_document_ListView);
		documentMoreLayout = (LinearLayout) findViewById(R.id.search_function_document_moreLayout);
		documentMoreLayout.setOnClickListener(this);
		// ----------
		chatLayout = (LinearLayout) findViewById(R.id.search_function_chat_Layout);
		chatTv = (TextView) findViewById(R.id.search_function_chat_tv);
		chatListview = (ChildLiistView) findViewById(R.id.search_function_chat_ListView);
		chatMoreLayout = (LinearLayout) findViewById(R.id.search_function_chat_moreLayout);
		chatMoreLayout.setOnClickListener(this);

		// 展示新的界面视图

		mixListView = (ListView) findViewById(R.id.mixdata_list);
		// The handler is passed to the adapter so that it can post messages back to this screen.
		mixAdapter = new MixDataAdapter(SearchFunctionActivity.this, handler);
		mixAdapter.setMixData(mixList);
		mixListView.setAdapter(mixAdapter);
		mixListView.setVisibility(View.GONE);

		// Looks the clicked item up by position in mixList, the map the adapter was given, and
		// opens it the same way as dealWithListViewItemOnClickedLogical.
		mixListView.setOnItemClickListener((parent, view, position, id) -> {
			DataObject dataObj = mixList.get(position);
			if (dataObj instanceof TopicEntity) {
				TopicEntity teEntity = (TopicEntity) dataObj;
				// Sessions of type "robotpost.wallboard" open in ThirdPartySession; every other
				// session type opens in SessionActivity.
				Class c = teEntity != null && "robotpost.wallboard".equals(teEntity.getType())
						? ThirdPartySession.class
						: SessionActivity.class;
				Intent intent = new Intent(this, c);

				intent.putExtra("sessionId", teEntity.getId());
				startActivity(intent);
			} else if (dataObj instanceof UrlEntity) {
				UrlEntity urlEntity = (UrlEntity) dataObj;
				String type = urlEntity.getType();

				// A "web" entry with a URL opens in an outside browser; a "web" entry with a null
				// URL, or any other type, opens in WebViewActivity with a URL built by
				// DataUtil.formatUeUrl.
				if ("web".equals(type) && urlEntity.getUrl() != null) {
					Utils.callForBrowser(this, urlEntity.getUrl());
				} else {
					Intent intent = new Intent(this, WebViewActivity.class);
					intent.putExtra("modelType", "openweblink");
					intent.putExtra("ueType", type);
					intent.putExtra("url", DataUtil.formatUeUrl(this, urlEntity));
					intent.putExtra("ueId", urlEntity.getId());
					startActivity(intent);
				}

				// 增加消除所数据的提醒消息。
				com.lornevo.server.NotificationManagerCtl.getInstance().cancelAllNotify();
			}
		});
	}

	/**
	 * rMixList is built once, when the screen is created, and nothing in this class reloads it, so
	 * the local filter only ever sees the sessions and URL entries present at that moment.
	 */
	private void initData() {
		initHistoryData();
		rMixList = getMixDataFromRuntime();

		loginer = com.lornevo.runtime.Runtime.getInstance().getCurrentUser();
	}

	/**
	 * Reloads history from preferences and rebuilds one chip per key, dropping the old chips first
	 * so repeated calls do not add duplicates.
	 */
	private void initHistoryData() {
		getHistoryList();
		if (historyLayout.getVisibility() == View.GONE) {
			historyLayout.setVisibility(View.VISIBLE);
		}

		// The server result area is hidden whenever history is shown, including after the text is
		// cleared.
		resultLayout.setVisibility(View.GONE);

		if (sHistoryList != null && sHistoryList.size() > 0) {
			historyLayout.setVisibility(View.VISIBLE);
			historyShowLayout.setVisibility(View.VISIBLE);
			warpLinearLayout.setVisibility(View.VISIBLE);
			if (warpLinearLayout.getChildCount() > 0) {
				warpLinearLayout.removeAllViews();
			}
			LayoutInflater inflater = LayoutInflater.from(this);

			for (int i = 0; i < sHistoryList.size(); i++) {
				View convertView = inflater.inflate(R.layout.warpitem, null, false);
				final TextView tvItem = (TextView) convertView.findViewById(R.id.warpitem_tv);
				tvItem.setText(sHistoryList.get(i));
				// The chip's own text is trimmed and searched; a blank chip does nothing.
				convertView.setOnClickListener(view -> {
					String historyText = tvItem.getText().toString().trim();
					if (!TextUtils.isEmpty(historyText)) {
						// Set before the text is written, so any text-change callback that runs as
						// a result sees it.
						isFromHistory = true;
						searchActionView.setEditText(historyText);
						doSearchLogical(historyText);
					}
				});
				warpLinearLayout.addView(convertView);
			}
		} else {
			historyShowLayout.setVisibility(View.GONE);
			warpLinearLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Registers four entry points: search button, clear button, keyboard search action and a
	 * watcher that filters as the user types.
	 */
	private void initSearchActionView() {
		searchActionView.setSearchActionListener(this);

		searchActionView.setSearchBtnOnClickListener(view -> {
			doSearchLogical(searchActionView.getEditText());
		});

		// Clearing resets both result stores and the chat map, then returns to history; the
		// empty-text branch of afterTextChanged runs the same steps.
		searchActionView.setTextCancelOnClickListener(view -> {
			searchActionView.setEditText("");
			if (resultMapNew != null) {
				resultMapNew.clear();

			}
			if (mixList != null) {
				mixList.clear();
			}
			// The scroll view is restored only when it was hidden, which happens once typing has
			// switched to the flat list.
			if (scrollView.getVisibility() == View.GONE) {
				mixListView.setVisibility(View.GONE);
				scrollView.setVisibility(View.VISIBLE);
				noresultLayout.setVisibility(View.GONE);
			}

			handler.sendEmptyMessage(REFRESH_HIDEMIX_SHOWHISTORY);
			resetMixCounts();
			initHistoryData();
		});

		// 点击键盘的搜索按钮事件
		searchActionView.setSoftKeyBoardOnClickListener((view, actionId, event) -> {
			// Only the keyboard's search action starts a search, and blank text is skipped; the
			// keyboard is hidden in both cases.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				if (!TextUtils.isEmpty(searchActionView.getEditText())) {
					doSearchLogical(searchActionView.getEditText());

				}
				searchActionView.hideSoftKeyBoard();
			}
			// Returning false leaves the editor action unconsumed.
			return false;
		});

		searchActionView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable str) {

				LogEx.d(TAG, "afterTextChanged str ===== " + str);
				// The trimmed text decides what happens: non-empty text filters the local list,
				// and text that just became empty returns to history.
				String dataStr = searchActionView.getEditText().trim();

				if (dataStr != null && dataStr.length() > 0) {

					// If only whitespace changed, the trimmed text is the same as last time and
					// the filter is not run again; e.g. "abc" followed by "abc " returns here.
					if (lastSearChar.equals(dataStr)) {
						// 和上次输入的字符一致,避免重复搜索
						return;
					}

					// The first non-empty input hides the server result area and shows the flat
					// list, unless a history chip set the text.
					if (mixListView.getVisibility() == View.GONE && isFromHistory == false) {
						scrollView.setVisibility(View.GONE);
						mixListView.setVisibility(View.VISIBLE);
						noresultLayout.setVisibility(View.GONE);
					}
					filterMixDataByKey(dataStr);
				} else if (lastSearChar.length() != 0 && dataStr.length() == 0) {

					// Reached only when the text goes from non-empty to empty; an empty field that
					// stays empty does nothing.
					if (resultMapNew != null) {
						resultMapNew.clear();

					}
					if (mixList != null) {
						mixList.clear();
					}
					if (scrollView.getVisibility() == View.GONE) {
						mixListView.setVisibility(View.GONE);
						scrollView.setVisibility(View.VISIBLE);
						noresultLayout.setVisibility(View.GONE);
					}

					handler.sendEmptyMessage(REFRESH_HIDEMIX_SHOWHISTORY);
					resetMixCounts();
					initHistoryData();

				}
				// Recorded on every pass except the early return, which leaves it equal to the
				// current text anyway.
				lastSearChar = dataStr;

			}
		});

	}

	/**
	 * Blank or whitespace-only keys are ignored; otherwise the trimmed key becomes latesKey before
	 * the command is sent, which doSearchNew relies on to discard late results.
	 */
	private void doSearchLogical(String key) {
		if (key == null || key.trim().length() <= 0)
			return;
		latesKey = key.trim();// 首先记住这次搜索的关键字、提供搜索结果存储之用
		// The loading dialog appears only when no earlier result is held; when one is held, it is
		// cleared and the search runs without the dialog.
		if (resultMapNew != null && resultMapNew.size() != 0) {
			resultMapNew.clear();
		} else {
			showLoadingDialog();
		}
		Utils.hideSoftKeyboard(this);

		if (isFromHistory) {
			isFromHistory = false;
		}

		doSearchNew(latesKey);
	}

	/**
	 * 从sp里得到搜索历史
	 */
	@SuppressWarnings("null")
	protected void getHistoryList() {
		// Empties the in-memory list before reading, so it mirrors preferences rather than adding
		// to what is already there.
		if (sHistoryList.size() > 0) {
			sHistoryList.clear();
			handler.sendEmptyMessage(REFRESH_LISTVIEW);
		}

		// History is one comma-joined string under "searchHistoryList"; a missing or empty value
		// leaves the list empty.
		sp = getSharedPreferences("sysprefer", Context.MODE_PRIVATE);
		String allKey = sp.getString("searchHistoryList", null);
		LogEx.d(TAG, "allKeystr from sp is ====== " + allKey);
		if (allKey != null && allKey.length() > 0) {
			// Each comma-separated piece becomes one entry, put with the key as both map key and
			// value.
			String[] keyArray = allKey.split(",");
			if (keyArray != null && keyArray.length > 0) {
				for (int i = 0; i < keyArray.length; i++) {
					String key = keyArray[i];
					sHistoryList.put(key, key);
					LogEx.d(TAG, "key from sp key====== " + key);
				}
			}
		}
	}

	/**
	 * Called only after a successful search; it moves the key to the front of the list and
	 * rewrites the stored history.
	 */
	protected void saveSearchKeyLogic(String str) {
		LogEx.d(TAG, "save latesKey to sp key ======== " + str);
		/*
		 * LRU
		 */
		if (sHistoryList.containsKey(str)) {
			sHistoryList.remove(str);
		}

		sHistoryList.insert(0, str, str);// 插入最前

		String allKey = "";
		// Caps the stored history at ten keys; with 12 entries only indexes 0 to 9 are written,
		// while with 4 entries all 4 are.
		int counts = 10;

		if (sHistoryList.size() > counts) {
			counts = counts;
		} else {
			counts = sHistoryList.size();
		}

		// Two keys "x" and "y" build "x,y,"; the substring below trims the trailing comma, giving
		// "x,y".
		for (int i = 0; i < counts; i++) {
			String key = sHistoryList.get(i);
			allKey = allKey + key + ",";
		}
		if (allKey != null) {
			// The loop runs at least once, since the key was just inserted, so allKey always holds
			// a comma here.
			allKey = allKey.substring(0, allKey.lastIndexOf(","));
			SharedPreferences.Editor editor = getSharedPreferences("sysprefer", Context.MODE_PRIVATE).edit();
			editor.putString("searchHistoryList", allKey);
			editor.commit();
			LogEx.d(TAG, "save str to sp allKey ======== " + allKey);
		}
	}

	/**
	 * 清空SpSearchHistoryList
	 */
	private void clearSpSearchHistory() {
		// Putting a null string clears the stored value, so the next getHistoryList reads the
		// default null and finds no history.
		SharedPreferences.Editor editor = getSharedPreferences("sysprefer", Context.MODE_PRIVATE).edit();
		editor.putString("searchHistoryList", null);
		editor.commit();
	}

	/**
	 * Shown by doSearchLogical when no earlier result is held, and by the DELETE_HISTOTY handler
	 * case before a chat is created.
	 */
	protected void showLoadingDialog() {
		ProgressDialogUtil.showLoading(this, dialog -> {
			// Cancelling the loading dialog cancels every pending command whose path starts with
			// /lornevo/. That covers both the search and the single-chat creation sent from this
			// screen.
			CommandCenter.getInstance().cancelCommand("/lornevo/.*");
			dialog.dismiss();
		});
	}

	/**
	 * 清空topicEntityList
	 */
	protected void resetMixCounts() {
		// Empties the chat map so that a stale chat section does not survive a cleared search.
		if (topicEntityList != null && topicEntityList.size() > 0) {
			topicEntityList.clear();
		}
	}

	/**
	 * 隐藏所有搜索结果
	 */
	private void hideAllSearchResultLayout() {

		// Hides the section containers only; their adapters and count labels stay as they are
		// until the next result is drawn.
		userLayout.setVisibility(View.GONE);
		groupLayout.setVisibility(View.GONE);
		messageLayout.setVisibility(View.GONE);
		noteLayout.setVisibility(View.GONE);
		documentLayout.setVisibility(View.GONE);
		chatLayout.setVisibility(View.GONE);

	}

	// 新的查询方式
	@SuppressWarnings("unchecked")
	private void showSearchResultDataLogical() {

		// Switches from history and the flat list to the sectioned results, then shows or hides
		// each section from the counts in resultMapNew.
		historyLayout.setVisibility(View.GONE);
		mixListView.setVisibility(View.GONE);
		resultLayout.setVisibility(View.VISIBLE);
		
		// The server result nests two maps: "num" holds a count per category and "value" holds the
		// matching list under the same key.
		HashMap<String,Integer> numMap = (HashMap<String, Integer>) resultMapNew.get("num");
		HashMap valueMap = (HashMap) resultMapNew.get("value");
		
		int userTotal = 0;
		int userGroupTotal = 0;
		int topicTotal = 0;
		int noteTotal = 0;
		int docTotal = 0;
		// With no "num" map all five counts stay 0, so only the local chat map can keep the
		// results visible.
		if (numMap != null) {
			userTotal = numMap.get("user");
			userGroupTotal = numMap.get("userGroup");
			topicTotal = numMap.get("topic");
			noteTotal = numMap.get("note");
			docTotal = numMap.get("document");
		}

		// The no-results view appears only when all five server counts are zero and no local chat
		// matched; one local chat alone is enough to show results.
		if (userTotal == 0 && userGroupTotal == 0 && topicTotal == 0 && noteTotal == 0 && docTotal == 0
				&& topicEntityList.size() == 0) {
			scrollView.setVisibility(View.GONE);
			noresultLayout.setVisibility(View.VISIBLE);
		} else {
			scrollView.setVisibility(View.VISIBLE);
			noresultLayout.setVisibility(View.GONE);
		}
		if (userTotal > 0) {
			userLayout.setVisibility(View.VISIBLE);
			userTv.setText(this.getString(R.string.search_contacts) + "(" + userTotal + ")");
			// The "more" link appears only when the total exceeds 3; e.g. 4 contacts shows it and
			// 3 hide it.
			if (userTotal > 3) {
				userMoreLayout.setVisibility(View.VISIBLE);
			} else {
				userMoreLayout.setVisibility(View.GONE);
			}
			// The adapter gets the full "user" list from the result; among the section adapters
			// only this one is given the handler.
			userAdapter = new SearchFunctionResultAdapter(this, (List<Object>) valueMap.get("user"));
			userAdapter.setHandler(handler);
			userListview.setAdapter(userAdapter);
			userListview.setOnItemClickListener((parent, view, position, id) -> {
				// The row is looked up by position in the same "user" list the adapter was built
				// from, so the two must stay in the same order.
				SimpleUser person = ((List<SimpleUser>) valueMap.get("user")).get(position);
				Intent intent = new Intent();
				intent.putExtra("userId", person.getId());
				intent.putExtra("user", person);
				intent.putExtra("chatInChat", true);
				intent.setClass(this, UserProfileActivity.class);
				startActivity(intent);

			});
		} else {
			userLayout.setVisibility(View.GONE);
			userMoreLayout.setVisibility(View.GONE);
		}

		// Groups follow the contact pattern: count in the title, a "more" link above 3, and the
		// full list in the adapter.
		if (userGroupTotal > 0) {
			groupLayout.setVisibility(View.VISIBLE);
			groupTv.setText(String.format("%s(%d)", getString(R.string.search_usergroup), userGroupTotal));
			if (userGroupTotal > 3) {
				groupMoreLayout.setVisibility(View.VISIBLE);
			} else {
				groupMoreLayout.setVisibility(View.GONE);
			}
			groupAdapter = new SearchFunctionResultAdapter(this, (List<Object>) valueMap.get("userGroup"));
			groupListview.setAdapter(groupAdapter);
			groupListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					SimpleUserGroup usergroup = ((List<SimpleUserGroup>) valueMap.get("userGroup")).get(position);
					Intent intent = new Intent(SearchFunctionActivity.this, CreateChatGroupDetailActivity.class);
					intent.putExtra("typeFrom", 1);
					intent.putExtra("groupId", usergroup.getId());
					startActivity(intent);
				}
			});

		} else {
			groupLayout.setVisibility(View.GONE);
			groupMoreLayout.setVisibility(View.GONE);
		}

		if (topicTotal > 0) {
			messageLayout.setVisibility(View.VISIBLE);
			messageTv.setText(String.format("%s(%d)", getString(R.string.search_message), topicTotal));
			if (topicTotal > 3) {
				messageMoreLayout.setVisibility(View.VISIBLE);
			} else {
				messageMoreLayout.setVisibility(View.GONE);
			}
			messageAdapter = new SearchFunctionResultAdapter(this, (List<Object>) valueMap.get("topic"));
			messageListview.setAdapter(messageAdapter);
			// Opens the message in its session, passing the session id and title, a deleted flag,
			// the message id and sequence, and the key to highlight.
			messageListview.setOnItemClickListener( new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Topic topicData = ((List<Topic>) valueMap.get("topic")).get(position);
					Intent intent = new Intent(SearchFunctionActivity.this, SearchTopicResutlActivity.class);

					intent.putExtra("sessionId", topicData.getTopicEntityId());
					intent.putExtra("sessionTitle", topicData.getSearchTeTitle());
					intent.putExtra("sessionIsDeleted", topicData.isSearchDeleted());
					intent.putExtra("searchResulTopicId", topicData.getId());
					intent.putExtra("searchResultSeq", topicData.getSequence());
					intent.putExtra("searchKey", latesKey);
					
					startActivity(intent);
				}
			});
		} else {
			messageLayout.setVisibility(View.GONE);
			messageMoreLayout.setVisibility(View.GONE);
		}
		if (noteTotal > 0) {
			noteLayout.setVisibility(View.VISIBLE);
			noteTv.setText(String.format("%s(%d)", getString(R.string.search_note), noteTotal));
			if (noteTotal > 3) {
				noteMoreLayout.setVisibility(View.VISIBLE);
			} else {
				noteMoreLayout.setVisibility(View.GONE);
			}
			noteAdapter = new SearchFunctionResultAdapter(this, (List<Object>) valueMap.get("note"));

			noteListview.setAdapter(noteAdapter);
			noteListview.setOnItemClickListener( (parent, view, position, id) -> {

				NoteMessage note = ((List<NoteMessage>) valueMap.get("note")).get(position);

				// Notes of type 1 open in NoteDetailActivity and notes of type 10 open in
				// NoteCommentDetailActivity; rows of any other type ignore the tap.
				if (note != null && note.getType() == 1) {
					Intent intent = new Intent();
					intent.putExtra("noteMsgId", note.getId());
					intent.setClass(SearchFunctionActivity.this, NoteDetailActivity.class);
					if (note.getTeId() != null) {
						intent.putExtra("teId", note.getTeId());
					}
					intent.putExtra("type_from", "from_searchresult");
					intent.putExtra("searchKey", latesKey);
					startActivity(intent);
				} else if (note != null && note.getType() == 10) {
					Intent intent = new Intent();
					intent.putExtra("teId", note.getTeId());
					intent.putExtra("commentId", note.getcId());
					intent.putExtra("noteId", note.getId());
					intent.putExtra("searchKey", latesKey);
					intent.setClass(SearchFunctionActivity.this, NoteCommentDetailActivity.class);
					startActivity(intent);
				}
			});
		} else {
			noteLayout.setVisibility(View.GONE);
			noteMoreLayout.setVisibility(View.GONE);
		}
		if (docTotal > 0) {
			documentLayout.setVisibility(View.VISIBLE);
			documentTv.setText(String.format("%s(%d)", getString(R.string.search_document), docTotal));
			if (docTotal > 3) {
				documentMoreLayout.setVisibility(View.VISIBLE);
			} else {
				documentMoreLayout.setVisibility(View.GONE);
			}
			documentAdaper = new SearchFunctionResultAdapter(this, (List<Object>) valueMap.get("document"));
			documentListview.setAdapter(documentAdaper);
			documentListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					DocumentDao documentDao = ((List<DocumentDao>) valueMap.get("document")).get(position);

					// Documents route by index type: "note" opens the note detail and "topic"
					// opens the message inside its session; any other index type does nothing.
					if (documentDao.getIndextype().equals("note")) {
						Intent intent = new Intent(SearchFunctionActivity.this, NoteDetailActivity.class);
						intent.putExtra("noteMsgId", documentDao.getId());
						if (documentDao.getTeid() != null) {
							intent.putExtra("teId", documentDao.getTeid());
						}
						intent.putExtra("type_from", "from_searchresult");
						intent.putExtra("searchKey", latesKey);
						startActivity(intent);
					} else if (documentDao.getIndextype().equals("topic")) {
						Intent intent = new Intent(SearchFunctionActivity.this, SearchTopicResutlActivity.class);
						intent.putExtra("sessionId", documentDao.getTeid());
						intent.putExtra("sessionTitle", documentDao.getTitle());
						intent.putExtra("sessionIsDeleted", documentDao.getIsDeleted());
						intent.putExtra("searchResulTopicId", documentDao.getId());
						intent.putExtra("searchResultSeq", documentDao.getSeq());
						intent.putExtra("searchKey", latesKey);
						startActivity(intent);
					}
				}
			});
		} else {
			documentLayout.setVisibility(View.GONE);
			documentMoreLayout.setVisibility(View.GONE);
		}

		// The chat section is built locally from topicEntityList, not from the server result, and
		// uses the same adapter class as the flat list.
		if (topicEntityList.size() > 0) {
			chatLayout.setVisibility(View.VISIBLE);

			chatTv.setText(String.format("%s(%d)", getString(R.string.search_chat), topicEntityList.size()));
			final SortedMap<String, DataObject> dataMap = new SortedMap<String, DataObject>();
			// With more than 3 chats only the first three by index go into dataMap and the "more"
			// link shows; e.g. 5 chats gives a title count of 5 but three rows.
			if (topicEntityList.size() > 3) {
				chatMoreLayout.setVisibility(View.VISIBLE);
				for (int i = 0; i < 3; i++) {
					dataMap.put(topicEntityList.get(i).getId(), topicEntityList.get(i));
				}
			} else {
				chatMoreLayout.setVisibility(View.GONE);
				// Three or fewer chats are copied in full and the "more" link is hidden.
				dataMap.putAll(topicEntityList);
			}
			chatAdapter = new MixDataAdapter(this, handler);
			chatAdapter.setMixData(dataMap);
			chatAdapter.setHilightKey(latesKey);
			chatListview.setAdapter(chatAdapter);
			chatListview.setOnItemClickListener((parent, view, position, id) -> {

				// Rows are read back from dataMap, the trimmed map, so a position always refers to
				// one of the rows shown; a null entry ignores the tap.
				DataObject dataObj = dataMap.get(position);
				if (dataObj == null)
					return;
				if (dataObj instanceof TopicEntity) {
					TopicEntity teEntity = (TopicEntity) dataObj;
					Class c = "robotpost.wallboard".equals(teEntity.getType()) ? ThirdPartySession.class
							: SessionActivity.class;
					Intent intent = new Intent(SearchFunctionActivity.this, c);

					intent.putExtra("sessionId", teEntity.getId());
					startActivity(intent);
				} else if (dataObj instanceof UrlEntity) {
					UrlEntity urlEntity = (UrlEntity) dataObj;
					String type = urlEntity.getType();

					if ("web".equals(type) && urlEntity.getUrl() != null) {
						Utils.callForBrowser(SearchFunctionActivity.this, urlEntity.getUrl());
					} else {
						Intent intent = new Intent(SearchFunctionActivity.this, WebViewActivity.class);
						intent.putExtra("modelType", "openweblink");
						intent.putExtra("ueType", type);
						intent.putExtra("url", DataUtil.formatUeUrl(SearchFunctionActivity.this, urlEntity));
						intent.putExtra("ueId", urlEntity.getId());
						startActivity(intent);
					}
					// 增加消除所数据的提醒消息。
					com.lornevo.server.NotificationManagerCtl.getInstance().cancelAllNotify();
				}

			});
		}

	}

	/**
	 * 显示不同的View
	 * 
	 * @param dataType
	 */
	private void showListView(int dataType) {
		// Any value other than the two constants changes nothing.
		switch (dataType) {
		case TYPE_HISOTY:
			historyLayout.setVisibility(View.VISIBLE);
			warpLinearLayout.setVisibility(View.VISIBLE);
			// Rebuilding history also hides resultLayout, so this case fully resets the screen to
			// its history state.
			initHistoryData();
			mixListView.setVisibility(View.GONE);
			hideAllSearchResultLayout();
			break;
		case TYPE_MIXDATA:
			historyLayout.setVisibility(View.GONE);
			warpLinearLayout.setVisibility(View.GONE);
			mixListView.setVisibility(View.VISIBLE);
			hideAllSearchResultLayout();
			break;
		}
	}

	/**
	 * 从mixlist中得到某一个类型的所有dataid
	 * 
	 * @param type
	 * @return
	 */
	private ArrayList<String> getIdsFromMixListByType(String type) {
		// The chat label selects non-robot sessions, "robot" selects sessions whose type starts
		// with "robot", and any other value matches URL entries whose type equals it exactly.
		ArrayList<String> resultList = new ArrayList<String>();
		String chatStr = getString(R.string.slidemenu_chat);

		for (int i = 0; i < mixList.size(); i++) {
			DataObject dataObj = mixList.get(i);
			if (dataObj instanceof TopicEntity) {
				TopicEntity topicEntity = (TopicEntity) dataObj;

				// The chat label and the "robot" filter are mutually exclusive by session type, so
				// a session can land in at most one of them.
				if (type.equals(chatStr) == true && topicEntity.getType().startsWith("robot") == false) {
					resultList.add(topicEntity.getId());
				} else if (type.equals("robot") == true && topicEntity.getType().startsWith("robot") == true) {
					resultList.add(topicEntity.getId());
				}
			} else if (dataObj instanceof UrlEntity) {
				// URL entries are checked against the type even when it is the chat label; an
				// entry whose type equals that label would be included too.
				UrlEntity urlEntity = (UrlEntity) dataObj;
				if (urlEntity.getType().equals(type)) {
					resultList.add(urlEntity.getId());
				}
			}
		}

		return resultList;
	}

	/**
	 * 从mixlist中收集所有非robot类型的会话到topicEntityList
	 */
	private void getCountsByTypeFromMixList() {
		// Puts the non-robot sessions in mixList into topicEntityList, keyed by id. The map is
		// cleared first, so the chats of an earlier search do not stay in this one.
		topicEntityList.clear();
		for (int i = 0; i < mixList.size(); i++) {
			DataObject dataObj = mixList.get(i);
			if (dataObj instanceof TopicEntity) {
				TopicEntity topicEntity = (TopicEntity) dataObj;
				if (topicEntity.getType().startsWith("robot") == false) {
					topicEntityList.put(topicEntity.getId(), topicEntity);
				}
			}
		}

	}

	protected void filterMixDataByKey(String key) {
		LogEx.d(TAG, "Begain filterMixDataByKey str ===== " + key + "  mixList size ===== " + mixList.size());
		// A null key or an unloaded rMixList skips the filter, and mixList keeps its old contents.
		if (key != null && rMixList != null) {
			mixList.clear();
			// Posting here redraws the emptied list before the loop refills it; the posted message
			// runs only after this method returns.
			handler.sendEmptyMessage(REFRESH_FILTERLISTVIEW);
			// Matching ignores case: key "Dev" becomes "dev" and matches a title such as "DevOps
			// Team".
			key = key.toLowerCase();
			for (int i = 0; i < rMixList.size(); i++) {

				DataObject dataObj = rMixList.get(i);
				if (dataObj instanceof TopicEntity) {
					TopicEntity topicEntiy = (TopicEntity) dataObj;
					String title = topicEntiy.getTitle();
					// A session without a stored title gets one from DataUtil.getTeTileLogical,
					// and the result is written back to the entity so later keystrokes reuse it.
					if (title == null || title.length() == 0) {
						title = DataUtil.getTeTileLogical(topicEntiy, loginer);
						topicEntiy.setTitle(title);
					}

					title = topicEntiy.getTitle();

					if (title != null && title.toLowerCase().contains(key)) {
						mixList.put(topicEntiy.getId(), topicEntiy);
					}

				} else if (dataObj instanceof UrlEntity) {
					UrlEntity urlEntity = (UrlEntity) dataObj;

					String title = urlEntity.getTitle();

					// URL entries match on their own title only; an entry with a null title never
					// matches.
					if (title != null && title.toLowerCase().contains(key)) {
						mixList.put(urlEntity.getId(), urlEntity);
					}

				}
			}

		}
		LogEx.d(TAG, "End filterMixDataByKey mixList size ===== " + mixList.size());
		// The adapter receives the lower-cased key, or null when the filter was skipped because
		// the key was null.
		mixAdapter.setHilightKey(key);
		handler.sendEmptyMessage(REFRESH_FILTERLISTVIEW);
	}

	private SortedMap<String, DataObject> getMixDataFromRuntime() {
		List<DataObject> dataList = new ArrayList<DataObject>();
		// Collects every session and, unless the oem_name resource is one of the two listed
		// values, every URL entry.
		for (int i = 0; i < com.lornevo.runtime.Runtime.getInstance().getAllTopicEntity().size(); i++) {
			dataList.add(com.lornevo.runtime.Runtime.getInstance().getAllTopicEntity().get(i));
		}

		String oemName = getString(R.string.oem_name);

		// For those two oem_name values URL entries never reach the local filter or the chat
		// section.
		if (!TextUtils.equals("oblerex", oemName)
				&& !TextUtils.equals("mixin", oemName)) {
			for (int i = 0; i < com.lornevo.runtime.Runtime.getInstance().getAllUrlEntity().size(); i++) {
				dataList.add(com.lornevo.runtime.Runtime.getInstance().getAllUrlEntity().get(i));
			}
		}

		// 此处设置 java.util.Arrays.useLegacyMergeSort属性为true
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");

		// The property set above applies to the whole process, not only to this sort.
		Collections.sort(dataList, new MixComparator());

		// The sorted list is turned into a map keyed by id, which then serves as rMixList, the
		// full source that filterMixDataByKey reads.
		SortedMap<String, DataObject> orgdataList = new SortedMap<String, DataObject>();
		for (DataObject data : dataList) {
			orgdataList.put(data.getId(), data);
		}

		dataList.clear();
		return orgdataList;
	}

	/**
	 * Target of handler code 167; opens a session or URL entry with the same routing as the
	 * flat-list click.
	 */
	private void dealWithListViewItemOnClickedLogical(DataObject dataObj) {
		if (dataObj == null)
			return;
		if (dataObj instanceof TopicEntity) {
			TopicEntity teEntity = (TopicEntity) dataObj;
			Class c = "robotpost.wallboard".equals(teEntity.getType()) ? ThirdPartySession.class : SessionActivity.class;
			Intent intent = new Intent(SearchFunctionActivity.this, c);

			intent.putExtra("sessionId", teEntity.getId());
			startActivity(intent);
		} else if (dataObj instanceof UrlEntity) {
			UrlEntity urlEntity = (UrlEntity) dataObj;
			String type = urlEntity.getType();

			if ("web".equals(type) && urlEntity.getUrl() != null) {
				Utils.callForBrowser(SearchFunctionActivity.this, urlEntity.getUrl());
			} else {
				Intent intent = new Intent(SearchFunctionActivity.this, WebViewActivity.class);
				intent.putExtra("modelType", "openweblink");
				intent.putExtra("ueType", type);
				intent.putExtra("url", DataUtil.formatUeUrl(SearchFunctionActivity.this, urlEntity));
				intent.putExtra("ueId", urlEntity.getId());
				startActivity(intent);
			}

			// 增加消除所数据的提醒消息。
			com.lornevo.server.NotificationManagerCtl.getInstance().cancelAllNotify();
		}
	}

	private void doSearchNew(String key) {
		// Shadows the field on purpose so the callback can compare the key it was sent for with
		// the field's current value.
		final String latesKey = key;// 记住本次的查询关键字，当查询结果出来的时候核对一下
		Command command = Command.create("/lornevo/ISessionModule/searchMixDataByKeyNew", key);
		command.addOnCommandResultListener(commandResult -> {
			Message message;
			switch (commandResult.getResultType()) {
			case Success:

				// Discards results for a key the user has since replaced; e.g. a search for "ab"
				// answering after "abc" was submitted is dropped because "ab" differs from "abc".
				if (SearchFunctionActivity.this.latesKey != null && !latesKey.equals(SearchFunctionActivity.this.latesKey))
					return;
				resultMapNew = (HashMap<String, Object>) commandResult.getResult();
				// The chat map is rebuilt from the current mixList, i.e. the local matches for the
				// text typed so far.
				getCountsByTypeFromMixList();

				handler.sendEmptyMessage(SEARCH_SUCCESSED);

				break;
			case Failed:
				// The error text travels in message.obj and is shown as a toast by the
				// SEARCH_FAILED case.
				message = handler.obtainMessage();
				message.what = SEARCH_FAILED;
				message.obj = commandResult.getError().getMessage();
				handler.sendMessage(message);
				break;
			}
		});

		// A command that cannot be sent fails the same way as a failed result, so the dialog is
		// dismissed in both cases.
		try {
			CommandCenter.getInstance().sendCommand(command);
		} catch (MException e) {
			Message message = handler.obtainMessage();
			message.what = SEARCH_FAILED;
			message.obj = e.getMessage();
			handler.sendMessage(message);
		}

	}

	private void turn2SearchResutlLocalActivity(String type, String title) {

		// The ids come from the current filtered mixList, so the next screen lists exactly the
		// local matches for the typed text.
		ArrayList<String> idList = getIdsFromMixListByType(type);

		LogEx.d(TAG, "dataType =" + type + "   title = " + title + " idList size = " + idList.size());
		Intent intent = new Intent(this, SearchFunctionResultLocalActivity.class);
		intent.putExtra("searchKey", latesKey);
		intent.putExtra("type", type);
		intent.putExtra("title", title);
		intent.putStringArrayListExtra("idList", idList);
		startActivity(intent);

	}

	/**
	 * Created with no looper argument, so it is bound to the thread that creates the activity;
	 * command callbacks use it to reach that thread.
	 */
	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Clears the result before drawing, so all five counts read zero and only local chats
			// can keep the result area visible.
			case REFRESH_NEWLIST:
				resultMapNew.clear();
				showSearchResultDataLogical();
				break;

			// Shows the flat list and redraws it from the current contents of mixList.
			case REFRESH_FILTERLISTVIEW:
				LogEx.d(TAG, "mixAdapter.notifyDataSetChanged() mixList size ===== " + mixList.size());
				showListView(TYPE_MIXDATA);
				mixAdapter.notifyDataSetChanged();
				break;
			// Returns to history and redraws the flat list, which has just been emptied.
			case REFRESH_HIDEMIX_SHOWHISTORY:
				showListView(TYPE_HISOTY);
				mixAdapter.notifyDataSetChanged();
				break;

			// Dismisses the dialog, records the key in history, then draws the sections; history
			// is written only when a search succeeds.
			case SEARCH_SUCCESSED:
				ProgressDialogUtil.dismiss(SearchFunctionActivity.this);
				saveSearchKeyLogic(latesKey);// 这时候的latesKey应该已经有值了
				showSearchResultDataLogical();
				break;

			// Failed searches show the error text as a long toast and leave the earlier screen
			// state in place.
			case SEARCH_FAILED: {
				ProgressDialogUtil.dismiss(SearchFunctionActivity.this);
				String str = (String) msg.obj;
				Toast.makeText(SearchFunctionActivity.this, str, Toast.LENGTH_LONG).show();
			}
				break;
			// The message carries a user id in obj; the case shows the loading dialog and starts
			// creating a single chat with that user.
			case DELETE_HISTOTY:
				String userId = (String) msg.obj;
				showLoadingDialog();
				createSingleSession(userId);
				break;
			// Sent by createSingleSession on success: opens the new session, sets RESULT_OK for
			// the caller, broadcasts type 104 locally and then closes this screen.
			case 7: {
				ProgressDialogUtil.dismiss(SearchFunctionActivity.this);
				TopicEntity session = (TopicEntity) msg.obj;
				Intent intent = new Intent(SearchFunctionActivity.this, SessionActivity.class);
				intent.putExtra("sessionId", session.getId());
				startActivity(intent);
				Intent intent1 = new Intent();
				setResult(RESULT_OK, intent1);
				// The broadcast goes through LocalBroadcastManager, so only receivers inside this
				// app get it.
				String action = AppBuffer.SESSIONRECEIVER_ACTION;
				Intent intent2 = new Intent(action);
				intent2.putExtra("type", 104);
				LocalBroadcastManager.getInstance(SearchFunctionActivity.this).sendBroadcast(intent2);
				finish();
				break;
			}
			// Sent by createSingleSession on failure: dismisses the dialog and shows the error
			// text.
			case 8: {
				ProgressDialogUtil.dismiss(SearchFunctionActivity.this);
				String msg2 = (String) msg.obj;
				Toast.makeText(SearchFunctionActivity.this, msg2, Toast.LENGTH_LONG).show();
				break;
			}
			// The message carries the DataObject that was tapped in obj.
			case 167:

				DataObject dataObj = (DataObject) msg.obj;
				dealWithListViewItemOnClickedLogical(dataObj);
				break;
			}

		}

	};

	@Override
	public void onTextClearn() {

	}

	/**
	 * Only DELETE_HISTOTY is handled; it asks before clearing the history.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {

		case DELETE_HISTOTY:
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(getString(R.string.isClearHistoty))
					.setCancelable(true)
					.setPositiveButton(R.string.dialog_positive, (dialog, which) -> {
						// Confirming clears the stored value, the in-memory list and the chips, so
						// history stays empty across restarts until the next successful search.
						clearSpSearchHistory();
						sHistoryList.clear();
						historyShowLayout.setVisibility(View.GONE);
						warpLinearLayout.removeAllViews();
					});

			builder.setNegativeButton(getString(R.string.dialog_cancel), (dialog, which) -> dialog.dismiss());

			Dialog dialog = builder.create();
			dialog.show();
			break;
		}
		// The dialog is built and shown above; the value returned is whatever the superclass gives
		// for this id, and onClick ignores it.
		return super.onCreateDialog(id);
	}

	/**
	 * Only the history delete button and the six "more" links are given this listener, so any view
	 * reaching the last branch is one of the five server-section links.
	 */
	public void onClick(View view) {
		int type = -1;
		if (view == historyDeleteLayout) {
			onCreateDialog(DELETE_HISTOTY);
		}

		else if (view == chatMoreLayout) {
			// The chat "more" link opens the local result screen, passing the ids of the current
			// local matches.
			turn2SearchResutlLocalActivity(getString(R.string.slidemenu_chat), getString(R.string.slidemenu_chat));

		} else {
			if (view == userMoreLayout) {
				type = NewSearchFunctionResultActivity.TYPE_USER;
			} else if (view == groupMoreLayout) {
				type = NewSearchFunctionResultActivity.TYPE_USERGROUP;
			} else if (view == messageMoreLayout) {
				type = NewSearchFunctionResultActivity.TYPE_TOPIC;
			} else if (view == noteMoreLayout) {
				type = NewSearchFunctionResultActivity.TYPE_NOTE;
			} else if (view == documentMoreLayout) {
				type = NewSearchFunctionResultActivity.TYPE_DOCUMENT;
			}

			// The server sections open NewSearchFunctionResultActivity with a category type and
			// the last key, where the full list for that category is shown.
			IntentToSearchFunctionResultActivity(type);

		}
	}

	/**
	 * Passes latesKey, the trimmed key of the last submitted search, so the next screen uses that
	 * key and not the text currently in the field.
	 */
	public void IntentToSearchFunctionResultActivity(int type) {
		Intent intent = new Intent(SearchFunctionActivity.this, NewSearchFunctionResultActivity.class);
		intent.putExtra("searchKey", latesKey);
		intent.putExtra("type", type);

		startActivity(intent);
	}

	/**
	 * 创建单人会话
	 * 
	 * @param userId
	 */
	protected void createSingleSession(final String userId) {
		// Asks the session module for a "singlechat" session whose only member id is the given
		// user; the other arguments are passed as null.
		Command command = Command.create("/lornevo/ISessionModule/createChatByType",
				"singlechat", null, null, new String[] { userId }, null);
		// Both results go through the handler: a session arrives as code 7 and an error text as
		// code 8.
		command.addOnCommandResultListener(commandResult -> {
			Message message;
			switch (commandResult.getResultType()) {
			case Success:
				TopicEntity session = (TopicEntity) commandResult.getResult();
				message = handler.obtainMessage();
				message.obj = session;
				message.what = 7;
				handler.sendMessage(message);
				break;
			case Failed:
				message = handler.obtainMessage();
				message.obj = commandResult.getError().getMessage();
				message.what = 8;
				handler.sendMessage(message);
				break;
			}
		});

		// A send that throws is reported as code 8, like a failed result, so the loading dialog is
		// dismissed either way.
		try {
			CommandCenter.getInstance().sendCommand(command);
		} catch (MException e) {
			e.printStackTrace();
			Message message = handler.obtainMessage();
			message.obj = e.getMessage();
			message.what = 8;
			handler.sendMessage(message);
		}
	}

}
