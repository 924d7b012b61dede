package com.lornevo.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.activities.view.ReplyView;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.TopicReadCount;
import com.lornevo.data.msgs.TextTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.ui.adapter.ChatAdapter;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.SortedTopicMap;
import com.lornevo.util.TopicSendHelper;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.dradeza.CommandResult;
import org.exception.MException;
import org.util.MonitorSortedMap;

import java.util.UUID;

/**
 * The chat screen of one session ("sessionId"): its topics, newest page first, earlier pages when
 * the list is scrolled to the top, and an input bar that sends text topics. The topic map is
 * registered in the runtime under the session id, so the storage layer and the push channel fill
 * it; the list shows a copy of it. Shared text ("share_content") is put into the input.
 */
public class SessionActivity extends BaseNewActivity {

    private static final String TAG = "SessionActivity";
    private static final int LOAD_SUCCESS = 0;
    private static final int LOAD_FAILED = 1;
    private static final int REFRESH = 2;
    private static final int LIMIT = 20;

    ListView listView;
    ChatAdapter chatAdapter;
    ReplyView mReply;

    private TopicEntity curSession;
    private SimpleUser loginer;
    private EditText inputEdit;
    private boolean isLoadingEarlier;
    private final SortedTopicMap<String, Topic> runtimeList = new SortedTopicMap<>();
    private final MonitorSortedMap<Long, TopicReadCount> readCountList = new MonitorSortedMap<>();
    private SortedTopicMap<String, Topic> dataList = new SortedTopicMap<>();
    private BroadcastReceiver receiver;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_session);
        loginer = getRuntime().getCurrentUser();
        String sessionId = getIntent().getStringExtra("sessionId");
        curSession = sessionId == null ? null : (TopicEntity) getRuntime().getAllTopicEntity().get(sessionId);
        if (curSession == null) {
            LogEx.e(TAG, "no session " + sessionId);
            finish();
            return;
        }
        curSession.setTitle(DataUtil.getTeTileLogical(curSession, loginer));
        getRuntime().getActiveTopicEntitiess().put(curSession.getId(), runtimeList);
        getRuntime().getActiveTesReadCount().put(curSession.getId(), readCountList);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            AppBarNewUtil.setBackgroundDrawable(actionBar, this);
            AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);
            actionBar.setTitle(curSession.getTitle());
        }

        mReply = findViewById(R.id.session_reply_view);
        inputEdit = findViewById(R.id.session_input);
        String shared = getIntent().getStringExtra("share_content");
        if (getIntent().getBooleanExtra("from_share", false) && shared != null) {
            inputEdit.setText(shared);
        }
        findViewById(R.id.session_send).setOnClickListener(v -> sendText());

        listView = findViewById(R.id.listView);
        chatAdapter = new ChatAdapter(this, curSession.getId(),
                TopicEntity.ENTITYTYPE_SINGLECHAT.equals(curSession.getType()), loginer, null, handler,
                curSession.getType());
        chatAdapter.setMessageDataList(dataList);
        listView.setAdapter(chatAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && listView.getFirstVisiblePosition() == 0
                        && dataList.size() > 0 && !isLoadingEarlier) {
                    Long firstSeq = dataList.get(0).getSequence();
                    if (firstSeq != null && firstSeq > 1) {
                        isLoadingEarlier = true;
                        getTopics(firstSeq - 1, true);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 101: the session was deleted; anything else may have changed its topics.
                if (intent.getIntExtra("type", -1) == 101) {
                    Toast.makeText(SessionActivity.this, R.string.topicentity_had_deleted, Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    handler.sendEmptyMessage(REFRESH);
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter(AppBuffer.SESSIONRECEIVER_ACTION));

        Long latest = curSession.getLastestSequence();
        if (latest != null && latest > 0) {
            getTopics(latest, false);
        }
    }

    /** Asks the message module for up to LIMIT topics up to the sequence curSeq. */
    private void getTopics(long curSeq, boolean fromLoadMore) {
        Command cmd = Command.create("/lornevo/IMessageModule/getTopics", curSession.getId(), curSeq, LIMIT,
                false, curSession.getCurrentSequence(), fromLoadMore, false);
        cmd.addOnCommandResultListener(result -> {
            Message msg = handler.obtainMessage();
            if (result.getResultType() == CommandResult.ResultType.Success) {
                msg.what = LOAD_SUCCESS;
            } else {
                msg.what = LOAD_FAILED;
                msg.obj = result.getError() != null ? result.getError().getMessage() : null;
            }
            handler.sendMessage(msg);
        });
        try {
            CommandCenter.getInstance().sendCommand(cmd);
        } catch (MException e) {
            Message msg = handler.obtainMessage(LOAD_FAILED, e.getMessage());
            handler.sendMessage(msg);
        }
    }

    /** Queues the input as a text topic of this session and shows it at once. */
    private void sendText() {
        String text = inputEdit.getText().toString();
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        TextTopic topic = (TextTopic) Topic.createInstanceByContentType("text");
        topic.setText(text);
        DataUtil.setParam2Message(topic, null, curSession);
        topic.setTopicEntityId(curSession.getId());
        topic.setId(UUID.randomUUID().toString());
        topic.setCid(UUID.randomUUID().toString());
        topic.setCreateTime(System.currentTimeMillis());
        topic.setSendingSeq(System.currentTimeMillis());
        synchronized (runtimeList) {
            runtimeList.put(topic.getId(), topic);
        }
        TopicSendHelper.getInstance().addTask(topic);
        inputEdit.setText("");
        if (mReply.isReplyState()) {
            mReply.clear();
        }
        handler.sendEmptyMessage(REFRESH);
        listView.post(new ScrollToPositionRunnable(this, dataList.size()));
    }

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_FAILED:
                    isLoadingEarlier = false;
                    if (msg.obj != null) {
                        Toast.makeText(SessionActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case LOAD_SUCCESS:
                    isLoadingEarlier = false;
                    // fall through
                case REFRESH:
                    SortedTopicMap<String, Topic> copy = new SortedTopicMap<>();
                    synchronized (runtimeList) {
                        runtimeList.cloneMap(copy);
                    }
                    dataList = copy;
                    chatAdapter.setMessageDataList(dataList);
                    chatAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        AppBuffer.curViewTopicEntity = curSession;
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppBuffer.curViewTopicEntity = null;
    }

    @Override
    protected void onActivityDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (curSession != null) {
            getRuntime().getActiveTopicEntitiess().remove(curSession.getId());
            getRuntime().getActiveTesReadCount().remove(curSession.getId());
        }
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
    }
}
