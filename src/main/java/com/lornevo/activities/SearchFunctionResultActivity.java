/*
 * Shows paged remote search results of one kind, chosen by the intent's "type" extra (users, user
 * groups, topics, accounts, notes or documents), and opens a detail screen when a result is
 * tapped. doSearch builds a Command for that kind from the search key, an offset and a page size
 * of limit, and sends it through CommandCenter. Its result listener only posts GETDATA_SUCCESS or
 * GETDATA_FAILED to handler, which appends the page to list and redraws the adapter. The footer
 * row, allResultDone and loadingMore together decide whether reaching the end of the list requests
 * another page. handler also turns CREATE_SESSION into createSingleSession, which opens the new
 * single chat and finishes this screen.
 */
package com.lornevo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.SimpleUserGroup;
import com.lornevo.data.msgs.DocumentDao;
import com.lornevo.data.msgs.NoteMessage;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.ui.adapter.SearchFunctionResultAdapter;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.dradeza.CommandResult;
import org.exception.MException;

public class SearchFunctionResultActivity extends BaseNewActivity {
    /**
     * Values of the "type" extra; each one selects one search command in doSearch and one action
     * bar title.
     */
    public final static int TYPE_USER = 0;
    public final static int TYPE_USERGROUP = 1;
    public final static int TYPE_TOPIC = 2;
    public final static int TYPE_ACCOUNT = 3;
    public final static int TYPE_NOTE = 4;
    /**
     * What codes for handler; together with 6, 7 and 8 below they are all message codes, so the
     * five values must stay distinct.
     */
    private final static int GETDATA_SUCCESS = 0;
    private final static int GETDATA_FAILED = 1;
    public final static int TYPE_DOCUMENT = 5;
    /**
     * Carries a user id String in obj; handler shows the dialog and calls createSingleSession with
     * it.
     */
    public final static int CREATE_SESSION = 6;
    /**
     * Carries the created TopicEntity in obj.
     */
    public final static int GOTO_TARGET_WHISPER = 7;
    /**
     * Carries the error text String in obj.
     */
    public final static int CREATE_SINGLESESSION_FAILED = 8;
    private int type;
    /**
     * All results loaded so far, in load order; its size is both the offset of the next page and
     * the position of the footer row.
     */
    private List<Object> list = new ArrayList<Object>();

    private ListView listView;
    private SearchFunctionResultAdapter adapter;
    private String searchKey;
    /**
     * Page size; a page shorter than this marks the end, e.g. 10 results with limit 16 sets
     * allResultDone.
     */
    private int limit = 16;
    /**
     * Set only in the command listener when a page comes back short, and never reset, since each
     * screen searches a single key.
     */
    private boolean allResultDone;
    /**
     * True while a page requested by scrolling is still pending.
     */
    private boolean loadingMore;

    /**
     * Footer row showing either the "more" label or a spinner; it is removed once all results are
     * in.
     */
    private View footerView;
    private TextView loadmoreTv;
    private ProgressBar progressBar;

    /**
     * Order matters: type and searchKey must be read before the title and first search use them,
     * and the footer must be inflated before initView adds it.
     */
    protected void onActivityCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.searchfunction_result_list);
        // -1 when the extra is missing; that matches no type, so no search command is ever built.
        type = getIntent().getIntExtra("type", -1);

        // Used unchanged for every page and passed on to the detail screens.
        searchKey = getIntent().getStringExtra("searchKey");

        initActionBar();
        initFooterView();
        initView();
        initData();
    }

    private void initView() {
        listView = findViewById(R.id.search_resutl_list);
        // Loading显示区
        footerView.setVisibility(View.GONE);
        listView.addFooterView(footerView);

        adapter = new SearchFunctionResultAdapter(this, list);
        // Only for user results is the adapter given handler, through which messages such as
        // CREATE_SESSION can come back here.
        if (type == TYPE_USER) {
            adapter.setHandler(handler);
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (position == list.size()) { // 点击loading加载行为
                doSearch(searchKey, list.size());
            } else {
                // Each result class opens its own screen; any other class, and notes or documents
                // of an unhandled kind, do nothing.
                Object item = list.get(position);
                if (item instanceof SimpleUser) {
                    SimpleUser user = (SimpleUser) list.get(position);
                    Intent intent = new Intent();
                    intent.putExtra("userId", user.getId());
                    intent.putExtra("user", user);
                    intent.putExtra("chatInChat", true);
                    intent.setClass(SearchFunctionResultActivity.this,
                            UserProfileActivity.class);
                    startActivity(intent);
                } else if (item instanceof SimpleUserGroup) {
                    SimpleUserGroup group = (SimpleUserGroup) list
                            .get(position);
                    Intent intent = new Intent();
                    intent.setClass(SearchFunctionResultActivity.this,
                            CreateChatGroupDetailActivity.class);
                    intent.putExtra("typeFrom", 1);
                    intent.putExtra("groupId", group.getId());
                    startActivity(intent);
                } else if (item instanceof Topic) {
                    Topic topic = (Topic) list.get(position);
                    Intent i = new Intent(SearchFunctionResultActivity.this,
                            SearchTopicResutlActivity.class);
                    i.putExtra("sessionId", topic.getTopicEntityId());
                    i.putExtra("sessionTitle", topic.getSearchTeTitle());
                    i.putExtra("sessionIsDeleted", topic.isSearchDeleted());
                    i.putExtra("searchResulTopicId", topic.getId());
                    i.putExtra("searchResultSeq", topic.getSequence());
                    i.putExtra("searchKey", searchKey);
                    startActivity(i);
                } else if (item instanceof NoteMessage) {
                    NoteMessage note = (NoteMessage) list.get(position);
                    // Note type 1 opens the note itself and type 10 opens a comment on a note;
                    // other types are ignored.
                    if (note.getType() == 1) {
                        Intent intent = new Intent();
                        intent.putExtra("noteMsgId", note.getId());
                        intent.setClass(SearchFunctionResultActivity.this,
                                NoteDetailActivity.class);
                        if (note.getTeId() != null) {
                            intent.putExtra("teId", note.getTeId());
                        }
                        intent.putExtra("type_from", "from_searchresult");
                        intent.putExtra("searchKey", searchKey);
                        startActivity(intent);
                    } else if (note.getType() == 10) {
                        Intent intent = new Intent();
                        intent.putExtra("teId", note.getTeId());
                        intent.putExtra("commentId", note.getcId());
                        intent.putExtra("noteId", note.getId());
                        intent.putExtra("searchKey", searchKey);
                        intent.setClass(SearchFunctionResultActivity.this,
                                NoteCommentDetailActivity.class);
                        startActivity(intent);
                    }
                } else if (item instanceof DocumentDao) {
                    DocumentDao document = (DocumentDao) list.get(position);
                    // Expects getIndextype() to be non-null; only "note" and "topic" documents are
                    // opened.
                    if (document.getIndextype().equals("note")) {
                        Intent intent = new Intent(
                                SearchFunctionResultActivity.this,
                                NoteDetailActivity.class);
                        intent.putExtra("noteMsgId", document.getId());
                        if (document.getTeid() != null) {
                            intent.putExtra("teId", document.getTeid());
                        }
                        intent.putExtra("type_from", "from_searchresult");
                        intent.putExtra("searchKey", searchKey);
                        startActivity(intent);
                    } else if (document.getIndextype().equals("topic")) {
                        Intent intent = new Intent(
                                SearchFunctionResultActivity.this,
                                SearchTopicResutlActivity.class);
                        // A document hit carries the topic entity id in teid, used as the session
                        // id just as a Topic hit uses getTopicEntityId().
                        intent.putExtra("sessionId", document.getTeid());
                        intent.putExtra("sessionTitle", document.getTitle());
                        intent.putExtra("sessionIsDeleted",
                                document.getIsDeleted());
                        intent.putExtra("searchResulTopicId", document.getId());
                        intent.putExtra("searchResultSeq", document.getSeq());
                        intent.putExtra("searchKey", searchKey);
                        startActivity(intent);
                    }
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A page is considered only once scrolling stops with the last row visible;
                // getCount() includes the footer while it is attached.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    int lastVisiblePosition = view.getLastVisiblePosition();
                    if (lastVisiblePosition == view.getCount() - 1) {
                        // Another page is requested only if no short page has arrived yet and at
                        // least one full page is loaded; e.g. with limit 16, a first page of 12
                        // shows everything.
                        if (!allResultDone && list.size() >= limit) {
                            // Prevents a second request for the same offset while one is pending;
                            // both GETDATA cases in handler and cancelling the dialog clear it.
                            if (loadingMore) {
                                return;
                            }
                            loadingMore = true;
                            showFooterLoadingState();
                            doSearch(searchKey, list.size());
                        } else {
                            // No more pages: the footer is dropped so the list ends at the last
                            // result; the count check avoids removing it twice.
                            if (listView.getFooterViewsCount() > 0) {
                                listView.removeFooterView(footerView);
                            }
                        }
                    }
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * 初始化FooterView
     */
    private void initFooterView() {
        footerView = LayoutInflater.from(this).inflate(
                R.layout.loading_footer, null);
        footerView.setBackgroundResource(R.drawable.transparent);
        loadmoreTv = footerView.findViewById(R.id.loading_tv);
        progressBar = footerView.findViewById(R.id.loading_probar);
        // Tapping the label requests the next page directly, using the current list size as the
        // offset.
        loadmoreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSearch(searchKey, list.size());
            }
        });
    }

    /**
     * 显示可点击更多时的FooterView
     */
    private void showFooterMoreState() {
        // An empty first page leaves the footer hidden, so an empty search shows no "more" row.
        if (list != null && list.size() > 0) { // 有可见item
            footerView.setVisibility(View.VISIBLE);
            loadmoreTv.setText(getString(R.string.more));
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * 显示Loading转圈时的FooterView
     */
    private void showFooterLoadingState() {
        // Used only by the scroll path, right before it requests the next page.
        footerView.setVisibility(View.VISIBLE);
        loadmoreTv.setText(getString(R.string.load_earlier_loading));
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * 设置actionbar
     */
    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            AppBarNewUtil.setBackgroundDrawable(actionBar, this);
            AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);
            actionBar.setDisplayShowHomeEnabled(false);
            // Stays empty for an unknown type, so the title is blank.
            String actionBarTitle = "";
            switch (type) {
                case TYPE_USER:
                    actionBarTitle = getString(R.string.actionbar_title_userresult);
                    break;
                case TYPE_USERGROUP:
                    actionBarTitle = getString(R.string.actionbar_title_usergroupresult);
                    break;
                case TYPE_TOPIC:
                    actionBarTitle = getString(R.string.actionbar_title_chatresult);
                    break;
                case TYPE_ACCOUNT:
                    actionBarTitle = getString(R.string.actionbar_title_user_account_result);
                    break;
                case TYPE_NOTE:
                    actionBarTitle = getString(R.string.actionbar_title_noteresult);
                    break;
                case TYPE_DOCUMENT:
                    actionBarTitle = getString(R.string.actionbar_title_documentresult);
                    break;
            }
            actionBar.setTitle(actionBarTitle);
        }
    }

    private void initData() {
        // The first page loads behind a blocking dialog; later pages show the footer spinner
        // instead.
        showLoadingDialog();
        doSearch(searchKey, 0);
    }

    /**
     * Runs on the calling thread but applies no results itself; the listener and the catch block
     * hand everything to handler as messages.
     */
    private void doSearch(String searchKey, int offset) {
        Command command = null;
        switch (type) {
            // Users and accounts use the same command; the last argument tells them apart, false
            // here and true for TYPE_ACCOUNT.
            case TYPE_USER:
                command = Command.create("/lornevo/ISessionModule/SearchUsersOrAccountsByKey",
                        searchKey, offset, limit, false);
                break;
            case TYPE_USERGROUP:
                command = Command.create("/lornevo/ISessionModule/SearchUserGroupsByKey",
                        searchKey, offset, limit);
                break;
            case TYPE_TOPIC:
                command = Command.create("/lornevo/ISessionModule/SearchTopicsByKey",
                        searchKey, offset, limit);
                break;
            case TYPE_ACCOUNT:
                command = Command.create("/lornevo/ISessionModule/SearchUsersOrAccountsByKey",
                        searchKey, offset, limit, true);
                break;
            case TYPE_NOTE:
                command = Command.create("/lornevo/ISessionModule/SearchNoteOrCommentByKey",
                        searchKey, offset, limit);
                break;
            case TYPE_DOCUMENT:
                command = Command.create("/lornevo/ISessionModule/SearchDocumentByKey",
                        searchKey, offset, limit);
                break;
        }
        // Unknown type: nothing is sent, so no message reaches handler.
        if (command == null) {
            return;
        }
        command.addOnCommandResultListener(data -> {
                    CommandResult.ResultType resultType = data.getResultType();
                    switch (resultType) {
                        case Success:
                            List<?> result;
                            // Topic search returns a map, and the page is the list under "topics".
                            if (type == TYPE_TOPIC) {
                                HashMap<String, List<?>> tmpMap = (HashMap<String, List<?>>) data.getResult();
                                result = tmpMap.get("topics");
                            } else {
                                result = (List<?>) data.getResult();
                            }
                            // allResultDone is set before the message is posted, so handler
                            // already sees it when choosing the footer state; a null page leaves
                            // it unchanged.
                            if (result != null) {
                                if (result.size() < limit) {
                                    allResultDone = true;
                                }
                            }

                            Message message = handler.obtainMessage();
                            message.what = GETDATA_SUCCESS;
                            // A null page is posted as well; handler then adds nothing but still
                            // dismisses the dialog.
                            message.obj = result;
                            handler.sendMessage(message);
                            break;
                        case Failed:
                            Message message1 = handler.obtainMessage();
                            message1.what = GETDATA_FAILED;
                            message1.obj = data.getError().getMessage();
                            handler.sendMessage(message1);
                            break;
                        default:
                            break;
                    }
                }
        );

        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {

            // A send that throws is reported like a failed result, so the dialog, loadingMore and
            // footer are reset the same way.
            Message message = handler.obtainMessage();
            message.what = GETDATA_FAILED;
            message.obj = e.getMessage();
            handler.sendMessage(message);
        }
    }

    /**
     * The only place where list, adapter, footer and dialog are changed in response to command
     * results; a no-argument Handler is bound to the looper of the thread that creates it.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {

            switch (msg.what) {
                case GOTO_TARGET_WHISPER:
                    // Opens the new chat, returns RESULT_OK to the caller, broadcasts type 104 on
                    // the session receiver action, and only then finishes this screen.
                    ProgressDialogUtil.dismiss(SearchFunctionResultActivity.this);
                    TopicEntity topicEntity = (TopicEntity) msg.obj;
                    Intent intent = new Intent(SearchFunctionResultActivity.this, SessionActivity.class);
                    intent.putExtra("sessionId", topicEntity.getId());
                    startActivity(intent);

                    Intent backdata = new Intent();
                    setResult(RESULT_OK, backdata);

                    Intent intent1 = new Intent(AppBuffer.SESSIONRECEIVER_ACTION);
                    intent1.putExtra("type", 104);
                    LocalBroadcastManager.getInstance(SearchFunctionResultActivity.this).sendBroadcast(intent1);

                    finish();
                    break;
                case CREATE_SINGLESESSION_FAILED:
                    ProgressDialogUtil.dismiss(SearchFunctionResultActivity.this);
                    String errorMsg = (String) msg.obj;
                    Toast.makeText(SearchFunctionResultActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                    break;
                case CREATE_SESSION:
                    String userId = (String) msg.obj;
                    // The dialog stays up until GOTO_TARGET_WHISPER or CREATE_SINGLESESSION_FAILED
                    // dismisses it.
                    showLoadingDialog();
                    createSingleSession(userId);
                    break;
                case GETDATA_SUCCESS:
                    // Cleared first so that the next time scrolling reaches the end another page
                    // can be requested.
                    loadingMore = false;
                    List<?> result = (List<?>) msg.obj;
                    if (result != null) {
                        // Pages are appended, so with limit 16 the rows come from offsets 0, 16,
                        // 32 and so on, in that order.
                        list.addAll(result);
                    }
                    ProgressDialogUtil.dismiss(SearchFunctionResultActivity.this);

                    // Once a short page has arrived the footer goes away; until then it shows the
                    // "more" label, starting with the first page.
                    if (allResultDone && listView.getFooterViewsCount() > 0) {
                        listView.removeFooterView(footerView);
                    } else {
                        showFooterMoreState();
                    }

                    adapter.setData(list);
                    adapter.notifyDataSetChanged();
                    break;
                case GETDATA_FAILED:
                    loadingMore = false;
                    ProgressDialogUtil.dismiss(SearchFunctionResultActivity.this);
                    // Results already loaded stay in place, and the "more" label lets the user
                    // retry the same offset.
                    showFooterMoreState();
                    String error = (String) msg.obj;
                    Toast.makeText(SearchFunctionResultActivity.this, error, Toast.LENGTH_LONG).show();
                    break;
            }
        }

    };

    /**
     * Cancelling the dialog cancels every pending command whose path matches "/lornevo/.*", not
     * only the current search.
     */
    protected void showLoadingDialog() {

        // Cancelling also resets loadingMore, so scrolling can ask for the same page again.
        ProgressDialogUtil.showLoading(SearchFunctionResultActivity.this, dialog -> {

            CommandCenter.getInstance().cancelCommand("/lornevo/.*");
            loadingMore = false;
            dialog.dismiss();

        });

    }

    /**
     * Asks for a single chat with the one given user; the outcome returns through handler as
     * GOTO_TARGET_WHISPER with the TopicEntity, or as CREATE_SINGLESESSION_FAILED with an error
     * text.
     */
    protected void createSingleSession(String userId) {

        final Command command = Command.create(
                "/lornevo/ISessionModule/createChatByType",
                "singlechat", null, null,
                new String[]{userId}, null);

        command.addOnCommandResultListener(data -> {
            CommandResult.ResultType resultType = data.getResultType();
            switch (resultType) {
                case Success:
                    TopicEntity topicEntity = (TopicEntity) data.getResult();
                    Message message = handler.obtainMessage();
                    message.obj = topicEntity;
                    message.what = GOTO_TARGET_WHISPER;
                    handler.sendMessage(message);
                    break;
                case Failed:

                    Message message1 = handler.obtainMessage();
                    message1.obj = data.getError().getMessage();
                    message1.what = CREATE_SINGLESESSION_FAILED;
                    handler.sendMessage(message1);
                    break;
                default:
                    break;
            }
        });

        try {
            CommandCenter.getInstance().sendCommand(command);

        } catch (MException e) {
            // A send that throws becomes the same failure message, so the dialog is dismissed and
            // the error appears as a toast.
            e.printStackTrace();
            Message message = handler.obtainMessage();
            message.obj = e.getMessage();
            message.what = CREATE_SINGLESESSION_FAILED;
            handler.sendMessage(message);
        }

    }

}
