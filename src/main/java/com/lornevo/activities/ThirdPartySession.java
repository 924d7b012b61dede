/*
 * Shows one session's wall-board topics, found by the "sessionId" extra, as a scrolling list, and
 * lets the user post new entries. On creation it puts its runtimeList and readCountList into the
 * runtime's active maps under the session id, then requests the first page of topics through the
 * command center. The command listener only posts the page size to tHandler; the handler then
 * copies runtimeList under its lock into a fresh dataList for the adapter. Scrolling to the top
 * asks for the page before the first listed topic, and a local broadcast of type 101 closes the
 * screen. onActivityDestroy removes the map entries and unregisters the receiver.
 */
package com.lornevo.activities;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.TopicReadCount;
import com.lornevo.data.msgs.Category;
import com.lornevo.data.msgs.SortRichTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.ui.adapter.ChatAdapter;
import com.lornevo.util.ActionBarUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.I18nUtils;
import com.lornevo.util.LogEx;
import com.lornevo.util.SortedTopicMap;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.dradeza.CommandResult;
import org.exception.MException;
import org.util.MonitorSortedMap;

public class ThirdPartySession extends  BaseActivity implements View.OnClickListener{
    private static final String TAG = "ThirdPartySession";
    /**
     * Message codes for tHandler: 0 and 1 end a page load, 2 adds a newly posted topic to
     * runtimeList, and 3 re-copies runtimeList into the adapter.
     */
    private static final int LOADDATA_FROM_DB_SUCCESS = 0;
    private static final int LOADDATA_FROM_DB_FAILED = 1;
    private static final int ADD_NEW_WALLBOARD_TOPIC = 2;
    private static final int REFRESH_UI_FROMDATACHANGE = 3;
    private TopicEntity curSession;
    private SimpleUser loginer;
    /**
     * Page size passed to getWallBoardTopic on every request.
     */
    private int limit = 10;
    private boolean chatRunning = false;

    /**
     * Blocks a second earlier-page request while one is running; tHandler clears it on both
     * success and failure.
     */
    private boolean isLoadingEarlier = false;
    private View headView;
    /**
     * The same instance is placed in the runtime's active map under the session id. The handler
     * locks it while copying, so it may be written outside this class.
     */
    private SortedTopicMap<String, Topic> runtimeList = new SortedTopicMap<>();
    private MonitorSortedMap<Long, TopicReadCount> readCountList = new MonitorSortedMap<>();
    /**
     * The adapter's snapshot of runtimeList. The handler replaces it with a new map on each
     * refresh instead of changing it in place, and item clicks and the scroll listener index into
     * it.
     */
    private SortedTopicMap<String, Topic> dataList = new SortedTopicMap<>();
    ListView listView;
    ChatAdapter chatAdapter;
    private ActionReciver receiver;
    private LinearLayout writePostLayout;
    /**
     * Static, so the view type of the last clicked item is shared across all instances of this
     * screen.
     */
    public static int type=0;
    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.thirdpartysession);
        loginer = getRuntime().getCurrentUser();
        String sessionId = getIntent().getStringExtra("sessionId");
        curSession = getRuntime().getAllTopicEntity().get(sessionId);
        // An unknown session id finishes the screen before anything is registered, so the destroy
        // path must cope with a null curSession.
        if (curSession == null) {
            LogEx.e("BaseActivity", "curSession is null in onActivityCreate!");
            finish();
            return;
        }
        curSession.setTitle(DataUtil.getTeTileLogical(curSession, loginer));
        // Marks this session as the one being viewed. It is cleared on pause and destroy and set
        // again on resume.
        AppBuffer.curViewTopicEntity = curSession;
        getRuntime().getActiveTopicEntitiess().put(curSession.getId(), runtimeList);
        getRuntime().getActiveTesReadCount().put(curSession.getId(), readCountList);
        registerBroadcastReceiver();
        initActionBar();
        initView();
        // initHederView must run before initListView, because initListView adds headView as a
        // header.
        initHederView();
        initListView();
        initData();
    }

    private void initView() {
        writePostLayout=findViewById(R.id.post_write_button);
        writePostLayout.setOnClickListener(this);
    }

    private void initHederView() {
        headView = LayoutInflater.from(this).inflate(R.layout.chat_list_header,
                null);
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.listView);
        // A 17-pixel spacer is the first header and cannot be selected. headView, the hidden
        // loading indicator, is the second. ChatAdapter also gets tHandler.
        TextView head = new TextView(this);
        head.setHeight(17);
        listView.addHeaderView(head, null, false);
        headView.setVisibility(View.GONE);
        listView.addHeaderView(headView);
        chatAdapter = new ChatAdapter(this, curSession.getId(), false,
                loginer, null, tHandler,curSession.getType());
        chatAdapter.setMessageDataList(dataList);
        listView.setAdapter(chatAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // With both headers present, start is 2, so position 2 maps to dataList index 0.
                // After headView is removed, start drops to 1.
                int start = listView.getHeaderViewsCount();
                if (view == headView) {
                    return;
                }

                // Clicks on headers or the footer area, past the last topic, are ignored.
                if (position < start
                        || position >= dataList.size() + start) {
                    return;
                }
                Topic curTopic = dataList.get(position - start);

                 type = chatAdapter.getItemViewType(position - start);
                // Only "sortrich" topics open a detail screen, with the topic itself passed as the
                // extra. System and other topics do nothing.
                if (curTopic.getContentType().equals("system")) {
                    return;
                } else if ("sortrich".equals(curTopic.getContentType())) {
                    SortRichTopic  curTopic2=(SortRichTopic) curTopic;
                    Intent intent = new Intent(ThirdPartySession.this, RichDetalActivity.class);
                    intent.putExtra("sortRichTopic", curTopic2);
                    startActivity(intent);

                } else {
                    return;
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When the list settles at the top with topics shown, headView becomes visible and
                // the next request starts just below the first topic's time. For example, a
                // createTime of 5000 requests lastTime 4999.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (listView.getFirstVisiblePosition() == 0 && listView.getHeaderViewsCount() > 0) {
                        if (dataList.size() > 0) {
                            if (!isLoadingEarlier) {//加载前一页数据
                                isLoadingEarlier = true;
                                headView.setVisibility(View.VISIBLE);
                                Topic curTopic = dataList.get(0);
                                getTopicsByOffset(curTopic.getCreateTime() - 1);
                            }
                        }
                        LogEx.d(TAG, "cur has scrooll in the top");
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private void initData() {
        // The largest long is used as lastTime, so the first request is not bounded by any topic's
        // time.
        getTopicsByOffset(Long.MAX_VALUE);
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            ActionBarUtil.setBackgroundDrawable(actionBar, this);
            ActionBarUtil.setHomeAsUpIndicatorLogic(actionBar,
                    R.drawable.actionbar_back);
            actionBar.setTitle(curSession.getTitle());
        }
    }

    private void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter(
                AppBuffer.SESSIONRECEIVER_ACTION);
        receiver = new ActionReciver();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                intentFilter);
    }

    /**
     * Builds a getWallBoardTopic command from the session id, lastTime and limit. Success posts
     * only the size of the returned map, or -1 when it is null, and never the topics themselves.
     * Failure and an MException thrown on send both post LOADDATA_FROM_DB_FAILED with the error
     * message. Result types other than Success and Failed post nothing.
     */
    public void getTopicsByOffset(long lastTime) {
        Command cmd = null;
        cmd = Command.create("/lornevo/IMessageModule/getWallBoardTopic",
                curSession.getId(), lastTime, limit);
        cmd.addOnCommandResultListener(new Command.OnCommandResultListener() {

            @Override
            public void onCommandResult(CommandResult result) {
                CommandResult.ResultType rtype = result.getResultType();
                switch (rtype) {
                    case Success:
                        SortedTopicMap<String, Topic> result2 = (SortedTopicMap<String, Topic>) result
                                .getResult();
                        Message mesg = new Message();
                        mesg.what = LOADDATA_FROM_DB_SUCCESS;
                        // -1 rather than 0 for a null result, so tHandler does not treat it as the
                        // end and drop headView.
                        mesg.obj = result2 != null ? result2.size() : -1;
                        tHandler.sendMessage(mesg);
                        break;
                    case Failed:
                        Message failmesg = new Message();
                        failmesg.obj = result.getError().getMessage();
                        failmesg.what = LOADDATA_FROM_DB_FAILED;
                        tHandler.sendMessage(failmesg);
                        break;
                }
            }
        });

        try {
            CommandCenter.getInstance().sendCommand(cmd);
        } catch (MException e) {
            e.printStackTrace();
            Message mesg = new Message();
            mesg.obj = e.getMessage().toString();
            mesg.what = LOADDATA_FROM_DB_FAILED;
            tHandler.sendMessage(mesg);
        }
    }

    @Override
    protected void onActivityDestroy() {
        // Removes only the entries onActivityCreate put in under this session's id.
        if (curSession != null
                && getRuntime().getActiveTopicEntitiess().containsKey(
                curSession.getId())) {
            getRuntime().getActiveTopicEntitiess()
                    .remove(curSession.getId());
        }
        if (curSession != null
                && getRuntime().getActiveTesReadCount().containsKey(
                curSession.getId())) {
            getRuntime().getActiveTesReadCount()
                    .remove(curSession.getId());
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        chatRunning = false;
        AppBuffer.curViewTopicEntity = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing curViewTopicEntity on pause means no session is marked as viewed while this
        // screen is in the background.
        chatRunning = false;
        AppBuffer.curViewTopicEntity = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        chatRunning = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        chatRunning = true;
        AppBuffer.curViewTopicEntity = curSession;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    class ActionReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only type 101 is handled: the back stack is cleared except for this activity, a
            // toast names the quoted session title, and the screen finishes.
            if (intent.getAction().equals(AppBuffer.SESSIONRECEIVER_ACTION)) {
                int type = intent.getIntExtra("type", -1);
                // 101: the topic entity was deleted
                if (type == 101) {
                    DataUtil.clearStackOldExceptAppointedInstance(ThirdPartySession.this);
                    String notice = I18nUtils.formatString(ThirdPartySession.this,
                            R.string.topicentity_had_deleted_notice,
                            new String[]{ "\"" + curSession.getTitle() + "\""});
                    Toast.makeText(ThirdPartySession.this, notice, Toast.LENGTH_LONG).show();
                    ThirdPartySession.this.finish();
                }
            }
        }
    }

    private Handler tHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOADDATA_FROM_DB_SUCCESS://初始化、加载更多
                    // A count of 0 means no earlier topics remain. headView is then removed from
                    // the list for good, so later top scrolls only toggle a detached view, and
                    // click offsets shift by one.
                    int count = (Integer) msg.obj;
                    isLoadingEarlier = false;
                    headView.setVisibility(View.GONE);
                    if (count == 0) {
                        headView.setVisibility(View.GONE);
                        listView.removeHeaderView(headView);
                    }
                    // The copy is taken under runtimeList's lock, and dataList is replaced rather
                    // than filled, so the adapter never holds a map that is being changed.
                    SortedTopicMap<String, Topic>  dataLists = new SortedTopicMap<String, Topic>();
                    synchronized (runtimeList) {
                        runtimeList.cloneMap(dataLists);
                    }

                    dataList=dataLists;
                    chatAdapter.setMessageDataList(dataList);
                    chatAdapter.notifyDataSetChanged();
                    break;
                case LOADDATA_FROM_DB_FAILED:
                    isLoadingEarlier = false;
                    headView.setVisibility(View.GONE);
                    break;
                case ADD_NEW_WALLBOARD_TOPIC:
                    // The posted topic goes into runtimeList under its id, so an existing id is
                    // replaced. Refresh is queued as a separate message rather than copied here,
                    // and a null topic is skipped.
                    SortRichTopic addNewWallBoardtopic = (SortRichTopic) msg.obj;
                    if ((addNewWallBoardtopic != null)) {
                        runtimeList.put(addNewWallBoardtopic.getId(), addNewWallBoardtopic);
                        tHandler.sendEmptyMessage(REFRESH_UI_FROMDATACHANGE);
                    }
                    break;
                case REFRESH_UI_FROMDATACHANGE:
                    SortedTopicMap<String, Topic>  dataLists1 = new SortedTopicMap<String, Topic>();
                    synchronized (runtimeList) {
                        runtimeList.cloneMap(dataLists1);
                    }

                    dataList=dataLists1;
                    chatAdapter.setMessageDataList(dataList);
                    chatAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;

            }
        }
    };

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.post_write_button){
            Category lastCat = null;
            // The category of the last entry is passed on as the editor's default. It stays null
            // when the list is empty or the last entry is not a sortrich topic.
            if (dataList != null && dataList.size() > 0) {
                Topic lastTopic = dataList.get(dataList.size() - 1);
                SortRichTopic last = lastTopic instanceof SortRichTopic
                        ? (SortRichTopic) lastTopic : null;
                if (last != null && last.getCategory() != null)
                    lastCat = last.getCategory();
            }
            Intent intent = new Intent(ThirdPartySession.this,
                    WallBoardPostActivity.class);
            // Request code 133 is matched in onActivityResult, which receives the topic the editor
            // created.
            intent.putExtra("postType", "wallboard");
            intent.putExtra("teId", curSession.getId());
            intent.putExtra("lastCat", lastCat);
            startActivityForResult(intent, 133);
        }
    }
  @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a code-133 result with data and RESULT_OK is used. The topic is routed through
        // tHandler so it follows the same add-then-refresh path.
        if (requestCode == 133 && data != null) {
            if (resultCode == RESULT_OK) {
                SortRichTopic addNewWallBoardTopic = (SortRichTopic) data
                        .getSerializableExtra("wallboardTopic");
                Message msg = tHandler.obtainMessage();
                msg.what = ADD_NEW_WALLBOARD_TOPIC;
                msg.obj = addNewWallBoardTopic;
                tHandler.sendMessage(msg);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
