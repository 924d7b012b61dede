/*
 * Runs a search screen with three views: a history of past search keys, a live filter over the
 * sessions and links held locally, and grouped results from a server search. Each text change in
 * the SearchActionView filters rMixList into mixList, which the mix list shows. Pressing search,
 * using the keyboard search action or tapping a history chip calls doSearchLogical, which sends a
 * command through CommandCenter. The command listener stores the response in resultMapNew, copies
 * chat matches from the current mixList into topicEntityList and posts SEARCH_SUCCESSED.
 * handleMessage then saves the key to the SharedPreferences history and fills the user, group,
 * message, note, document and chat sections, while latesKey ties each response to the most recent
 * submitted key.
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
import com.lornevo.runtime.Runtime;
import com.lornevo.server.NotificationManagerCtl;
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
import org.dradeza.CommandResult;
import org.exception.MException;
import org.util.SortedMap;

/**
 * Acts as the click listener for the history delete row and every "more" row of the result
 * sections, and as the SearchActionListener of the search bar.
 */
public class ContacsSearchFunctionActivity extends BaseNewActivity implements View.OnClickListener, SearchActionListener {
    private static final String TAG = "SearchFunctionActivity";

    private SearchActionView searchActionView;
    private LinearLayout historyLayout;


    private ListView mixListView;
    private MixDataAdapter mixAdapter;

    private LinearLayout histotyTitleLayout;
    private RelativeLayout historyShowLayout;
    private RelativeLayout historyDeleteLayout;
    private RelativeLayout itenShowLayout;
    private WarpLinearLayout warpLinearLayout;
    /**
     * Shown or hidden opposite mixListView and noresultLayout, depending on which state the screen
     * is in.
     */
    ScrollView scrollView;
    private LinearLayout resultLayout;
    private LinearLayout noresultLayout;
    private SimpleUser loginer;

    private LinearLayout userLayout;
    private TextView userTv;
    private ChildLiistView userListview;
    private LinearLayout userMoreLayout;
    private LinearLayout groupLayout;
    private TextView groupTv;
    private ChildLiistView groupListview;
    private LinearLayout groupMoreLayout;

    private LinearLayout messageLayout;
    private TextView messageTv;
    private ChildLiistView messageListview;
    private LinearLayout messageMoreLayout;

    private LinearLayout noteLayout;
    private TextView noteTv;
    private ChildLiistView noteListview;
    private LinearLayout noteMoreLayout;

    private LinearLayout documentLayout;
    private TextView documentTv;
    private ChildLiistView documentListview;
    private LinearLayout documentMoreLayout;

    private LinearLayout chatLayout;
    private TextView chatTv;
    private ChildLiistView chatListview;
    private LinearLayout chatMoreLayout;

    /**
     * Trimmed key of the last submitted search. It is used to drop stale server responses, is
     * written to history on success, and is passed as searchKey to every detail screen opened from
     * the results.
     */
    private String latesKey;
    /**
     * Message codes for handler. DELETE_HISTOTY (6) is also the dialog id given to onCreateDialog,
     * but in handleMessage the same code starts a single chat with the user id carried in msg.obj.
     */
    private static final int SEARCH_SUCCESSED = 1;
    private static final int SEARCH_FAILED = 2;
    private static final int REFRESH_NEWLIST = 0;
    private static final int REFRESH_LISTVIEW = 3;
    private static final int REFRESH_FILTERLISTVIEW = 4;
    private static final int REFRESH_HIDEMIX_SHOWHISTORY = 5;
    private static final int DELETE_HISTOTY = 6;
    /**
     * Modes for showListView: TYPE_HISOTY shows the history chips, TYPE_MIXDATA shows the live
     * filter list.
     */
    private static final int TYPE_HISOTY = 0;
    private static final int TYPE_MIXDATA = 1;

    private static final String RESUTL_TYPE_USERTOTAL = "userTotal";
    private static final String RESUTL_TYPE_USERGROUPTOTAL = "userGroupTotal";
    private static final String RESUTL_TYPE_TOPICTOTAL = "topicTotal";
    private static final String RESUTL_TYPE_NOTETOTAL = "noteTotal";
    private static final String RESUTL_TYPE_DOCTOTAL = "docTotal";
    private static final String RESUTL_TYPE_ACCOUNTTOTAL = "accountTotal";

    private SearchFunctionResultAdapter userAdapter;
    private SearchFunctionResultAdapter groupAdapter;
    private SearchFunctionResultAdapter messageAdapter;
    private SearchFunctionResultAdapter noteAdapter;
    private SearchFunctionResultAdapter documentAdaper;

    private MixDataAdapter chatAdapter;

    /**
     * The mix list click listener reads items from this map by position, so its order must match
     * what mixAdapter shows. filterMixDataByKey refills it in place, and it is cleared whenever
     * the search bar is emptied.
     */
    private SortedMap<String, DataObject> mixList = new SortedMap<>();// 存显示在ListView的sortedmap
    /**
     * Snapshot of the runtime sessions and links, built once in initData and never rebuilt while
     * this screen is open.
     */
    private SortedMap<String, DataObject> rMixList;// 存从runtime中拿到的SortedMap
    /**
     * Non-robot sessions from the filter list at the moment a server search succeeds; they feed
     * the chat section.
     */
    private SortedMap<String, DataObject> topicEntityList = new SortedMap<>();// 只存非robot类型的TopicEntity

    /**
     * Set when a history chip is tapped, so that afterTextChanged does not swap the result area
     * for the filter list; doSearchLogical resets it.
     */
    private boolean isFromHistory = false;
    /**
     * Server response holding a "num" map of counts and a "value" map of lists under the same
     * keys. Being non-empty also tells doSearchLogical that a result is already on screen.
     */
    private HashMap<String, Object> resultMapNew = new HashMap<>();

    private SharedPreferences sp;

    /**
     * History keys, keyed by the key itself and kept newest first by saveSearchKeyLogic.
     */
    private SortedMap<String, String> sHistoryList = new SortedMap<>();

    /**
     * The steps run in this order because initSearchActionView needs the views found in initView,
     * and initData's history pass changes visibility on those same views.
     */
    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {

        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.search_function);

        initActionBar();
        initView();
        initSearchActionView();
        initData();

        Utils.showSoftKeyboard(this);
    }

    /**
     * Sets up the back arrow, background and title; nothing happens when the theme provides no
     * action bar.
     */
    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            AppBarNewUtil.setBackgroundDrawable(actionBar,this);
            AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar,R.drawable.actionbar_back);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setTitle(getString(R.string.session_search_title));
        }

    }

    /**
     * Looks up every view, attaches click listeners to the delete row and to each section's "more"
     * row, and wires the mix list to mixList.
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

        // 延迟弹出的输入法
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

        groupLayout = (LinearLayout) findViewById(R.id.search_function_group_Layout);
        groupTv = (TextView) findViewById(R.id.search_function_group_tv);
        groupListview = (ChildLiistView) findViewById(R.id.search_function_group_ListView);
        groupMoreLayout = (LinearLayout) findViewById(R.id.search_function_group_moreLayout);
        groupMoreLayout.setOnClickListener(this);

        messageLayout = (LinearLayout) findViewById(R.id.search_function_message_Layout);
        messageTv = (TextView) findViewById(R.id.search_function_message_tv);
        messageListview = (ChildLiistView) findViewById(R.id.search_function_message_ListView);
        messageMoreLayout = (LinearLayout) findViewById(R.id.search_function_message_moreLayout);
        messageMoreLayout.setOnClickListener(this);

        noteLayout = (LinearLayout) findViewById(R.id.search_function_note_Layout);
        noteTv = (TextView) findViewById(R.id.search_function_note_tv);
        noteListview = (ChildLiistView) findViewById(R.id.search_function_note_ListView);
        noteMoreLayout = (LinearLayout) findViewById(R.id.search_function_note_moreLayout);
        noteMoreLayout.setOnClickListener(this);

        documentLayout = (LinearLayout) findViewById(R.id.search_function_document_Layout);
        documentTv = (TextView) findViewById(R.id.search_function_document_tv);
        documentListview = (ChildLiistView) findViewById(R.id.search_function_document_ListView);
        documentMoreLayout = (LinearLayout) findViewById(R.id.search_function_document_moreLayout);
        documentMoreLayout.setOnClickListener(this);

        chatLayout = (LinearLayout) findViewById(R.id.search_function_chat_Layout);
        chatTv = (TextView) findViewById(R.id.search_function_chat_tv);
        chatListview = (ChildLiistView) findViewById(R.id.search_function_chat_ListView);
        chatMoreLayout = (LinearLayout) findViewById(R.id.search_function_chat_moreLayout);
        chatMoreLayout.setOnClickListener(this);

        mixListView = (ListView) findViewById(R.id.mixdata_list);
        // Hands the shared handler to the adapter, which can post messages such as
        // ITEM_CLICKED_GOTOLOGICAL back to this activity.
        mixAdapter = new MixDataAdapter(this, handler);
        mixAdapter.setMixData(mixList);
        mixListView.setAdapter(mixAdapter);
        mixListView.setVisibility(View.GONE);
        // Position maps straight to mixList because the adapter shows that map. Sessions open a
        // chat screen, and links open in the browser or in the in-app web view.
        mixListView.setOnItemClickListener((parent, view, position, id) -> {
            DataObject dataObject = mixList.get(position);


            if (dataObject instanceof TopicEntity) {
                TopicEntity clickedEntity = (TopicEntity) dataObject;
                Class<?> clickClazz = SessionActivity.class;
                // Only the "robotpost.wallboard" session type goes to ThirdPartySession; every
                // other session type uses SessionActivity.
                if(clickedEntity!= null && "robotpost.wallboard".equals(clickedEntity.getType())){
                    clickClazz = ThirdPartySession.class;
                }
                Intent intent = new Intent(this, clickClazz);
                intent.putExtra("sessionId", clickedEntity.getId());
                startActivity(intent);

            } else if(dataObject instanceof UrlEntity){
                UrlEntity urlEntity = (UrlEntity) dataObject;

                // A "web" link with a URL goes to the external browser. All other link types, and
                // web links without a URL, open WebViewActivity with a URL built by
                // DataUtil.formatUeUrl.
                if("web".equals(urlEntity.getType()) && urlEntity.getUrl()!=null){
                    Utils.callForBrowser(this, urlEntity.getUrl());
                }else{
                    Intent intent = new Intent(this,WebViewActivity.class);
                    intent.putExtra("modelType","openweblink");
                    intent.putExtra("ueType",urlEntity.getType());
                    String urlx = DataUtil.formatUeUrl(this,urlEntity);
                    intent.putExtra("url",urlx);
                    intent.putExtra("ueId",urlEntity.getId());
                    startActivity(intent);
                }
                // Runs after either link branch, so opening any link clears every pending
                // notification.
                NotificationManagerCtl.getInstance().cancelAllNotify();
            }

        });
    }
    /**
     * Loads the saved history, takes the runtime snapshot used by the typing filter, and keeps the
     * current user so that filterMixDataByKey can build titles for untitled sessions.
     */
    private void initData() {
        initHistoryData();
        rMixList = getMixDataFromRuntime();
        loginer = Runtime.getInstance().getCurrentUser();
    }
    /**
     * Reloads history from preferences and rebuilds the chip row. It always shows historyLayout
     * and hides resultLayout, so calling it also leaves any result view.
     */
    private void initHistoryData() {

        getHistoryList();
        if (historyLayout.getVisibility() == View.GONE) {
            historyLayout.setVisibility(View.VISIBLE);
        }
        resultLayout.setVisibility(View.GONE);
        // Empty history hides both the title row and the chip container, but historyLayout itself
        // stays visible.
        if (sHistoryList != null && sHistoryList.size() > 0) {
            historyLayout.setVisibility(View.VISIBLE);
            historyShowLayout.setVisibility(View.VISIBLE);
            warpLinearLayout.setVisibility(View.VISIBLE);
            // Chips are rebuilt from scratch on every call, so old ones must be removed first or
            // they would repeat.
            if (warpLinearLayout.getChildCount() > 0) {
                warpLinearLayout.removeAllViews();
            }
            LayoutInflater inflater = LayoutInflater.from(this);
            for (int i = 0; i < sHistoryList.size(); i++) {
                View iView = inflater.inflate(R.layout.warpitem, null, false);
                TextView view = (TextView) iView.findViewById(R.id.warpitem_tv);
                view.setText(sHistoryList.get(i));
                // A chip reads its own text at click time and runs a full server search with it,
                // as if the key had been typed and submitted.
                iView.setOnClickListener(view1 -> {
                    String clickStr = view.getText().toString().trim();
                    if (!TextUtils.isEmpty(clickStr)) {
                        // Set before setEditText, so any text change raised by that call sees the
                        // flag and keeps the result area rather than switching to the filter list.
                        isFromHistory = true;
                        searchActionView.setEditText(clickStr);
                        doSearchLogical(clickStr);
                    }
                });
                warpLinearLayout.addView(iView);
            }
        } else {
            historyShowLayout.setVisibility(View.GONE);
            warpLinearLayout.setVisibility(View.GONE);
        }
    }


    // 处理search_action_view的监听
    private void initSearchActionView() {
        // Connects the search button, clear button, keyboard action and text watcher. Every path
        // that submits a key goes through doSearchLogical.
        searchActionView.setSearchActionListener(this);
        searchActionView.setSearchBtnOnClickListener(v -> doSearchLogical(searchActionView.getEditText()));
        // Clearing wipes the server result and the filter list, counts and chat matches, then
        // posts the switch back to history and reloads the chips.
        searchActionView.setTextCancelOnClickListener(textCancelListener -> {
            searchActionView.setEditText("");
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
        });

        // Only the keyboard's search action is handled, and an empty field is ignored. Returning
        // false leaves the event to the default editor handling as well.
        searchActionView.setSoftKeyBoardOnClickListener((imageView, i, keyEvent) -> {
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                if (!TextUtils.isEmpty(searchActionView.getEditText())) {
                    doSearchLogical(searchActionView.getEditText());
                }
                searchActionView.hideSoftKeyBoard();
            }
            return false;
        });
        searchActionView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                LogEx.d(TAG, "afterTextChanged str ===== " + editable);
                // Works from the trimmed text compared with lastSearChar. Typing "a" and then "ab"
                // filters twice, but adding a trailing space gives "ab" again and so causes no new
                // filter pass.
                String str = searchActionView.getEditText().trim();
                if (str != null && str.length() > 0 && !lastSearChar.equals(str)) {
                    // The scroll view is swapped for the filter list only when it is not already
                    // shown and the change did not come from a history chip.
                    if (mixListView.getVisibility() == View.GONE && !isFromHistory) {
                        scrollView.setVisibility(View.GONE);
                        mixListView.setVisibility(View.VISIBLE);
                        noresultLayout.setVisibility(View.GONE);
                    }
                    filterMixDataByKey(str);
                } else if (lastSearChar.length() != 0 && str.length() == 0) {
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
                // Updated on every change, including ignored ones, so that the next comparison
                // uses what is now in the field.
                lastSearChar = str;
            }
        });

    }
    /**
     * Trimmed text seen on the last text change; starts empty so the first non-empty input always
     * filters.
     */
    private String lastSearChar = "";
    /**
     * Ignores null or blank input. Otherwise it records the trimmed key in latesKey and sends the
     * server search for that same trimmed key.
     */
    private void doSearchLogical(String search) {

        if (search == null || search.trim().length() <= 0) {
            return;
        }
        latesKey = search.trim();
        // With a result already on screen the old map is cleared and no loading dialog appears; a
        // first search shows the dialog, which SEARCH_SUCCESSED or SEARCH_FAILED later dismisses.
        if (resultMapNew != null && resultMapNew.size() != 0) {
            resultMapNew.clear();
        } else {
            showLoadingDialog();
        }
        Utils.hideSoftKeyboard(this);
        if (isFromHistory) {
            isFromHistory = false;
        }
        doSearchNew(search.trim());
    }


    /**
     * Replaces sHistoryList with the comma-separated keys stored under "searchHistoryList" in the
     * "sysprefer" preferences. A missing or empty value leaves the list empty.
     */
    protected void getHistoryList() {
        if (sHistoryList.size() > 0 ) {
            sHistoryList.clear();
            // handleMessage has no case for REFRESH_LISTVIEW, so this message reaches the default
            // branch and changes nothing.
            handler.sendEmptyMessage(REFRESH_LISTVIEW);
        }
        sp = getSharedPreferences("sysprefer", Context.MODE_PRIVATE);
        String allKeystr = sp.getString("searchHistoryList", null);
        LogEx.d(TAG, "allKeystr from sp is ====== ".concat(allKeystr + ""));

        if (allKeystr != null && allKeystr.length() > 0) {
            String[] keyStr = allKeystr.split(",");
            if (keyStr != null && keyStr.length > 0) {
                for (int i = 0; i < keyStr.length; i++) {
                    String key = keyStr[i];
                    sHistoryList.put(key, key);
                    LogEx.d(TAG, "key from sp key====== ".concat(key));
                }
            }

        }
    }

    /**
     * Moves the key to the front and stores up to ten keys. For example, with history "b,a",
     * saving "a" removes it, inserts it first to give [a, b], builds "a,b," and stores "a,b". The
     * in-memory list itself is not cut to ten.
     */
    protected void saveSearchKeyLogic(String key) {
        LogEx.d(TAG, "save latesKey to sp key ======== " + key);
        if (sHistoryList.containsKey(key)) {
            sHistoryList.remove(key);
        }
        sHistoryList.insert(0, key, key);
        // Cap on stored keys; a shorter list is written in full.
        int allKeySize = 10;
        if (sHistoryList.size() <= 10) {
            allKeySize = sHistoryList.size();
        }
        StringBuffer sbs = new StringBuffer();
        String allKeystr = null;
        for (int i = 0; i < allKeySize; i++) {
            sbs.append(sHistoryList.get(i) + ",");
        }

        allKeystr = sbs.toString();
        if (allKeystr != null) {
            // The list holds at least the new key here, so the string always ends with a comma and
            // the cut drops only that trailing separator.
            allKeystr = allKeystr.substring(0, allKeystr.lastIndexOf(","));

            sp = getSharedPreferences("sysprefer", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("searchHistoryList", allKeystr);
            // commit writes synchronously on the calling thread, so the new history is on disk
            // before the results are drawn.
            editor.commit();

            LogEx.d(TAG, "save str to sp allKey ======== ".concat(allKeystr));
        }
    }

    /**
     * Removes the stored history; the in-memory list and chips are cleared by the dialog that
     * calls this.
     */
    private void clearSpSearchHistory() {
        sp = getSharedPreferences("sysprefer", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // Putting null is the same as removing the entry, so getHistoryList then reads its null
        // default.
        edit.putString("searchHistoryList", null);
        edit.commit();
    }
    /**
     * 显示等待对话框，取消时中止搜索命令并关闭对话框
     *
     */
    protected void showLoadingDialog() {
        ProgressDialogUtil.showLoading(this,dialog -> {
            // The pattern matches every command path under "/lornevo/", so cancelling also stops
            // createChatByType, not only the search.
            CommandCenter.getInstance().cancelCommand("/lornevo/.*");

            dialog.dismiss();

        });
    }

    /**
     * Empties the chat match list that getCountsByTypeFromMixList fills.
     */
    protected void resetMixCounts() {
        if (topicEntityList != null && topicEntityList.size() > 0) {
            topicEntityList.clear();
        }
    }

    /**
     * Hides all six result sections; used whenever history or the filter list takes over the
     * screen.
     */
    private void hideAllSearchResultLayout(){
        userLayout.setVisibility(View.GONE);
        groupLayout.setVisibility(View.GONE);
        messageLayout.setVisibility(View.GONE);
        noteLayout.setVisibility(View.GONE);
        documentLayout.setVisibility(View.GONE);
        chatLayout.setVisibility(View.GONE);
    }

    /**
     * Opens the contacts screen for the tapped group, passing its id and name.
     */
    protected void turn2SubUserGroup(SimpleUserGroup userGroup){
        Intent intent = new Intent(this, ContactsActivity.class);
        intent.putExtra("userGroupId", userGroup.getId());
        intent.putExtra("parentName", userGroup.getName());
        startActivity(intent);
    }

    /**
     * Turns resultMapNew into the grouped result view. Each section appears only when its count is
     * above zero, shows its count in the title, and shows its "more" row when the count is above
     * RESULT_MAX_COUNT (3).
     */
    private void showSearchResultDataLogical() {
        historyLayout.setVisibility(View.GONE);
        mixListView.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);

        // Expects both "num" and "value" in the response. The listeners below capture these inner
        // maps, so clearing resultMapNew later does not empty lists they still read.
        final HashMap<String, Object> nsmap = (HashMap<String, Object>) resultMapNew.get("num");
        final HashMap<String, Object> vsmap = (HashMap<String, Object>) resultMapNew.get("value");
        Integer userTotal = (Integer) nsmap.get("user");
        Integer groupTotal = (Integer) nsmap.get("userGroup");
        Integer topicTotal = (Integer) nsmap.get("topic");
        Integer noteTotal = (Integer) nsmap.get("note");
        Integer documentTotal = (Integer) nsmap.get("document");

        // The no-result view depends only on the five server counts; local chat matches in
        // topicEntityList are not part of this test.
        if (userTotal == 0 && groupTotal == 0 && topicTotal == 0 && noteTotal == 0 && documentTotal == 0) {
            scrollView.setVisibility(View.GONE);
            noresultLayout.setVisibility(View.VISIBLE);
        } else {
            scrollView.setVisibility(View.VISIBLE);
            noresultLayout.setVisibility(View.GONE);
        }

        if (userTotal > 0) {
            userLayout.setVisibility(View.VISIBLE);
            userTv.setText(getString(R.string.search_contacts) + "(" + userTotal + ")");
            if (userTotal > RESULT_MAX_COUNT) {
                userMoreLayout.setVisibility(View.VISIBLE);
            } else {
                userMoreLayout.setVisibility(View.GONE);
            }
            // Each adapter receives the whole list for its key. The user adapter is the only
            // section adapter also given the handler.
            userAdapter = new SearchFunctionResultAdapter(this, (List) vsmap.get("user"));
            userAdapter.setHandler(handler);
            userListview.setAdapter(userAdapter);

            userListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    // Position indexes the same "user" list the adapter was built from.
                    SimpleUser user = (SimpleUser)((List<Object>) vsmap.get("user")).get(position);
                    Intent intent = new Intent();
                    intent.putExtra("userId", user.getId());
                    intent.putExtra("user", user);
                    intent.putExtra("chatInChat", true);
                    intent.setClass(ContacsSearchFunctionActivity.this, UserProfileActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            userLayout.setVisibility(View.GONE);
            userMoreLayout.setVisibility(View.GONE);
        }

        if (groupTotal > 0) {
            groupLayout.setVisibility(View.VISIBLE);
            groupTv.setText(getString(R.string.search_usergroup) + "(" + groupTotal + ")");
            if (groupTotal > RESULT_MAX_COUNT) {
                groupMoreLayout.setVisibility(View.VISIBLE);
            } else {
                groupMoreLayout.setVisibility(View.GONE);
            }
            // Tapping a group opens that group through turn2SubUserGroup.
            groupAdapter = new SearchFunctionResultAdapter(this, (List) vsmap.get("userGroup"));
            groupListview.setAdapter(groupAdapter);

            groupListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    SimpleUserGroup group = (SimpleUserGroup)((List<Object>) vsmap.get("userGroup")).get(position);
                    turn2SubUserGroup(group);
                }
            });
        } else {
            groupLayout.setVisibility(View.GONE);
            groupMoreLayout.setVisibility(View.GONE);
        }

        if (topicTotal > 0) {
            messageLayout.setVisibility(View.VISIBLE);
            messageTv.setText(getString(R.string.search_message) + "(" + topicTotal + ")");
            if (topicTotal > RESULT_MAX_COUNT) {
                messageMoreLayout.setVisibility(View.VISIBLE);
            } else {
                messageMoreLayout.setVisibility(View.GONE);
            }
            messageAdapter = new SearchFunctionResultAdapter(this, (List) vsmap.get("topic"));
            messageListview.setAdapter(messageAdapter);

            messageListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    // A message hit opens the topic result screen at that topic's id and sequence,
                    // with the key so the screen can mark it.
                    Topic topic = (Topic)((List<Object>) vsmap.get("topic")).get(position);
                    Intent intent = new Intent(ContacsSearchFunctionActivity.this, SearchTopicResutlActivity.class);
                    intent.putExtra("sessionId", topic.getTopicEntityId());
                    intent.putExtra("sessionTitle", topic.getSearchTeTitle());
                    intent.putExtra("sessionIsDeleted", topic.isSearchDeleted());
                    intent.putExtra("searchResulTopicId", topic.getId());
                    intent.putExtra("searchResultSeq", topic.getSequence());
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
            noteTv.setText(getString(R.string.search_note) + "(" + noteTotal + ")");
            if (noteTotal > RESULT_MAX_COUNT) {
                noteMoreLayout.setVisibility(View.VISIBLE);
            } else {
                noteMoreLayout.setVisibility(View.GONE);
            }
            noteAdapter = new SearchFunctionResultAdapter(this, (List) vsmap.get("note"));
            noteListview.setAdapter(noteAdapter);

            noteListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    NoteMessage note = (NoteMessage)((List<Object>) vsmap.get("note")).get(position);
                    // Note type 1 opens the note itself and type 10 opens a note comment; any
                    // other type does nothing on tap.
                    if(note != null && note.getType()==1){
                        Intent intent = new Intent();
                        intent.putExtra("noteMsgId",note.getId());
                        intent.setClass(ContacsSearchFunctionActivity.this, NoteDetailActivity.class);
                        if(note.getTeId() != null){
                            intent.putExtra("teId",note.getTeId());
                        }
                        intent.putExtra("type_from","from_searchresult");
                        intent.putExtra("searchKey", latesKey);
                        startActivity(intent);
                    }else if(note != null && note.getType()== 10){
                        Intent intent = new Intent();
                        intent.putExtra("teId",note.getTeId());
                        intent.putExtra("commentId",note.getcId());
                        intent.putExtra("noteId",note.getId());
                        intent.putExtra("searchKey", latesKey);
                        intent.setClass(ContacsSearchFunctionActivity.this, NoteCommentDetailActivity.class);
                        startActivity(intent);
                    }
                }
            });

        } else {
            noteLayout.setVisibility(View.GONE);
            noteMoreLayout.setVisibility(View.GONE);
        }

        if (documentTotal > 0) {
            documentLayout.setVisibility(View.VISIBLE);
            documentTv.setText(getString(R.string.search_document) + "(" + documentTotal + ")");
            if (documentTotal > RESULT_MAX_COUNT) {
                documentMoreLayout.setVisibility(View.VISIBLE);
            } else {
                documentMoreLayout.setVisibility(View.GONE);
            }
            documentAdaper = new SearchFunctionResultAdapter(this, (List) vsmap.get("document"));
            documentListview.setAdapter(documentAdaper);
            documentListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    DocumentDao doc = (DocumentDao) ((List<Object>) vsmap.get("document")).get(position);
                    // Document hits carry an index type: "note" opens the note, "topic" opens the
                    // topic result screen, and other types do nothing.
                    if (doc.getIndextype().equals("note")) {
                        Intent intent = new Intent(ContacsSearchFunctionActivity.this, NoteDetailActivity.class);
                        intent.putExtra("noteMsgId",doc.getId());
                        if(doc.getTeid()!= null){
                            intent.putExtra("teId",doc.getTeid());
                        }
                        intent.putExtra("type_from", "from_searchresult");
                        intent.putExtra("searchKey", latesKey);
                        startActivity(intent);
                    } else if (doc.getIndextype().equals("topic")) {
                        Intent intent = new Intent(ContacsSearchFunctionActivity.this, SearchTopicResutlActivity.class);
                        intent.putExtra("sessionId", doc.getTeid());
                        intent.putExtra("sessionTitle", doc.getTitle());
                        intent.putExtra("sessionIsDeleted", doc.getIsDeleted());
                        intent.putExtra("searchResulTopicId", doc.getId());
                        intent.putExtra("searchResultSeq", doc.getSeq());
                        intent.putExtra("searchKey", latesKey);
                        startActivity(intent);

                    }
                }
            });
        } else {
            documentLayout.setVisibility(View.GONE);
            documentMoreLayout.setVisibility(View.GONE);
        }
        // The chat section comes from the local filter list, not from the server response, and has
        // no else branch, so chatLayout is hidden elsewhere, for instance by
        // hideAllSearchResultLayout.
        if (topicEntityList.size() > 0) {
            chatLayout.setVisibility(View.VISIBLE);
            chatTv.setText(getString(R.string.search_chat) + "(" + topicEntityList.size() + ")");
            final SortedMap<String, DataObject> topicEntityMap = new SortedMap<>();
            // With five matching chats the title shows 5, the "more" row appears, and only the
            // first three by position go into topicEntityMap. With two matches both are copied and
            // the "more" row is hidden.
            if(topicEntityList.size() > RESULT_MAX_COUNT){
                chatMoreLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < RESULT_MAX_COUNT; i++) {

                    topicEntityMap.put(topicEntityList.get(i).getId(), topicEntityList.get(i));
                }
            }else{
                chatMoreLayout.setVisibility(View.GONE);
                topicEntityMap.putAll(topicEntityList);
            }
            chatAdapter = new MixDataAdapter(this, handler);
            chatAdapter.setMixData(topicEntityMap);
            chatAdapter.setHilightKey(latesKey);
            chatListview.setAdapter(chatAdapter);
            // Reads from the trimmed topicEntityMap the adapter shows and follows the same session
            // and link routing as the mix list.
            chatListview.setOnItemClickListener((arg0, arg1, position, arg3) -> {
                DataObject data = topicEntityMap.get(position);
                if(data == null) return;
                if (data instanceof TopicEntity) {
                    TopicEntity clickedEntity = (TopicEntity) data;
                    Class<?> clickClazz = SessionActivity.class;
                    if(clickedEntity!= null && "robotpost.wallboard".equals(clickedEntity.getType())){
                        clickClazz = ThirdPartySession.class;
                    }
                    Intent intent = new Intent(this, clickClazz);
                    intent.putExtra("sessionId", clickedEntity.getId());
                    startActivity(intent);

                } else if(data instanceof UrlEntity){
                    UrlEntity urlEntity = (UrlEntity) data;
                    if("web".equals(urlEntity.getType()) && urlEntity.getUrl()!=null){
                        Utils.callForBrowser(this, urlEntity.getUrl());
                    }else{
                        Intent intent = new Intent(this,WebViewActivity.class);
                        intent.putExtra("modelType","openweblink");
                        intent.putExtra("ueType",urlEntity.getType());
                        String urlx = DataUtil.formatUeUrl(this,urlEntity);
                        intent.putExtra("url",urlx);
                        intent.putExtra("ueId",urlEntity.getId());
                        startActivity(intent);
                    }
                    NotificationManagerCtl.getInstance().cancelAllNotify();
                }

            });
        }

    }







 
    /**
     * Switches between the history view and the filter list and hides every result section in both
     * cases. TYPE_HISOTY also reloads history through initHistoryData.
     */
    private void showListView(int listViewType){
        switch (listViewType) {
            case TYPE_HISOTY:
                historyLayout.setVisibility(View.VISIBLE);
                warpLinearLayout.setVisibility(View.VISIBLE);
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

            default:
                break;
        }
    }

    /**
     * Collects ids from the current filter list for the local result screen. The slidemenu_chat
     * string selects non-robot sessions, "robot" selects sessions whose type starts with "robot",
     * and any other value matches links whose type equals it exactly.
     */
    private ArrayList<String> getIdsFromMixListByType(String dataType) {
        ArrayList<String> idList = new ArrayList<>();
        String slidemenuChat = getString(R.string.slidemenu_chat);
        for (int i = 0; i < mixList.size(); i++) {
            Object dataObject = mixList.get(i);
            if (dataObject instanceof TopicEntity) {
                TopicEntity topic = (TopicEntity) dataObject;
                if (dataType.equals(slidemenuChat) && !topic.getType().startsWith("robot")) {
                    idList.add(topic.getId());
                } else if (dataType.equals("robot") && topic.getType().startsWith("robot")) {
                    idList.add(topic.getId());
                }
            } else if (dataObject instanceof UrlEntity) {
                UrlEntity urlEntity = (UrlEntity) dataObject;
                if (urlEntity.getType().equals(dataType)) {
                    idList.add(urlEntity.getId());
                }
            }

        }
        return idList;
    }

    /**
     * Adds the non-robot sessions of the current filter list to topicEntityList, keyed by id. It
     * empties the list first through resetMixCounts.
     */
    private void getCountsByTypeFromMixList(){
        resetMixCounts();
        for (int i = 0; i < mixList.size(); i++) {
            Object dataObject = mixList.get(i);
            if (dataObject instanceof TopicEntity) {
                TopicEntity topic = (TopicEntity) dataObject;
                if (!topic.getType().startsWith("robot")) {
                    topicEntityList.put(topic.getId(),topic);
                }
            }

        }
    }

    /**
     * Rebuilds mixList from rMixList, keeping each session or link whose title contains the key
     * regardless of case. For example, the key "Dev" becomes "dev" and keeps "Android Dev Team".
     */
    protected void filterMixDataByKey(String str) {
        LogEx.d(TAG, "Begain filterMixDataByKey str ===== " + str + "  mixList size ===== " + mixList.size());
        if (str != null && rMixList != null) {

            // The list is emptied and redrawn before the loop, then redrawn again after it, so the
            // view never shows a stale match while filtering.
            mixList.clear();
            handler.sendEmptyMessage(REFRESH_FILTERLISTVIEW);
            str = str.toLowerCase();
            for (int i = 0; i < rMixList.size(); i++) {
                Object o = rMixList.get(i);
                if (o instanceof TopicEntity) {
                    TopicEntity clickedEntity = (TopicEntity) o;
                    // An untitled session gets a title from DataUtil.getTeTileLogical, stored on
                    // the entity held in rMixList, so later passes reuse it.
                    if(clickedEntity.getTitle() == null || clickedEntity.getTitle().length() == 0){

                        clickedEntity.setTitle(DataUtil.getTeTileLogical(clickedEntity,loginer));
                    }
                    String ts = clickedEntity.getTitle();

                    if (ts != null && ts.toLowerCase().contains(str)) {
                        mixList.put(clickedEntity.getId(), clickedEntity);
                    }
                } else if (o instanceof UrlEntity) {
                    UrlEntity urlEntity = (UrlEntity) o;
                    String ts = urlEntity.getTitle();
                    if (ts != null && ts.toLowerCase().contains(str)) {
                        mixList.put(urlEntity.getId(), urlEntity);
                    }
                }
            }
        }
        LogEx.d(TAG, "End filterMixDataByKey mixList size ===== " + mixList.size());
        // Highlights the lowercased key. When rMixList is null the key passes through unchanged
        // and the list stays empty.
        mixAdapter.setHilightKey(str);
        handler.sendEmptyMessage(REFRESH_FILTERLISTVIEW);

    }

    /**
     * Builds the list for the typing filter: all runtime sessions, plus links unless the oem_name
     * resource is "oblerex" or "mixin". The list is sorted with MixComparator and keyed by id.
     */
    private SortedMap<String, DataObject> getMixDataFromRuntime() {
        List topicList = new ArrayList<>();
        for (int i = 0; i < Runtime.getInstance().getAllTopicEntity().size(); i++) {
            topicList.add(Runtime.getInstance().getAllTopicEntity().get(i));
        }
        String sOemName = getString(R.string.oem_name);
        if ((!(TextUtils.equals("oblerex", sOemName) || TextUtils.equals("mixin", sOemName)))) {
            for (int i = 0; i < Runtime.getInstance().getAllUrlEntity().size(); i++) {
                topicList.add(Runtime.getInstance().getAllUrlEntity().get(i));
            }
        }
        // System.setProperty is process-wide, so this setting stays in force for every later sort
        // in the app, not just this one.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        Collections.sort(topicList, new MixComparator());
        SortedMap<String, DataObject> map = new SortedMap<>();
        for (DataObject dataObject : (List<DataObject>) topicList) {
            map.put(dataObject.getId(), dataObject);
        }
        // Only the temporary list is cleared; the map still holds the entities.
        topicList.clear();
        return map;
    }

    /**
     * Number of rows a result section shows before its "more" row appears.
     */
    private final static int RESULT_MAX_COUNT = 3;

    /**
     * Opens a tapped session or link with the same routing as the list click listeners; a null
     * item is ignored. The handler calls it for ITEM_CLICKED_GOTOLOGICAL.
     */
    private void dealWithListViewItemOnClickedLogical(DataObject dataObject){
        if(dataObject == null) return;
        if (dataObject instanceof TopicEntity) {
            TopicEntity clickedEntity = (TopicEntity) dataObject;
            Class<?> clickClazz = SessionActivity.class;
            if(clickedEntity!= null && "robotpost.wallboard".equals(clickedEntity.getType())){
                clickClazz = ThirdPartySession.class;
            }
            Intent intent = new Intent(ContacsSearchFunctionActivity.this, clickClazz);
            intent.putExtra("sessionId", clickedEntity.getId());
            startActivity(intent);

        } else if(dataObject instanceof UrlEntity){

            UrlEntity urlEntity = (UrlEntity) dataObject;
            if("web".equals(urlEntity.getType()) && urlEntity.getUrl()!=null){
                Utils.callForBrowser(this, urlEntity.getUrl());
            }else{
                Intent intent = new Intent(this,WebViewActivity.class);
                intent.putExtra("modelType","openweblink");
                intent.putExtra("ueType",urlEntity.getType());
                String urlx = DataUtil.formatUeUrl(this,urlEntity);
                intent.putExtra("url",urlx);
                intent.putExtra("ueId",urlEntity.getId());
                startActivity(intent);
            }
            NotificationManagerCtl.getInstance().cancelAllNotify();
        }
    }

    /**
     * Command path for the server search; it falls under the "/lornevo/.*" pattern cancelled by
     * the loading dialog.
     */
    private static final String QUERY_MIXDATABYSTRNEW = "/lornevo/ISessionModule/searchMixDataByKeyNew";

    /**
     * Sends the search command and routes success or failure to the handler. A synchronous
     * MException from sendCommand is reported the same way as a failed result.
     */
    private void doSearchNew(final String str) {

        Command command = Command.create(QUERY_MIXDATABYSTRNEW, str);
        command.addOnCommandResultListener(result -> {
            CommandResult.ResultType resultType = result.getResultType();
            switch (resultType) {
                case Success:
                    // Drops responses for keys other than the latest. If "ab" is sent and then
                    // "abc", a late reply for "ab" is ignored because latesKey is already "abc".
                    if(latesKey!=null&&!str.equals(latesKey)) {
                        return;
                    }
                    resultMapNew = (HashMap<String, Object>) result.getResult();
                    // Counts chat matches from whatever mixList holds when the reply arrives,
                    // which is the filter result of the text typed at that moment.
                    getCountsByTypeFromMixList();
                    handler.sendEmptyMessage(SEARCH_SUCCESSED);
                    break;

                // The error message becomes msg.obj and is shown in a long toast after the dialog
                // is dismissed.
                case Failed:
                    Message msg = handler.obtainMessage();
                    msg.what = SEARCH_FAILED;
                    msg.obj = result.getError().getMessage();
                    handler.sendMessage(msg);
                    break;

                default:
                    break;
            }
        });

        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            Message msg = handler.obtainMessage();
            msg.what = SEARCH_FAILED;
            msg.obj = e.getMessage();
            handler.sendMessage(msg);
        }

    }

    /**
     * Opens the local result screen with the ids of the matching items in the current filter list,
     * along with the key, type and title.
     */
    private void turn2SearchResutlLocalActivity(String dataType, String title) {

        ArrayList<String> idList = getIdsFromMixListByType(dataType);
        LogEx.d(TAG, "dataType =" + dataType + "   title = " + title + " idList size = " + idList.size());
        Intent intent = new Intent(ContacsSearchFunctionActivity.this, SearchFunctionResultLocalActivity.class);
        intent.putExtra("searchKey", latesKey);
        intent.putExtra("type", dataType);
        intent.putExtra("title", title);
        intent.putStringArrayListExtra("idList", idList);
        startActivity(intent);


    }
    /**
     * Builds and shows the clear-history confirmation itself, then returns the superclass result.
     * Confirming clears preferences, the in-memory list and the chip row.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DELETE_HISTOTY) {
            new AlertDialog.Builder(this).setMessage(getString(R.string.isClearHistoty)).setCancelable(true)
                    .setPositiveButton(R.string.dialog_positive, (dialog1, which) -> {
                clearSpSearchHistory();
                sHistoryList.clear();
                historyShowLayout.setVisibility(View.GONE);
                warpLinearLayout.removeAllViews();

            }).setNegativeButton(getString(R.string.dialog_cancel), (dialog12, which) -> dialog12.dismiss()).create().show();

        }
        return super.onCreateDialog(id);
    }
    @Override
    public void onClick(View v) {

        if (v == historyDeleteLayout) {
            onCreateDialog(DELETE_HISTOTY);
        } else if (v == userMoreLayout||v == groupMoreLayout||v == messageMoreLayout||v == noteMoreLayout||v == documentMoreLayout) {
            // Stays -1 only if none of the five rows matched, which the enclosing check rules out.
            int type = -1;
            if(v == userMoreLayout){
                type = SEARCHFUNCTION_USER; //用户
            }else if(v == groupMoreLayout){
                type = SEARCHFUNCTION_GROUP; //用户组
            }else if(v == messageMoreLayout){
                type = SEARCHFUNCTION_MESSAGE; //消息
            }else if(v == noteMoreLayout){
                type = SEARCHFUNCTION_NOTE; //笔记
            }else if(v == documentMoreLayout){
                type = SEARCHFUNCTION_DOCUMENT; //文档
            }
            IntentToSearchFunctionResultActivity(type);

        }else if(v == chatMoreLayout){
            // The chat label doubles as the type filter for getIdsFromMixListByType and as the
            // screen title.
            String dataType = getString(R.string.slidemenu_chat);
            String title = getString(R.string.slidemenu_chat);
            turn2SearchResutlLocalActivity(dataType, title);
        }

    }
    /**
     * Type codes passed to SearchFunctionResultActivity; 3 is not used here.
     */
    private static final int SEARCHFUNCTION_USER = 0; //用户
    private static final int SEARCHFUNCTION_GROUP = 1; //用户组
    private static final int SEARCHFUNCTION_MESSAGE = 2; //消息
    private static final int SEARCHFUNCTION_NOTE = 4; //笔记
    private static final int SEARCHFUNCTION_DOCUMENT = 5; //文档
    /**
     * Starts the full result screen for one category, using the last submitted key.
     */
    public void IntentToSearchFunctionResultActivity(int type) {
        Intent intent = new Intent(ContacsSearchFunctionActivity.this, SearchFunctionResultActivity.class);
        intent.putExtra("searchKey", latesKey);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    /**
     * Required by SearchActionListener; clearing is handled by the text-cancel listener set up in
     * initSearchActionView.
     */
    @Override
    public void onTextClearn() {

    }

    /**
     * Asks the server to create or open a single chat with one user. Success posts CURRENT_SESSION
     * with the session, and failure posts CREATESINGLESESSION_FAILED with the error text.
     */
    protected void createSingleSession(String targetUserId) {

        // "singlechat" with a one-element member array holding only the target user id; the other
        // arguments are null.
        Command command = Command.create("/lornevo/ISessionModule/createChatByType", "singlechat",
                null, null,
                new String[]{targetUserId}, null);
        command.addOnCommandResultListener(result -> {
            CommandResult.ResultType resultType = result.getResultType();
            switch (resultType) {
                case Success:
                    TopicEntity entity = (TopicEntity) result.getResult();
                    Message message = handler.obtainMessage();
                    message.obj = entity;
                    message.what = CURRENT_SESSION;
                    handler.sendMessage(message);
                    break;

                case Failed:
                    Message msg = handler.obtainMessage();
                    msg.obj = result.getError().getMessage();
                    msg.what = CREATESINGLESESSION_FAILED;
                    handler.sendMessage(msg);
                    break;

                default:
                    break;
            }
        });

        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
            Message msg = handler.obtainMessage();
            msg.obj = e.getMessage();
            msg.what = CREATESINGLESESSION_FAILED;
            handler.sendMessage(msg);
        }
    }
    private static final int CURRENT_SESSION = 7;
    private static final int CREATESINGLESESSION_FAILED = 8;
    // 列表项点击后交由dealWithListViewItemOnClickedLogical处理
    private static final int ITEM_CLICKED_GOTOLOGICAL = 167;

    /**
     * Created with the no-argument constructor while the activity is built, so it runs on the main
     * thread's looper. Command listeners post their results here instead of changing views
     * directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // This class never sends REFRESH_NEWLIST itself; the case clears resultMapNew and
                // redraws the result view.
                case REFRESH_NEWLIST:
                    resultMapNew.clear();
                    showSearchResultDataLogical();
                    break;
                case SEARCH_SUCCESSED:
                    // Dismisses the dialog, saves latesKey to history and draws the result view,
                    // in that order.
                    ProgressDialogUtil.dismiss(ContacsSearchFunctionActivity.this);
                    saveSearchKeyLogic(latesKey);
                    showSearchResultDataLogical();
                    break;

                // Shows the filter list and redraws it from mixList.
                case REFRESH_FILTERLISTVIEW:
                    LogEx.d(TAG, "mixAdapter.notifyDataSetChanged() mixList size ===== " + mixList.size());
                    showListView(TYPE_MIXDATA);
                    mixAdapter.notifyDataSetChanged();
                    break;

                case REFRESH_HIDEMIX_SHOWHISTORY:
                    showListView(TYPE_HISOTY);
                    mixAdapter.notifyDataSetChanged();
                    break;
                // This class never posts this code itself; the handler it hands to adapters can
                // receive it with a user id in msg.obj.
                case DELETE_HISTOTY:

                    String key = (String) msg.obj;
                    showLoadingDialog();
                    createSingleSession(key);
                    break;

                case SEARCH_FAILED:
                    ProgressDialogUtil.dismiss(ContacsSearchFunctionActivity.this);
                    String error = (String) msg.obj;
                    Toast.makeText(ContacsSearchFunctionActivity.this, error, Toast.LENGTH_LONG).show();
                    break;

                case CREATESINGLESESSION_FAILED:
                    ProgressDialogUtil.dismiss(ContacsSearchFunctionActivity.this);
                    String merror = (String) msg.obj;
                    Toast.makeText(ContacsSearchFunctionActivity.this, merror, Toast.LENGTH_LONG).show();
                    break;

                // Opens the new chat, returns RESULT_OK to the caller, sends a local session
                // broadcast with type 104, and then closes this screen.
                case CURRENT_SESSION:
                    ProgressDialogUtil.dismiss(ContacsSearchFunctionActivity.this);
                    TopicEntity te = (TopicEntity) msg.obj;
                    Intent intent = new Intent(ContacsSearchFunctionActivity.this, SessionActivity.class);
                    intent.putExtra("sessionId", te.getId());
                    startActivity(intent);
                    Intent rintent = new Intent();
                    setResult(RESULT_OK, rintent);
                    Intent intentc = new Intent(AppBuffer.SESSIONRECEIVER_ACTION);
                    intentc.putExtra("type", 104);
                    LocalBroadcastManager.getInstance(ContacsSearchFunctionActivity.this).sendBroadcast(intentc);
                    finish();
                    break;
                // Lets an adapter that holds the handler route a tapped item, passed in msg.obj,
                // through dealWithListViewItemOnClickedLogical.
                case ITEM_CLICKED_GOTOLOGICAL:


                    DataObject dataObject = (DataObject) msg.obj;
                    dealWithListViewItemOnClickedLogical(dataObject);

                    break;

                default:
                    break;
            }
        }

    };
}
