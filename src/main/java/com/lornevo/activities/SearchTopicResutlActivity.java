/*
 * Shows one conversation's messages around a search hit: it opens on a window of messages centred
 * on the hit's sequence number and pages older or newer messages in as the list is scrolled to
 * either end. Command center result listeners post Messages to one handler, which merges pages
 * into the sorted topic map shared with ChatAdapter, repositions the list, opens finished
 * downloads and reacts to call setup. A long press builds a per-message menu whose forward item
 * starts a multi-select mode backed by the runtime's global forward map. Tapping a call message
 * starts or joins a call; single chats get a connecting popup with a looping ring and a timeout.
 */
package com.lornevo.activities;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.activities.manager.dummy.DownloadMedia;
import com.lornevo.data.RepliedMsg;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.VideoReplyMsg;
import com.lornevo.data.VoipConfig;
import com.lornevo.data.WebRTCConfig;
import com.lornevo.data.msgs.ContactTopic;
import com.lornevo.data.msgs.LinkTopic;
import com.lornevo.data.msgs.LocationTopic;
import com.lornevo.data.msgs.MediaTopic;
import com.lornevo.data.msgs.TextTopic;
import com.lornevo.data.msgs.ThumbnailMediaTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.data.msgs.VoipTopic;
import com.lornevo.data.reply.FileReplyMsg;
import com.lornevo.data.reply.ImageRepliedMsg;
import com.lornevo.data.reply.LinkReplyMsg;
import com.lornevo.data.reply.LocationReplyMsg;
import com.lornevo.data.reply.TextReplyMsg;
import com.lornevo.data.reply.VideoReplyContent;
import com.lornevo.hailstorm.HailStormService;
import com.lornevo.ui.ConnectPopWindow;
import com.lornevo.ui.adapter.ChatAdapter;
import com.lornevo.ui.mediaplayer.FragmentVideoPlayer;
import com.lornevo.ui.util.CustomDialog;
import com.lornevo.ui.util.IContextMenu;
import com.lornevo.ui.util.ITextMenuItemClickInterface;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AcuServerConstant;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.SortedTopicMap;
import com.lornevo.util.TimeUtil;
import com.lornevo.util.Utils;
import com.lornevo.util.WebRtcUtil;
import com.lornevo.view.media.PlayManager;
import com.oblerex.conference7.JoinListActivity;
import com.obralia.ui.event.DownLoadUICallBack;
import com.obralia.ui.event.DownLoadUIManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.dradeza.CommandResult;
import org.exception.MException;
import org.util.SortedMap;

/**
 * Implements the forward button's click listener, the long-press menu callbacks and the download
 * progress callback. It registers itself for download progress under the session id in
 * onActivityCreate and unregisters in onActivityDestroy.
 */
public class SearchTopicResutlActivity extends BaseNewActivity implements View.OnClickListener, ITextMenuItemClickInterface, DownLoadUICallBack {
    /**
     * Log tag used by most of the log lines below.
     */
    public static final String TAG = "SearchTopicResutlActivity";

    /**
     * 正常状态
     */
    public final static int STATE_NORMAL = 0;
    /**
     * 编辑状态，在这个状态下点击内容不能进行其它事件，只能多选
     */
    public final static int STATE_EDITITME = 1;
    /**
     * 加载服务器数据成功
     */
    private static final int LOAD_NETDATA_SUCCESS = 0;
    /**
     * 加载服务器数据失败
     */
    private static final int LOAD_NETDATA_FAILED = 1;
    /**
     * 中间的数据加载过程
     */
    private static final int LOADTYPE_MIDDLE = 2;
    /**
     * 更老的加载数据
     */
    private static final int LOADTYPE_OLDER = 3;

    /**
     * 刷展示结果
     */
    private static final int REFRES_UI = 11;
    /**
     * 更新的加载数据
     */
    private static final int LOADTYPE_NEWER = 4;
    /**
     * 资源加载成功
     */
    private static final int LOADRESOURCE_SUCCESS = 5;
    /**
     * 资源加载失败
     */
    private static final int LOADRESOURCE_FAILED = 6;
    /**
     * 文件加载失败
     */
    private static final int LOADFILE_FAILED = 7;
    /**
     * 私信消息
     */
    private static final int GOTO_TARGET_WHISPER = 8;
    /**
     * 创建单聊失败
     */
    private static final int CREATE_SINGLESESSION_FAILED = 9;
    /***
     * 获取高亮关键字成功
     */
    private static final int GET_HIGHTLIGHTKEY_SUCCESS =10;

    /**
     * Handler message codes. They share one namespace with the codes above and with the bare
     * numbers handled in handleMessage (150, 151, 155, 165, 205), so each must stay distinct. The
     * LOADTYPE values are not message codes: they travel in the message Bundle under loadType.
     */
    private static final int CALLVIDEO_FROMSERVER_SUCCESS = 0x25; //通知服务器开始视频会议成功
    private static final int CALLVIDEO_FROMSERVER_FAILED = 0x26; //通知服务器开始视频会议失败
    /**
     * 开启WebRTC小视频成功
     */
    private static final int STARTWEBRTC_FROMSERVER_SUCCESS = 0x28;
    /**
     * 开启WebRTC小视频失败
     */
    private static final int STARTWEBRTC_FROMSERVER_FAILED = 0x29;
    /**
     * webRTC连接界面超时
     */
    private static final int WEBRTC_CONNECT_DLG_TIMEOUT = 0x2a;
    /**
     * 播放呼叫声音
     */
    private static final int PLAY_CALLING_SOUND = 0x2b;

    /**
     * Root storage path from Utils.getSDAbsPath; the audio, file and video folders used for local
     * copies are all derived from it through DataUtil.
     */
    private String sdcardPath;
    private String curSessionId;
    /**
     * The session being shown. It comes from the runtime's topic entity map when the id is known
     * there, otherwise from a placeholder built in onActivityCreate. Its id, title, type and
     * permissions drive the menus, call routing and every server command.
     */
    private TopicEntity curSession;
    private String teTitle;
    /**
     * Renders dataList. It is given this activity's handler, so adapter events arrive as handler
     * messages next to server results.
     */
    ChatAdapter adapter;
    private ListView listView;
    /**
     * Header row that is shown while an older page loads and is removed once sequence 1 is loaded.
     */
    private View headView;
    /**
     * Footer row that shows either the more text or a loading spinner for newer pages.
     */
    private View footerView;
    private TextView loadmoreTv;
    private ProgressBar progressBar;
    /**
     * 是否已经被删除
     */
    private boolean isDeleted = false;
    /**
     * True when the session type is singlechat; it hides the whisper menu item and sends call taps
     * to the WebRTC path instead of the conference path.
     */
    private boolean isSingleChat =false;//是否单聊
    //是否到达数据开始的地方
    private boolean allOlderDone = false;
    //是否到达数据末尾的地方
    private boolean allNewerDone = false;
    //是否到达中间的地方
    private boolean allMiddleDone = false;

    /**
     * Search text whose highlight words are fetched once in initData.
     */
    private String searchKey;
    /**
     * Sequence number of the matched message, or -1 when the intent carries none. initData centres
     * the first page on it and the adapter highlights it.
     */
    private Long searchResulSeq;
    /**
     * Id of the matched message; it is the split id of the first page, so the handler scrolls to
     * it once that page is merged.
     */
    private String searchResulTopicId;
    /**
     * All loaded messages keyed by topic id and kept in order, shared by reference with the
     * adapter. indexOf turns an id into the row position used for scrolling, and get(int) reads
     * the first or last message when paging.
     */
    private SortedTopicMap<String, Topic> dataList =new SortedTopicMap<String,Topic>();
    /**
     * Logged-in user; its id decides whether a call message is started or joined and is passed to
     * the adapter.
     */
    private SimpleUser loginer;
    /**
     * Holds the audio download subscriptions so onActivityDestroy can dispose of any that are
     * still running.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private ImageView editForwadIv;
    /**
     * String resource ids for the long-press menu; cleared and rebuilt on every long press.
     */
    private ArrayList<Integer> tempList = new ArrayList<Integer>();
    /**
     * Id of the message last long-pressed. The menu callbacks look it up again in dataList rather
     * than holding the Topic.
     */
    private String longClickMsgId = null;
    /**
     * Connecting popup for WebRTC calls; created once and reused by showConnetDialogLogical.
     */
    private ConnectPopWindow conectPop;
    //多选
    private LinearLayout editMoreLayout;

    /**
     * STATE_NORMAL or STATE_EDITITME. In edit state a tap toggles forward selection and a long
     * press is consumed without a menu.
     */
    private int curItemState = STATE_NORMAL;

    /**
     * Page size for every scroll-triggered request; half of it is also added to the hit's sequence
     * in initData.
     */
    private int limit = 50;

    /**
     * These two flags are set when an older or newer request starts and cleared in the
     * LOAD_NETDATA_SUCCESS branch; while set, a further scroll to that end sends no duplicate
     * request.
     */
    private boolean isLoadingOlder = false;

    private boolean isLoadingNewer = false;

    /**
     * Last WebRTC setup answer from the server; the same object is stored in the runtime so other
     * parts can see a call being connected.
     */
    private WebRTCConfig webRTCConfig;

    /**
     * URL of the latest download started here. Progress callbacks and LOADRESOURCE_SUCCESS act
     * only when their URL equals it, so results of an earlier download are not shown or opened.
     */
    private String curDownloadUrl;

    /**
     * Anchor view for the connecting popup.
     */
    private View rootView;

    /**
     * Download dialog, replaced by each showDownloadDialog call and dismissed on success, failure,
     * cancel or onStop.
     */
    private CustomDialog dialog;

    /**
     * Timeout for the connecting popup. A java.util.Timer or TimerTask cannot be scheduled again
     * after cancel, which is why stopWebRtcConectTimer nulls both and the start method recreates
     * them.
     */
    private Timer webRtcConectTimer = null;
    private TimerTask webRtcConectTimerTask = null;
    /**
     * Keeps the same task from being scheduled twice, which Timer would reject with an exception.
     */
    private boolean isWebRtcConectTimerScheduled = false;

    /**
     * Formats download percentages with no fraction digits so the string can be parsed as an int
     * in downloadProgress.
     */
    private NumberFormat numberFormat;



    /**
     * Set when an image is opened in the viewer so onResume redraws the list once on return.
     */
    private boolean hasClickedRuntimeGallery = false;

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Shared player obtained in onActivityCreate; it plays voice messages and reports progress and
     * stop per adapter position.
     */
    private PlayManager mPlayManager;


    /**
     * Starts or stops playback of one voice message. With isPlayPlus true it stops whatever the
     * player is playing, then plays this recording and mirrors progress and stop into the visible
     * row at the adapter position; with false it stops playback only when mIsPlaying is set.
     */
    private void playAudio(final boolean isPlayPlus, final MediaTopic microphone, final int position) {
        if (isPlayPlus) {

            // Only one recording plays at a time, so another one is stopped first.
            if (mPlayManager.isPlaying()) {
                mPlayManager.stopByAnother();
            }
            mIsPlaying = true;
            // The three callbacks redraw the list on finish, update the row's seek bar and length
            // text on progress, and uncheck the row's play toggle on stop.
            mPlayManager.playRecording(microphone, true, new PlayManager.PlayFinishCallBack() {
                @Override
                public void finishCallBack() {
                    adapter.notifyDataSetChanged();
                }
            }, new PlayManager.PlayProgressCallBack() {
                @Override
                public void progressCallBack(int position, int progress, int duration) {
                    // Adapter position to ListView child index is header count plus position minus
                    // the first visible position: with one header, position 10 and first visible 8
                    // the child is 3. A row scrolled off screen has no child, so null is returned
                    // and skipped.
                    int firstPosition = listView.getFirstVisiblePosition();
                    if (listView.getHeaderViewsCount() +position- firstPosition >= 0) {
                        View itemRoot = listView.getChildAt(listView.getHeaderViewsCount() +position- firstPosition);
                        if(itemRoot == null){
                            return;
                        }

                        // Voice rows use one of two holder types; whichever tag the row carries is
                        // updated.
                        if (itemRoot.getTag() instanceof ChatAdapter.ViewHolder5) {
                            final ChatAdapter.ViewHolder5 viewHolder5 = (ChatAdapter.ViewHolder5) itemRoot.getTag();
                            viewHolder5.mSbAudio.setProgress(progress);
                            // Posting to the view runs the text change on the UI thread whatever
                            // thread reports progress.
                            viewHolder5.chatVoiceLength.post(new Runnable() {
                                @Override
                                public void run() {
                                    Integer len = progress;
                                    viewHolder5.chatVoiceLength.setText(TimeUtil.getNewVoiceLengthDateMill(SearchTopicResutlActivity.this,len));
                                }
                            });
                        }
                        if (itemRoot.getTag() instanceof ChatAdapter.ViewHolder9) {
                            final ChatAdapter.ViewHolder9 viewHolder9 = (ChatAdapter.ViewHolder9) itemRoot.getTag();
                            viewHolder9.mSbAudio.setProgress(progress);
                            viewHolder9.chatVoiceLength.post(new Runnable() {
                                @Override
                                public void run() {
                                    Integer len = progress;
                                    viewHolder9.chatVoiceLength.setText(TimeUtil.getNewVoiceLengthDateMill(SearchTopicResutlActivity.this,len));
                                }
                            });
                        }
                    }
                }
            }, new PlayManager.PlayStopCallBack() {
                @Override
                public void playStopCallBack(int position) {
                    // Same position-to-child mapping as the progress callback.
                    int firstPosition = listView.getFirstVisiblePosition();
                    if (listView.getHeaderViewsCount() +position- firstPosition >= 0) {
                        View itemRoot = listView.getChildAt(listView.getHeaderViewsCount() +position- firstPosition);
                        if(itemRoot == null){
                            return;
                        }
                        if (itemRoot.getTag() instanceof ChatAdapter.ViewHolder5) {
                            final ChatAdapter.ViewHolder5 viewHolder5 = (ChatAdapter.ViewHolder5) itemRoot.getTag();
                            viewHolder5.chatVoiceIv.setChecked(false);
                        }
                        if (itemRoot.getTag() instanceof ChatAdapter.ViewHolder9) {
                            final ChatAdapter.ViewHolder9 viewHolder9 = (ChatAdapter.ViewHolder9) itemRoot.getTag();
                            viewHolder9.chatVoiceIv.setChecked(false);
                        }
                        // Marks that nothing is playing, so a later stop request returns early.
                        mIsPlaying = false;
                    }
                }
            }, position);
        } else {
            // Nothing to stop when no playback is marked as running.
            if (!mIsPlaying) {
                return;
            }
            mPlayManager.stopPlayback();
        }

    }


    /**
     * Reads the session id, title, deleted flag, hit sequence, hit topic id and search key from
     * the intent and resolves the session, then builds the action bar, receiver, header, footer
     * and list before initData, because initData's results are merged into the adapter that
     * initListView creates.
     */
    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.searchtopic_result_list);
        // The player needs this activity set through initA before any voice message is played.
        mPlayManager = PlayManager.getInstance();
        mPlayManager.initA(this);
        curSessionId = getIntent().getStringExtra("sessionId");
        teTitle = getIntent().getStringExtra("sessionTitle");
        isDeleted = getIntent().getBooleanExtra("sessionIsDeleted", false);
        // A missing searchResultSeq gives -1, which initData turns into offset -1 + 25 = 24 with
        // the default limit.
        searchResulSeq = getIntent().getLongExtra("searchResultSeq", -1L);
        searchResulTopicId = getIntent().getStringExtra("searchResulTopicId");

        LogEx.d(TAG,"onActivityCreate searchResulTopicId= "+searchResulTopicId+" searchResulSeq= "+searchResulSeq);

        searchKey = getIntent().getStringExtra("searchKey");
        // When the runtime does not hold the session, a placeholder freechat entity is built from
        // the intent's id and title, with permissions that forbid adding members and whispering
        // but allow viewing profiles.
        if (getRuntime().getAllTopicEntity().containsKey(curSessionId)) {
            //更新Session
            curSession = getRuntime().getAllTopicEntity().get(curSessionId);
        } else {
            curSession = new TopicEntity();
            curSession.setId(curSessionId);
            curSession.setTitle(teTitle);
            curSession.setType("freechat");
            TopicEntity.Permission permission = new TopicEntity.Permission();
            //无人可以添加成员
            permission.setAddParticipants(0);

            permission.setChatInChat(0);
            permission.setParticipantProfile(1);
            curSession.setPerm(permission);
        }
        // Only reachable when the runtime map holds the id with a null value; the screen then
        // closes.
        if (curSession == null) {
            LogEx.e("BaseNewActivity", "curSession is null in onActivityCreate!");
            finish();
            return;
        }
        loginer = getRuntime().getCurrentUser();
        sdcardPath = Utils.getSDAbsPath();
        // Percentages shown in the download dialog are whole numbers.
        numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(0);
        // The display title is recomputed from the session and the logged-in user before the
        // action bar reads it.
        curSession.setTitle(DataUtil.getTeTileLogical(curSession,loginer));
        // Single chats change menu building and call routing later on.
        if("singlechat".equals(curSession.getType())){
            isSingleChat = true;
        }
        initActionBar();
        registerBroadcastReceiver();
        initHeaderView();
        initFooterView();
        initListView();
        initData();
        // Registered under the session id; downloadProgress is then filtered again by URL.
        DownLoadUIManager.getInstace().registerDownLoadUICallBack(curSessionId, this);
    }


    private void initActionBar() {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            // The up arrow uses the app's back drawable and the app icon is hidden.
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            AppBarNewUtil.setHomeAsUpIndicatorLogic(supportActionBar, R.drawable.actionbar_back);
            supportActionBar.setDisplayShowHomeEnabled(false); // 去掉左上概标
            supportActionBar.setTitle(curSession.getTitle());
        }
    }

    private ActionReciver receiver;

    /**
     * Listens on the local search-result broadcast action; types 80 and 81 close the WebRTC
     * connecting popup. Unregistered in onActivityDestroy.
     */
    private void registerBroadcastReceiver() {
        // 实例化过滤器
        IntentFilter intentFilter = new IntentFilter(AppBuffer.SEARCHTOPICRESULT_RECEIVER_ACTION);
        // 实例化Broadcast
        receiver = new ActionReciver();
        // 使用LocalBroadcastManager来注册广播
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The info item, which opens SessionActivity, is offered only for sessions that are not
        // deleted and that the runtime holds.
        if (!isDeleted) {
            if (com.lornevo.runtime.Runtime.getInstance().getAllTopicEntity().containsKey(curSessionId)) {
                getMenuInflater().inflate(R.menu.searchtopic_result_actionbar_info, menu);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionbar_searchtopicresult_info) {
            // Opens the full session screen for the same id.
            Intent intent = new Intent(SearchTopicResutlActivity.this, SessionActivity.class);
            intent.putExtra("sessionId", curSessionId);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initHeaderView() {
        // Inflated without a parent; initListView adds it as a non-selectable header.
        headView = LayoutInflater.from(this).inflate(R.layout.chat_list_header, null);
    }

    private void initFooterView() {
        // Footer with a text and a spinner; the two show* methods below switch between its states.
        footerView = LayoutInflater.from(this).inflate(R.layout.loading_footer, null);
        footerView.setBackgroundResource(R.drawable.transparent);
        loadmoreTv = (TextView) footerView.findViewById(R.id.loading_tv);
        progressBar = (ProgressBar) footerView.findViewById(R.id.loading_probar);
    }

    /**
     * Shows the footer's more text without the spinner; left unchanged while dataList is empty.
     */
    private void showFooterMoreState() {
        LogEx.d(TAG, "showFooterMoreState()");
        if (dataList != null && dataList.size() > 0) {
            footerView.setVisibility(View.VISIBLE);
            loadmoreTv.setText(getString(R.string.more));
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Shown when a newer page request starts.
     */
    private void showFooterLoadingState() {
        LogEx.d(TAG, "showFooterLoadingState()");
        footerView.setVisibility(View.VISIBLE);
        loadmoreTv.setText(getString(R.string.load_earlier_loading));
        progressBar.setVisibility(View.VISIBLE);
    }

    // 控制当前正在播放的audio
    private boolean mIsPlaying = true;



    /**
     * Downloads the voice file to the audio folder as resourceId.mp3 on an IO thread and plays it
     * on the main thread. A 404 MException shows the not-exist toast, other MException codes show
     * nothing, and any other error shows a generic toast; in each error case the topic's playing
     * flag is cleared and the list redrawn.
     */
    private void startPlayingAudio(final boolean isPlayPlus, final MediaTopic microphone, final int position) {
        Disposable disposable = DownloadMedia.downloadFile(SearchTopicResutlActivity.this,microphone, DataUtil.formatAcuDownloadUrl(DataUtil.getDownloadUrl(microphone.getTopicEntityId(), microphone.getId(), microphone.getResourceId()), microphone.getLength()), DataUtil.getAudioPath(sdcardPath) + microphone.getResourceId() + ".mp3", "normalfile", microphone.getContentType(),curSession)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(downloadFileInfo -> {
                    playAudio(isPlayPlus, microphone, position);
                }, throwable -> {
                    if (throwable instanceof MException) {
                        int code = ((MException) throwable).getCode();
                        if (code == 404) {
                            Toast.makeText(SearchTopicResutlActivity.this, R.string.res_not_exist, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(SearchTopicResutlActivity.this, "Play Audio Error", Toast.LENGTH_SHORT).show();
                    }
                    microphone.setPlaying(false);
                    adapter.notifyDataSetChanged();
                });
        // Kept so onActivityDestroy can dispose of a download still in flight.
        mCompositeDisposable.add(disposable);
    }
    private void initListView() {
        rootView = findViewById(R.id.root_layout);
        listView = (ListView) findViewById(R.id.topic_listView);
        headView.setVisibility(View.GONE);
        // isSelectable false keeps the header from being clicked; it starts hidden and shows only
        // while an older page loads.
        listView.addHeaderView(headView, null, false);
        footerView.setVisibility(View.GONE);
        // Footer starts hidden and appears once paging state is known.
        listView.addFooterView(footerView);
        editMoreLayout = (LinearLayout) findViewById(R.id.chat_edit_more_layout);
        // Bottom forward bar, visible only in multi-select state.
        editMoreLayout.setVisibility(View.GONE);
        editForwadIv = (ImageView) findViewById(R.id.chat_forward_iv);
        editForwadIv.setOnClickListener(this);

        // The adapter receives the handler so its events reach handleMessage.
        adapter = new ChatAdapter(SearchTopicResutlActivity.this, curSessionId, isSingleChat, loginer, null, handler, curSession.getType());
        adapter.setMessageDataList(dataList);
        // The list object is passed by reference; getHightlightKeys fills it later and then
        // triggers a redraw.
        adapter.setHighlightKeys(hightlisthKeyList);
        // The matched message's sequence is highlighted by the adapter.
        adapter.setHightListhSeq(searchResulSeq);
        // Go-to-top of a quoted message. When the quoted message is loaded it is highlighted, the
        // list scrolls to it after 500 ms and the highlight clears 500 ms later; otherwise an
        // older page is requested that reaches back to it.
        adapter.setOnClickGoToTopListener(lightTop -> {
            final String topicId = lightTop.getMsgId();
            // With nothing loaded there is no first message to measure from.
            if( dataList.isEmpty()){
                return;
            }
            if(dataList.containsKey(topicId)){
                final int position = dataList.indexOf(topicId);
                adapter.setSelectItem(position);
                adapter.notifyDataSetChanged();
                listView.postDelayed(() -> {
                    listView.setSelection(position);
                    // 500ms后取消选中高亮
                    listView.postDelayed(new Runnable() {
                        public void run() {
                            adapter.setSelectItem(-1);
                            adapter.notifyDataSetChanged();

                        }
                    }, 500);
                }, 500);
            } else {
                Topic firstTopic = dataList.get(0);
                long seq = lightTop.getSeq();
                long currentSequence = firstTopic.getSequence();
                // Count from the quoted message's sequence up to the first loaded one inclusive:
                // first 120 and quoted 100 give 120 - 100 + 1 = 21. The quoted topic id is the
                // split id, so LOAD_NETDATA_SUCCESS scrolls to it after the merge.
                long diff = currentSequence-seq+1;

                getTopicsByOffsetAndLimit(LOADTYPE_OLDER, firstTopic.getSequence(), (int)diff, false, topicId);
            }
        });
        adapter.setOnAudioPlayingListener((b, m, p) -> startPlayingAudio(b, m, p));
        // Tap on a quoted reply. A recalled original does nothing; otherwise the quoted content
        // type decides whether maps, a browser, the video player, a file, the image browser or the
        // full text screen is opened.
        adapter.setOnClickItemListener(msg -> {
            RepliedMsg repliedMsg = msg.getRepliedMsg();
            if (repliedMsg.isRecall()) {
                return;
            }
            if (repliedMsg instanceof LocationReplyMsg) {
                LocationReplyMsg.LocationReplyContent locationReply = ((LocationReplyMsg)repliedMsg).getContent();
                Utils.call4SysLocation(this, locationReply.getLatitude(), locationReply.getLongitude(), locationReply.getName());
            } else if (repliedMsg instanceof LinkReplyMsg) {
                Utils.callForBrowser(this, ((LinkReplyMsg)repliedMsg).getContent().getUrl());
            } else if (repliedMsg instanceof VideoReplyMsg) {
                VideoReplyContent videoReply = ((VideoReplyMsg)repliedMsg).getContent();
                // A topic is assembled from the reply's fields because the player is driven by a
                // topic id rather than a reply object.
                ThumbnailMediaTopic requestVideo = new ThumbnailMediaTopic();
                requestVideo.setId(repliedMsg.getId());
                requestVideo.setLength(videoReply.getLength());
                requestVideo.setContentType("video");
                requestVideo.setTopicEntityId(repliedMsg.getTeid());
                requestVideo.setDuration(videoReply.getDuration());
                requestVideo.setResourceId(videoReply.getRid());
                requestVideo.settResourceId(videoReply.getTrid());
                requestVideo.setBig(videoReply.getBig());
                // Stored in the runtime's gallery video map under the same id that is passed as
                // clickedTopicId.
                com.lornevo.runtime.Runtime.getInstance().getMediaGalleryVideoTopics().put(repliedMsg.getId(), requestVideo);
                Intent intent = new Intent(this, FragmentVideoPlayer.class);
                intent.putExtra("isNeedShowGalleryIcon", true);
                intent.putExtra("clickedTopicId", repliedMsg.getId());
                startActivity(intent);
            } else if (repliedMsg instanceof FileReplyMsg) {
                FileReplyMsg.FileReplyContent fileContent = ((FileReplyMsg)repliedMsg).getContent();
                String fileName = Utils.getFileNameByParame(fileContent.getName(), fileContent.getResourceId());
                String localFilePath = DataUtil.getFilePath(sdcardPath) + fileName;
                String sourceFilePaht = fileContent.getLocalPath();
                LogEx.d("BaseNewActivity", "Clicked file type localFilePath isExist= " + Utils.isFileIsExist(localFilePath) + " sourceFilePaht isExist == " + Utils.isFileIsExist((sourceFilePaht)));
                // File lookup order: the downloads folder copy, then the sender's original local
                // path, and only then a download, which opens the file through
                // LOADRESOURCE_SUCCESS.
                if (Utils.isFileIsExist(localFilePath)) {
                    Utils.openFileMsg(this, localFilePath, fileContent.getResourceId());
                } else {
                    if (Utils.isFileIsExist((sourceFilePaht))) {
                        Utils.openFileMsg(this, sourceFilePaht, fileContent.getResourceId());
                    } else {
                        String downloadUrl = DataUtil.formatAcuDownloadUrl(DataUtil.getDownloadUrl(repliedMsg.getTeid(), repliedMsg.getId(), fileContent.getResourceId()), fileContent.getLength());
                        MediaTopic mediaTopic = new MediaTopic();
                        mediaTopic.setResourceId(fileContent.getResourceId());
                        // Only the resource id is set on this temporary topic; its content type
                        // stays unset, so the success branch opens it with the system opener
                        // rather than openFileMsg.
                        downloadFile(mediaTopic, downloadUrl, localFilePath, "normalfile", "file");
                    }
                }
            } else if (repliedMsg instanceof ImageRepliedMsg) {
                ThumbnailMediaTopic bigPic = new ThumbnailMediaTopic();
                bigPic.setContentType("image");
                ImageRepliedMsg.ImageReplyContent imageReply = ((ImageRepliedMsg)repliedMsg).getContent();
                bigPic.setResourceId(imageReply.getRid());
                bigPic.setSequence(repliedMsg.getSeq());
                bigPic.setCaption(imageReply.getCaption());
                bigPic.setTopicEntityId(repliedMsg.getTeid());
                bigPic.setId(repliedMsg.getId());
                bigPic.setBig(imageReply.getBig());
                bigPic.setSmall(imageReply.getSmall());
                // The image browser opens only for a positive sequence; the session's current
                // sequence, or 0 when null, is passed along.
                if (bigPic.getSequence() != null && bigPic.getSequence() > 0) {
                    Utils.call4ImageBrower(this, bigPic,false, curSession.getCurrentSequence() != null ? curSession.getCurrentSequence() : 0l,true);
                }
            } else if (repliedMsg instanceof TextReplyMsg) {
                // The click time is recorded in AppBuffer before the full text screen opens.
                AppBuffer.textContentClickedTime = System.currentTimeMillis();
                Intent intent = new Intent(this, FullTextActivity.class);
                intent.putExtra("content", ((TextReplyMsg)repliedMsg).getContent());
                startActivity(intent);
            }
        });
        // Dragging a voice row's seek bar seeks the player; releasing it stops the player's
        // progress timer.
        adapter.setOnSeekToChangeListener(new ChatAdapter.OnSeekToChangeListener() {
            @Override
            public void onSeekChange(int offset) {
                mPlayManager.seekTo(offset);
            }

            @Override
            public void onStopGetProgress() {
                mPlayManager.stopTimer();
            }
        });
        // Returning false leaves avatar long presses unhandled here.
        adapter.setOnUserIconLongClickListener(msg -> false);

        adapter.setOnMessageClickListener(new ChatAdapter.OnMessageListener() {
            @Override
            public void onMessageClick(Topic topic, int position, View view) {
                // In edit state a tap toggles the message in the runtime's forward map, keyed by
                // topic id, then redraws; call messages cannot be selected.
                if (curItemState == STATE_EDITITME) {
                    if (topic instanceof VoipTopic) {
                        return;
                    }
                    if (com.lornevo.runtime.Runtime.getInstance().getForwarMap().containsKey(topic.getId())) {
                        com.lornevo.runtime.Runtime.getInstance().getForwarMap().remove(topic.getId());
                    } else {
                        com.lornevo.runtime.Runtime.getInstance().getForwarMap().put(topic.getId(), topic);
                    }
                    handler.sendEmptyMessage(REFRES_UI);
                } else {
                    // System messages ignore taps in normal state.
                    if (topic.getContentType().equals("system")) {
                        return;
                    }
                    // The row's view type picks the voice file path: type 4 prefers the topic's
                    // own local path and falls back to the audio folder's resourceId.mp3, while
                    // type 8 always uses the audio folder.
                    int itemViewType = adapter.getItemViewType(position);
                    if (topic instanceof VoipTopic) {
                        callVoipFromTopicLogical(topic);
                    } else if ("audio".equals(topic.getContentType())) {
                        String filePath = null;
                        MediaTopic microphone = (MediaTopic) topic;
                        if (itemViewType == 4) {
                            filePath = microphone.getLocalPath();
                            if (filePath == null || "".equals(filePath)) {
                                filePath = DataUtil.getAudioPath(sdcardPath) + microphone.getResourceId() + ".mp3";
                            }

                        } else if (itemViewType == 8) {
                            filePath = DataUtil.getAudioPath(sdcardPath) + microphone.getResourceId() + ".mp3";
                        }

                        // An existing file opens in the system player unless the floating call
                        // view is showing; a missing one is downloaded into the same path.
                        if (Utils.isFileIsExist(filePath)) {
                            if (DataUtil.checkFloatViewLogical(SearchTopicResutlActivity.this)) {
                                return;
                            }
                            Utils.call4SysOpenFile(SearchTopicResutlActivity.this, filePath);
                        } else {

                            String actualUrl = DataUtil.formatAcuDownloadUrl(DataUtil.getDownloadUrl(topic.getTopicEntityId(), topic.getId(), microphone.getResourceId()), microphone.getLength());
                            downloadFile(microphone, actualUrl, filePath, "normalfile", topic.getContentType());
                        }
                    } else if ("image".equals(topic.getContentType()) || "sticker".equals(topic.getContentType())) {
                    } else if ("contact".equals(topic.getContentType())) {
                        ((ContactTopic) topic).getSimpleContact();
                    } else if ("location".equals(topic.getContentType())) {
                        LocationTopic locationTopic = (LocationTopic) topic;
                        // Opens the location in a maps app through Utils.
                        Utils.call4SysLocation(SearchTopicResutlActivity.this, locationTopic.getLatitude(), locationTopic.getLongitude(), locationTopic.getName());
                    } else if ("link".equals(topic.getContentType())) {
                        LinkTopic linkTopic = (LinkTopic) topic;
                        Utils.callForBrowser(SearchTopicResutlActivity.this, linkTopic.getUrl());
                    } else if ("video".equals(topic.getContentType())) {
                        // Messages that still carry a local id are not opened.
                        if(topic.isLocalID()){
                            return;
                        }
                        // Stored in the runtime's gallery video map under the id handed to the
                        // player.
                        com.lornevo.runtime.Runtime.getInstance().getMediaGalleryVideoTopics().put(topic.getId(), topic);
                        Intent intent = new Intent(SearchTopicResutlActivity.this, FragmentVideoPlayer.class);
                        intent.putExtra("isNeedShowGalleryIcon", true);
                        intent.putExtra("clickedTopicId", topic.getId());
                        startActivity(intent);
                    } else if ("file".equals(topic.getContentType())) {
                        // Same lookup order as quoted files: downloads folder, sender's local
                        // path, then download.
                        MediaTopic file = ((MediaTopic) topic);
                        String fileName = Utils.getFileNameByParame(file.getName(), file.getResourceId());
                        String localFilePath = DataUtil.getFilePath(sdcardPath) + fileName;
                        String sourceFilePaht = file.getLocalPath();
                        if (Utils.isFileIsExist(localFilePath)) {
                            Utils.openFileMsg(SearchTopicResutlActivity.this, localFilePath, file.getResourceId());
                        } else {
                            if (Utils.isFileIsExist((sourceFilePaht))) {
                                Utils.openFileMsg(SearchTopicResutlActivity.this, sourceFilePaht, file.getResourceId());
                            } else {
                                String downloadUrl = DataUtil.formatAcuDownloadUrl(DataUtil.getDownloadUrl(topic.getTopicEntityId(), topic.getId(), file.getResourceId()), file.getLength());
                                downloadFile(file, downloadUrl, localFilePath, "normalfile", topic.getContentType());
                            }
                        }
                    }
                }


            }

            @Override
            public boolean onMessageLongClick(Topic topic, int position) {
            // Message long presses are handled by the ListView's item long-click listener below.
            return false;
            }
        });
        listView.setAdapter(adapter);

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long id) {
                // i counts header rows, so the message index is i minus the header count; with one
                // header, i = 5 reads dataList index 4. Rows outside header count .. header count
                // + size - 1, such as the footer, return false.
                int headerViewCount = listView.getHeaderViewsCount();
                if (view != headView) {
                    if(i >= headerViewCount){
                        int dataSize = dataList.size();
                        if(i<dataSize+headerViewCount) {
                            // In edit state the press is consumed without a menu.
                            if(curItemState == STATE_EDITITME) {
                                return true;
                            }else {
                                 tempList.clear();
                                 Topic msg = dataList.get(i - headerViewCount);
                                // Unsent messages, which have no positive sequence, and system
                                // messages get no menu.
                                if (msg.getSequence() == null || msg.getSequence() <= 0) {
                                    return false;
                                }

                                 if (msg.getContentType().equals("system")) {
                                    return false;
                                 }
                                 longClickMsgId = msg.getId();
                                String userId = msg.getUserId();
                                TopicEntity.Permission perm = curSession.getPerm();
                                // Whisper is offered only for another user's message in a group
                                // session whose permission allows chat-in-chat.
                                if (userId != null && !userId.equals(getRuntime().getCurrentUser().getId())) {
                                    if(!isSingleChat) {
                                        if (perm.getChatInChat() == 1) {//是否允许私信
                                            tempList.add(R.string.session_whisper);
                                        }
                                    }
                                }

                                // Forward is offered for sent messages except calls and live
                                // location shares; choosing it enters multi-select.
                                if (!msg.isLocalID()&&!(msg instanceof VoipTopic) && !("sharelocation").equals(msg.getContentType())) {
                                    //转发
                                    tempList.add(R.string.session_message_forwarding);
                                }
                                // Copy is offered only for text, which lets onMenuItemMultiCopy
                                // cast to TextTopic.
                                if ("text".equals(msg.getContentType())) {
                                    tempList.add(R.string.session_message_copy);
                                }
                                // 如果是视频类型并且没有下载
                                if ("video".equals(msg.getContentType())) {
                                    ThumbnailMediaTopic msg1 = (ThumbnailMediaTopic) msg;
                                    // Download appears only while the video file
                                    // videoDir/resourceId.mp4 is missing.
                                    String absStorePath = DataUtil.getVedioPath(sdcardPath) + msg1.getResourceId() + ".mp4";
                                    boolean fileIsExist =  Utils.isFileIsExist(absStorePath);
                                    if (!fileIsExist) {
                                        tempList.add(R.string.session_message_download);
                                    }
                                }

                                if (com.lornevo.runtime.Runtime.getInstance().getSendingTopic().containsKey(msg.getId())) {
                                    perm.getDelete();
                                }

                                 // Location appears when the session reports locations and the
                                 // message has coordinates that differ from the server's default
                                 // latitude and longitude.
                                 if (perm != null && perm.getReportLocation() == 1) {
                                     if (msg.getLa() != null && msg.getLo() != null
                                             && msg.getLa().doubleValue() != AcuServerConstant.DEFAULT_LA.doubleValue()
                                             && msg.getLo().doubleValue() != AcuServerConstant.DEFAULT_LO.doubleValue()) {
                                         tempList.add(R.string.session_message_location);
                                     }
                                 }

                                // An empty menu returns false so the long press is not consumed.
                                if (tempList.size() == 0) {
                                    return false;
                                }

                                // The menu takes an Integer array of string ids.
                                Integer[] integers = new Integer[tempList.size()];
                                Integer[] srcTopics = tempList.toArray(integers);

                                // The picks come back through this class's onMenuItem callbacks.
                                new IContextMenu(SearchTopicResutlActivity.this, SearchTopicResutlActivity.this, 0)
                                        .showContextMenu(0, srcTopics, null).show();
                                return true;
                            }

                        } else {
                            return false;
                        }
                    } else {
                       return false;
                    }
                } else {
                    return false;
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 0 is SCROLL_STATE_IDLE, so paging is checked only when scrolling stops.
                if (scrollState == 0) {
                    int beforeShow = listView.getFirstVisiblePosition();// 获取第一个出现的item的下标
                    // Top reached while the header still exists, meaning sequence 1 has not been
                    // loaded yet.
                    if (beforeShow == 0 && listView.getHeaderViewsCount() > 0) { //到顶端了，需要加载更老的数据

                        // The guard flags stop a second request while one is pending and after a
                        // short page marked the start.
                        if (!allOlderDone && !isLoadingOlder) {
                            isLoadingOlder = true;
                            headView.setVisibility(View.VISIBLE);
                            Topic firstTopic = dataList.get(0);
                            if(firstTopic !=null) {
                                if (firstTopic.getSequence() != null) {
                                    // Older page: the offset is the first message's sequence and
                                    // its id is the split id, so the handler keeps that message in
                                    // place after rows are added above it.
                                    getTopicsByOffsetAndLimit(LOADTYPE_OLDER, firstTopic.getSequence(), limit, isDeleted, firstTopic.getId());
                                }

                            }
                        }
                    } else if (view.getLastVisiblePosition() == view.getCount() - 1) { //到最后面了
                        LogEx.d(TAG, "ListView Scroll on buttom !! allNewerDone==" + allNewerDone + "  isLoadingNewer==" + isLoadingNewer);
                        // Bottom reached: request newer messages unless the end is known or a
                        // request is pending.
                        if (!allNewerDone && !isLoadingNewer) {
                            isLoadingNewer = true;
                            showFooterLoadingState();
                            Topic lastTopic = dataList.get(dataList.size() - 1);
                            int isNeedLimit = limit;

                            // Newer page: the offset is the last message's sequence plus limit,
                            // e.g. 300 + 50 = 350 for a 50-message page.
                            getTopicsByOffsetAndLimit(LOADTYPE_NEWER, lastTopic.getSequence() + limit, limit, isDeleted, lastTopic.getId());
                        } else {
                            LogEx.d(TAG, "ListView Scroll on buttom and will remove footerView if listView.getFooterViewsCount() is == " + (listView.getFooterViewsCount() > 0));
                            // With no newer messages left, the footer is removed once the bottom
                            // is reached.
                            if (listView.getFooterViewsCount() > 0) {
                                listView.removeFooterView(footerView);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }



    /**
     * Created as a field on the main thread, so handleMessage runs on the main looper; every
     * command listener and the download callback reach the UI only through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case LOAD_NETDATA_SUCCESS:
                    ProgressDialogUtil.dismiss(SearchTopicResutlActivity.this);
                    // Both flags are cleared whichever direction finished.
                    isLoadingOlder = false;
                    isLoadingNewer = false;
                    SortedMap<String,Topic> newTopics = (SortedMap<String,Topic>) msg.obj;
                    LogEx.d(TAG, "LOAD_NETDATA_SUCCESS before put New topic dataList= "+dataList.getClass());
                    // Pages from every direction are merged into the same map that the adapter
                    // reads.
                    dataList.putAll(newTopics);
                    LogEx.d(TAG, "LOAD_NETDATA_SUCCESS after put New topic dataList= "+dataList.getClass());

                    adapter.notifyDataSetChanged();

                    // Sequence of the first loaded message, 0 if unknown. At 1 the conversation's
                    // start is loaded and the header is removed, so top scrolling stops requesting
                    // older pages.
                    Topic firstTopic = dataList.get(0);
                    long startSeq = 0l;
                    if (firstTopic != null && firstTopic.getSequence() != null) {
                        startSeq = firstTopic.getSequence();
                    }
                    headView.setVisibility(View.GONE);
                    if (startSeq == 1) {//到这个会话session消息的最开始了
                        listView.removeHeaderView(headView);
                    }

                    // A short middle or newer page removes the footer; otherwise it shows the more
                    // text.
                    if (allMiddleDone) {
                        listView.removeFooterView(footerView);
                    }

                    if (allNewerDone) {//已经到达数据末尾的地方
                        listView.removeFooterView(footerView);
                    } else {
                        showFooterMoreState();
                    }
                    // After merging, the split message is scrolled to: its index as is for a
                    // middle load, plus the header count for an older load, so rows added above do
                    // not push it out of view. Newer loads keep the current scroll.
                    int loadType = msg.getData().getInt("loadType");
                    String splitTopicId = msg.getData().getString("splitTopicId");
                    if(splitTopicId !=null && dataList.containsKey(splitTopicId)){
                        int targetPostion = dataList.indexOf(splitTopicId);
                        LogEx.d(TAG, "headViewCount= "+listView.getHeaderViewsCount()+" dataSize= "+dataList.size()+" targetPostion= "+targetPostion);
                        if(loadType==LOADTYPE_MIDDLE){
                            skip2PointPostion(targetPostion);
                        } else if(loadType==LOADTYPE_OLDER) {
                            skip2PointPostion(targetPostion+listView.getHeaderViewsCount());
                        }

                    }
                    break;
                case LOAD_NETDATA_FAILED:
                    // Any failed page load ends the loading dialog and shows the error text.
                    ProgressDialogUtil.dismiss(SearchTopicResutlActivity.this);
                    String errorMsg = (String) msg.obj;
                    Toast.makeText(SearchTopicResutlActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                    break;
                case LOADRESOURCE_SUCCESS:
                    // Acts only while the download dialog is still open, so a cancelled or stopped
                    // download opens nothing, and only for the latest download URL.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        Bundle bundle = msg.getData();
                        String storePath = bundle.getString("storePath");
                        String curUrl = bundle.getString("curUrl");
                        String msgType = bundle.getString("msgType");
                        // The topic travels as Serializable and tells file messages apart from
                        // other types.
                        MediaTopic dtopic = (MediaTopic) bundle.getSerializable("dtopic");
                        if (storePath != null) {
                            if (curUrl.equals(curDownloadUrl)) {
                                if ("image".equals(msgType)) {
                                    //从sdcard上找到它，并打开它；
                                    DataUtil.call4MyImageViewer(SearchTopicResutlActivity.this, storePath);
                                } else if ("video".equals(msgType)) {
                                    // Videos are opened here only when stored as .acl files.
                                    if (storePath.endsWith(".acl")) {
                                        Utils.call4SysOpenVideo(SearchTopicResutlActivity.this, storePath);
                                    }
                                } else {
                                    // Files go through openFileMsg with their resource id; other
                                    // types use the system opener.
                                    if (dtopic != null && "file".equals(dtopic.getContentType())) {
                                        Utils.openFileMsg(SearchTopicResutlActivity.this, storePath, dtopic.getResourceId());
                                    } else {
                                        Utils.call4SysOpenFile(SearchTopicResutlActivity.this, storePath);
                                    }

                                }
                            }
                        }
                    }
                    // Redrawn in every case so rows reflect newly downloaded files.
                    adapter.notifyDataSetChanged();
                    break;
                case LOADFILE_FAILED:
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    String errorMsg2 = (String) msg.obj;
                    Toast.makeText(SearchTopicResutlActivity.this, errorMsg2, Toast.LENGTH_LONG).show();
                    break;
                // Result of createSingleSession: opens the private session it returned.
                case GOTO_TARGET_WHISPER:
                    ProgressDialogUtil.dismiss(SearchTopicResutlActivity.this);
                    TopicEntity topicEntity = (TopicEntity) msg.obj;
                    Intent intent = new Intent(SearchTopicResutlActivity.this, SessionActivity.class);
                    intent.putExtra("sessionId", topicEntity.getId());
                    startActivity(intent);
                    break;
                case CREATE_SINGLESESSION_FAILED:
                    ProgressDialogUtil.dismiss(SearchTopicResutlActivity.this);
                    String errorMsg3 = (String) msg.obj;
                    Toast.makeText(SearchTopicResutlActivity.this, errorMsg3, Toast.LENGTH_LONG).show();
                    break;
                case CALLVIDEO_FROMSERVER_SUCCESS:

                    LogEx.d("BaseNewActivity", "CALLVIDEO_FROMSERVER_SUCCESS");
                    ProgressDialogUtil.dismiss(SearchTopicResutlActivity.this);

                    // The remote title and icon come from this session before the call service
                    // takes the config.
                    VoipConfig voipConfig = (VoipConfig) msg.obj;
                    if (voipConfig != null) {//设置显示title和头像
                        voipConfig.setRemoteTitle(curSession.getTitle());
                        voipConfig.setRemoteLocalIconPath(DataUtil.getIconStorePathByTe(curSession));
                    }
                    // The call is handed to the running service when the runtime has one.
                    HailStormService ch = (HailStormService) com.lornevo.runtime.Runtime.getInstance().getServiceContext();
                    if (ch != null) {
                        ch.dealWithNewVideoCall(SearchTopicResutlActivity.this, voipConfig);
                    }
                    break;
                case CALLVIDEO_FROMSERVER_FAILED:
                    LogEx.d("BaseNewActivity", "CALLVIDEO_FROMSERVER_FAILED");
                    ProgressDialogUtil.dismiss(SearchTopicResutlActivity.this);
                    String errorMsg43 = (String) msg.obj;
                    Toast.makeText(SearchTopicResutlActivity.this, errorMsg43, Toast.LENGTH_LONG).show();
                    break;

                case STARTWEBRTC_FROMSERVER_SUCCESS:
                    LogEx.d("SearchTopicResutlActivity", "STARTWEBRTC_FROMSERVER_SUCCESS");
                    ProgressDialogUtil.dismiss(SearchTopicResutlActivity.this);
                    // webRTC连接的配置项
                    webRTCConfig = (WebRTCConfig) msg.obj;
                    // Stored globally before the popup so other components and onActivityDestroy
                    // see a WebRTC call being connected.
                    com.lornevo.runtime.Runtime.getInstance().setWebRTCConfig(webRTCConfig);
                    // The server's expireTime becomes the popup timeout delay in Timer
                    // milliseconds.
                    showConnetDialogLogical(webRTCConfig,webRTCConfig.getExpireTime());
                    break;

                case STARTWEBRTC_FROMSERVER_FAILED:
                    LogEx.d("SearchTopicResutlActivity", "CALLVIDEO_FROMSERVER_FAILED");

                    ProgressDialogUtil.dismiss(SearchTopicResutlActivity.this);
                    String errorMsg45 = (String) msg.obj;
                    Toast.makeText(SearchTopicResutlActivity.this, errorMsg45, Toast.LENGTH_LONG).show();


                    break;
                // Timer ran out: the pending config is dropped and the popup, ring and timer are
                // torn down.
                case WEBRTC_CONNECT_DLG_TIMEOUT:
                    LogEx.d(TAG, "handleMessage: WEBRTC_CONNECT_DLG_TIMEOUT");
                    com.lornevo.runtime.Runtime.getInstance().setWebRTCConfig(null);
                    dismissConnetDialog();
                    break;
                // Sent once the ring sample finishes loading.
                case PLAY_CALLING_SOUND:
                    playVoipSound();
                    break;
                // Falls through: a plain redraw serves both cases.
                case REFRES_UI:

                case GET_HIGHTLIGHTKEY_SUCCESS:
                    adapter.notifyDataSetChanged();
                    break;

                // Download progress from downloadProgress; the dialog switches to a percentage bar
                // or, when the total size is unknown, to a byte count.
                case 150: { //下载进度
                    Bundle progressData = msg.getData();
                    int type = progressData.getInt("type");
                    dialog.showSubViewByType(type);
                    if (type == CustomDialog.MODEL_PROGRESS) {
                        int progressNum = progressData.getInt("progressNum");
                        if (dialog != null && dialog.isShowing()) {
                            dialog.updateProgressBar(progressNum);
                        }
                    } else if (type == CustomDialog.MODEL_DLENGTH) {
                        long downloadedSize = progressData.getLong("downloadedSize");
                        if (dialog != null && dialog.isShowing()) {
                            dialog.updateLength(downloadedSize);
                        }
                    }
                    break;
                }
                // Request to view a message sender's profile by topic id.
                case 151: { //查看发送者资料
                    String topicId = (String) msg.obj;
                    if (topicId != null && dataList.containsKey(topicId)) {
                        turn2UserProfileLogical(dataList.get(topicId));
                    }
                    break;
                }
                // Call messages start the call; text messages open their text and image messages
                // their caption in the full text screen; other types open it with null content.
                case 155: { //查看全文或拨打通话
                    Topic textTopic = (Topic) msg.obj;
                    String contentType = textTopic.getContentType();
                    if (textTopic instanceof VoipTopic) {
                        callVoipFromTopicLogical(textTopic);
                        break;
                    }
                    String content = null;
                    if ("text".equals(contentType)) {
                        content = ((TextTopic) textTopic).getText();
                    } else if ("image".equals(contentType)) {
                        content = ((ThumbnailMediaTopic) textTopic).getCaption();
                    }
                    Intent fullTextIntent = new Intent(SearchTopicResutlActivity.this, FullTextActivity.class);
                    fullTextIntent.putExtra("content", content);
                    startActivity(fullTextIntent);
                    break;
                }
                // Image taps open the image browser through dealWithImageViewClick.
                case 165: { //点击图片
                    ThumbnailMediaTopic imageTopic = (ThumbnailMediaTopic) msg.obj;
                    dealWithImageViewClick(imageTopic);
                    break;
                }
                // Opens the profile only when the session allows viewing participants' profiles;
                // the chat-in-chat permission is passed along.
                case 205: { //根据用户ID查看用户资料
                    String userId = (String) msg.obj;
                    if (curSession.getPerm() != null && curSession.getPerm().getParticipantProfile() == 1) {
                        Intent profileIntent = new Intent(SearchTopicResutlActivity.this, UserProfileActivity.class);
                        profileIntent.putExtra("fromTeId", curSession.getId());
                        profileIntent.putExtra("userId", userId);
                        profileIntent.putExtra("chatInChat", curSession.getPerm().getChatInChat() == 1);
                        startActivity(profileIntent);
                    }
                    break;
                }

                default:
                    break;
            }
        }
    };
    /**
     * Highlight words returned for the search key; filled on the handler's thread and shared with
     * the adapter.
     */
    private List<String> hightlisthKeyList =new ArrayList<>();

    /**
     * Loading dialog first, then highlight keys and the first page. The page offset is the hit's
     * sequence plus half a page: hit 200 gives 200 + 50 / 2 = 225 with limit 50, and the hit topic
     * id is the split id so the handler scrolls to it.
     */
    private void initData() {
        showLoadingDialog();
        long offset = searchResulSeq+limit/2;
        getHightlightKeys(searchKey,curSession.getId());
        getTopicsByOffsetAndLimit(LOADTYPE_MIDDLE,offset,limit,isDeleted,searchResulTopicId);
    }

    /**
     * Selects position dataList.size(), which with one header row is the last message.
     */
    private void back2Bottom() {
        listView.setSelection(dataList.size());
    }

    /**
     * Scrolls so the row at position lands where the current top message row is, keeping the view
     * steady after rows are added above.
     */
    private void skip2PointPostion(int position) {
        try {
            View c;
            // With the first visible position 0, child 0 is the header, so child 1 is measured
            // instead.
            if (listView.getFirstVisiblePosition() == 0) {
                c = listView.getChildAt(1);
            } else {
                c = listView.getChildAt(0);
            }

            if (c != null) {
                int y = c.getTop();
                //headView 占的空间通过setSelection被滚动过去，但是c.getTop()没有这个高度，需要给y加上headView高度；
                if(listView.getHeaderViewsCount()>0){
                    y += headView.getHeight();
                    LogEx.d(TAG, "headView height= " + headView.getHeight());
                }
                LogEx.d(TAG, "skip2PointPostion position= " + position +" y="+y);
                // The measured top plus header height becomes the offset from the list's top edge.
                listView.setSelectionFromTop(position, y);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Creates a new dialog for each download; its cancel button only dismisses it, and
     * LOADRESOURCE_SUCCESS then skips opening because the dialog is no longer showing.
     */
    protected void showDownloadDialog(String msg) {
        dialog = null;
        dialog = new CustomDialog(this);
        dialog.setMessage(msg);
        View.OnClickListener cancelButtonOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        dialog.setCancelButtonOnClickListener(cancelButtonOnClickListener);
        dialog.show();
    }

    /**
     * Shown for the first page, WebRTC setup and whisper session creation; the handler's result
     * branches dismiss it.
     */
    protected void showLoadingDialog() {
        ProgressDialogUtil.showLoading(this, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The pattern matches every pending command under /lornevo/, not just this screen's
                // loads. Cancelling the dialog stops other pending work too.
                CommandCenter.getInstance().cancelCommand("/lornevo/.*");
                dialog.dismiss();
            }
        });
    }


    /**
     * webRTC连接界面
     */
    private void showConnetDialogLogical(final WebRTCConfig webRTCConfig, final long expireTime) {
        // Reuses one popup per activity and wires its cancel to drop the global config, tell the
        // server through WebRtcUtil and tear down; then marks the runtime as connecting, loads the
        // ring and arms the timeout.
        LogEx.d(TAG, "showConnetDialogLogical() called with: expireTime = [" + expireTime + "]");
        if (conectPop == null) {
            conectPop = new ConnectPopWindow(this);
        }
        conectPop.setTitle(curSession.getTitle());
        conectPop.setCancelOnClickListener(view -> {
            com.lornevo.runtime.Runtime.getInstance().setWebRTCConfig(null);
            WebRtcUtil.cancelWebRTC2Server(webRTCConfig,0);
            dismissConnetDialog();
        });
        conectPop.showPopWindow(rootView, null);
        // The connecting flag is reset in dismissConnetDialog.
        com.lornevo.runtime.Runtime.getInstance().setWebRtcConnetting(true);
        initVoipPool();
        startWebRtcConectTimer(expireTime);

    }

    private void dismissConnetDialog() {
        // The ring is stopped even when the popup is already gone; the flag and timer are reset
        // only when the popup was showing.
        stopVoipSound();
        if (conectPop != null && conectPop.isShowing()) {
            conectPop.dismiss();
            com.lornevo.runtime.Runtime.getInstance().setWebRtcConnetting(false);
            stopWebRtcConectTimer();
        }
    }


    /**
     * Sample id of the ring inside pool; null until loaded and reset by stopVoipSound.
     */
    private Integer sourceid;
    private SoundPool pool;

    private void initVoipPool() {
        LogEx.d("BaseNewActivity", "initPool: ");
        // A one-stream pool on the system stream; pool and sample are reused until stopVoipSound
        // releases them.
        if (pool == null) {
            pool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
        }
        if (sourceid == null) {
            sourceid = pool.load(this, R.raw.voip_calling, 0);
        }
        //监听音频是否加载完毕
        pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            // Playing before loading completes would not sound, so play is triggered from the load
            // callback through the handler.
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                handler.sendEmptyMessage(PLAY_CALLING_SOUND);
            }
        });


    }

    private void playVoipSound() {
        LogEx.d("BaseNewActivity", "playSound: ");
        // Loop -1 repeats until stopVoipSound; volume 0.1 on both channels at normal rate. A zero
        // sample id is not played.
        if (pool != null && sourceid != null && sourceid != 0) {
            //对音频文件进行循环播放
            pool.play(sourceid, 0.1f, 0.1f, 0, -1, 1.0f);
        }

    }

    private void stopVoipSound() {
        LogEx.d("BaseNewActivity", "stopSound: ");
        if (pool != null && sourceid != null) {
            //停止音频的播放
            pool.stop(sourceid);
            // Release and null both so the next initVoipPool builds a fresh pool and sample.
            pool.release();
            pool = null;
            sourceid = null;
            LogEx.d("BaseNewActivity", "stopSound: called");
        }
    }

    private void startWebRtcConectTimer(Long expireTime) {
        LogEx.d(TAG, "startWebRtcConectTimer() isWebRtcConectTimerScheduled == " + isWebRtcConectTimerScheduled);
        if (webRtcConectTimer == null) {
            webRtcConectTimer = new Timer();
        }
        if (webRtcConectTimerTask == null) {
            webRtcConectTimerTask = new TimerTask() {
                @Override
                public void run() {
                    LogEx.d(TAG, "startWebRtcConectTimer() webRtcConectTimerTask task Do will send WEBRTC_CONNECT_DLG_TIMEOUT");
                    handler.sendEmptyMessage(WEBRTC_CONNECT_DLG_TIMEOUT);
                }
            };
        }

        if (webRtcConectTimer != null && webRtcConectTimerTask != null && !isWebRtcConectTimerScheduled) {
            // expireTime when given, else 60000 ms; showConnetDialogLogical passes a primitive
            // long, so the boxed value there is never null.
            long delay = expireTime != null? expireTime: 1000 * 60;
            webRtcConectTimer.schedule(webRtcConectTimerTask, delay);
            isWebRtcConectTimerScheduled = true;
        }
    }

    private void stopWebRtcConectTimer() {
        LogEx.d(TAG, "stopWebRtcConectTimer()");
        if (webRtcConectTimer != null) {
            // Both are cancelled and nulled because java.util.Timer and TimerTask cannot be
            // rescheduled after cancel.
            webRtcConectTimer.cancel();
            webRtcConectTimer = null;
        }

        if (webRtcConectTimerTask != null) {
            webRtcConectTimerTask.cancel();
            webRtcConectTimerTask = null;
        }
        // Allows the next startWebRtcConectTimer call to schedule again.
        isWebRtcConectTimerScheduled = false;

    }

    /**
     *  获取当前会话中以offset为起点的limit条消息
     *  loadtType 分三种 LOADTYPE_MIDDLE ，LOADTYPE_OLDER，LOADTYPE_NEWER
     * @param loadType 加载数据方向，从中间，从上，从下
     * @param offset  起点序号
     * @param limit  个数
     * @param isDeleted 是否包含已经删除的消息
     * @param splitTopicId 以此条消息分割做分割位置显示，loadmeore或reloadmore保持显示在相同位置
     */
    public void getTopicsByOffsetAndLimit(final int loadType, long offset, final int limit, boolean isDeleted, final String splitTopicId) {

        LogEx.d(TAG, "getTopicsByOffsetAndLimit() loadType=" + loadType + " offset=" + offset + " limit=" + limit + " isDeleted=" + isDeleted + " splitTopicId=" + splitTopicId );
        // Arguments are session id, offset sequence, count and whether deleted messages are
        // included. The listener may run off the main thread, so results travel as handler
        // messages.
        Command command = Command.create("/lornevo/IMessageModule/getTopicsByOffsetAndLimit",this.curSession.getId(),offset,limit,isDeleted);

        command.addOnCommandResultListener((result) -> {
            CommandResult.ResultType resultType = result.getResultType();
            switch (resultType) {
                case Success:
                    SortedMap<String, Topic> resultDataList = (SortedMap) result.getResult();
                    // A page shorter than requested marks its direction as finished, e.g. 37 of
                    // 50. For go-to-top loads the count is the computed diff rather than the field
                    // limit, because the parameter shadows the field.
                    if (loadType == LOADTYPE_MIDDLE && resultDataList.size()<limit) {
                        allMiddleDone =true;
                    }
                    if (loadType == LOADTYPE_NEWER && resultDataList.size()<limit) {
                        allNewerDone =true;
                    }
                    if (loadType == LOADTYPE_OLDER && resultDataList.size()<limit) {
                        allOlderDone =true;
                    }
                    // The split id and load type ride in the Bundle so the handler can scroll
                    // after merging.
                    Message msgE = new Message();
                    msgE.what = LOAD_NETDATA_SUCCESS;
                    msgE.obj = resultDataList;
                    Bundle bundle = new Bundle();
                    bundle.putInt("loadType",loadType);
                    bundle.putString("splitTopicId",splitTopicId);
                    msgE.setData(bundle);
                    handler.sendMessage(msgE);
                    break;
                case Failed:
                    Message msg = new Message();
                    msg.obj = result.getError().getMessage();
                    msg.what = LOAD_NETDATA_FAILED;
                    handler.sendMessage(msg);
                    break;
                default:
                    break;
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            // A send failure is reported the same way as a failed result.
            e.printStackTrace();
            Message msg = new Message();
            msg.obj = e.getMessage().toString();
            msg.what = LOAD_NETDATA_FAILED;
            handler.sendMessage(msg);
        }
    }

    /**
     * 获取会话中搜索关键字对应的高亮词列表
     *
     * @param keyword   会话的查找关键字
     * @param teId      会话的ID
     */
    public void getHightlightKeys(String keyword, String teId) {
        // Asks for the highlight words matching keyword in session teId; failures are not reported
        // and the list stays empty.
        Command command = Command.create("/lornevo/ISessionModule/SearchHightLightKey",keyword,teId);

        command.addOnCommandResultListener(new Command.OnCommandResultListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onCommandResult(CommandResult result) {
                CommandResult.ResultType resultType = result.getResultType();
                switch (resultType) {
                    case Success:
                        List<String> sesssions = (List<String>) result.getResult();
                        // The list shared with the adapter is changed on the handler's thread,
                        // then a redraw is queued.
                        handler.post(() -> {
                            for(String string :sesssions){
                            hightlisthKeyList.add(string);
                            }
                            handler.sendEmptyMessage(GET_HIGHTLIGHTKEY_SUCCESS);
                        });
                        break;
                    default:
                        break;
                }
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a tap on a call message. It requires camera and microphone permission and no
     * floating call view, then routes by chat kind, message type and sender.
     */
    private void callVoipFromTopicLogical(Topic topic) {
        if (Utils.checkPerssionLogic(android.Manifest.permission.CAMERA)
                && Utils.checkPerssionLogic(android.Manifest.permission.RECORD_AUDIO, this)
                && !DataUtil.checkFloatViewLogical(this)) {//并且悬浮框没有显示

            if (topic == null) {
                return;
            }
            String loginerId = loginer.getId();
            String senderId = topic.getUserId();
            String msgType = topic.getContentType();
            String teId = curSession.getId();
            // Only VoipTopic messages with session, user and sender ids go on.
            if (!(topic instanceof VoipTopic) || teId == null || loginerId == null || senderId == null) {
                return;
            }
            // Single-chat calls other than push-to-talk, and voice calls, go to the combined path
            // as a join (isStart false).
            if ((isSingleChat && !"pttcall".equals(msgType)) || "voicecall".equals(msgType)) {

                startOrJoinVoipOrWebRTCLogical(teId, null, msgType,false);
            } else {
                // Otherwise the logged-in user's own call message starts a call and another user's
                // message joins it, passing the sender's id.
                if (loginerId.equals(senderId)) {
                    //视频发起和音频广播
                    startVoip(teId, null, msgType);
                } else {
                    joinVoip(teId, null, msgType,senderId);
                }
            }
        }

    }

    /**
     * Single chats use WebRTC, deriving the call type from the message type when none is given;
     * other sessions start a conference call.
     */
    private void startOrJoinVoipOrWebRTCLogical(String teId, Integer callType, String msgType,boolean isStart) {
        if (isSingleChat) {

            if (callType == null) {
                callType = DataUtil.getVoipTypeByMsgType(isSingleChat, msgType, true);
            }
            startOrJoinWebRTC(teId, callType,isStart);
        } else {
            startVoip(teId, null, msgType);
        }
    }

    private void startOrJoinWebRTC(String teId, int callType, boolean isStart) {


        LogEx.d("BaseNewActivity", "startWebRTC() called with: teId = [" + teId + "], callType = [" + callType + "]");
        // Sends either start, with the call type, or join to the server; success shows the
        // connecting popup through STARTWEBRTC_FROMSERVER_SUCCESS.
        showLoadingDialog();
        LogEx.d("BaseNewActivity", "callVoip() 2 server!");
        Command command = null;
        if(isStart) {
            command = Command.create("/acucom/IMessageModule/startWebRTC2Server", teId, callType);
        }else {
            command = Command.create("/acucom/IMessageModule/joinWebRTC2Server", teId);
        }
        command.addOnCommandResultListener(new Command.OnCommandResultListener() {
                @SuppressWarnings("unchecked")
                @Override
                public void onCommandResult(CommandResult result) {
                    CommandResult.ResultType resultType = result.getResultType();
                    switch (resultType) {
                        case Success:
                            WebRTCConfig voipConfig = (WebRTCConfig) result.getResult();
                            Message msg = new Message();
                            msg.what = STARTWEBRTC_FROMSERVER_SUCCESS;
                            msg.obj = voipConfig;
                            handler.sendMessage(msg);
                            break;
                        case Failed:
                            Message msg2 = new Message();
                            msg2.obj = result.getError().getMessage();
                            msg2.what = STARTWEBRTC_FROMSERVER_FAILED;
                            handler.sendMessage(msg2);
                            break;
                        default:
                            break;
                    }
                }
            }

        );
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
            Message msg = new Message();
            msg.obj = e.getMessage().toString();
            msg.what = STARTWEBRTC_FROMSERVER_FAILED;
            handler.sendMessage(msg);
        }
    }

    private void startVoip(String teId, Integer voipType, String msgType) {
        LogEx.d("BaseNewActivity", "callVoip() teId == " + teId + " voipType == " + voipType + " msgType == " + msgType);
        // When JoinListActivity reports that starting a conference is not possible now, a
        // try-again toast is shown and nothing is sent.
        if (!JoinListActivity.IsStartingConfEnabled()) {

            LogEx.d("BaseNewActivity", "JoinListActivity.IsStartingConfEnabled() == " + JoinListActivity.IsStartingConfEnabled() + " will Return");
            Toast.makeText(SearchTopicResutlActivity.this, SearchTopicResutlActivity.this.getString(R.string.calling_try_again), Toast.LENGTH_LONG).show();
            return;
        }
        // The waiting dialog is dismissed by the CALLVIDEO result branches.
        ProgressDialogUtil.showWaiting(SearchTopicResutlActivity.this, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        }, true);
        // The call type is derived from the message type and chat kind when not given.
        if (voipType == null) {
            voipType = DataUtil.getVoipTypeByMsgType(isSingleChat, msgType, false);

        }
        LogEx.d("BaseNewActivity", "callVoip() 2 server!");
        // Success carries a VoipConfig that CALLVIDEO_FROMSERVER_SUCCESS hands to the call
        // service.
        Command command = Command.create("/acucom/IMessageModule/startVoip2Server",teId,voipType);

        command.addOnCommandResultListener(new Command.OnCommandResultListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onCommandResult(CommandResult result) {
                CommandResult.ResultType resultType = result.getResultType();
                switch (resultType) {
                    case Success:
                        VoipConfig voipConfig = (VoipConfig) result.getResult();
                        Message msg = new Message();
                        msg.what = CALLVIDEO_FROMSERVER_SUCCESS;
                        msg.obj = voipConfig;
                        handler.sendMessage(msg);
                        break;
                    case Failed:
                        Message msg2 = new Message();
                        msg2.obj = result.getError().getMessage();
                        msg2.what = CALLVIDEO_FROMSERVER_FAILED;
                        handler.sendMessage(msg2);
                        break;
                    default:
                        break;
                }
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
            Message msg = new Message();
            msg.obj = e.getMessage().toString();
            msg.what = CALLVIDEO_FROMSERVER_FAILED;
            handler.sendMessage(msg);
        }
    }


    private void joinVoip(String teId, Integer voipType, String msgType, String selfId) {
        LogEx.d("BaseNewActivity", "callVoip() teId == " + teId + " voipType == " + voipType + " msgType == " + msgType);
        if (!JoinListActivity.IsStartingConfEnabled()) {

            LogEx.d("BaseNewActivity", "JoinListActivity.IsStartingConfEnabled() == " + JoinListActivity.IsStartingConfEnabled() + " will Return");
            Toast.makeText(SearchTopicResutlActivity.this, SearchTopicResutlActivity.this.getString(R.string.calling_try_again), Toast.LENGTH_LONG).show();
            return;
        }
        ProgressDialogUtil.showWaiting(SearchTopicResutlActivity.this, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        }, true);
        if (voipType == null) {
            voipType = DataUtil.getVoipTypeByMsgType(isSingleChat, msgType, false);
        }
        LogEx.d("BaseNewActivity", "callVoip() 2 server! voipType == " + voipType);
        // Join passes the caller's id, named selfId here, with the session and call type; results
        // share the start call's handler codes.
        Command command = Command.create("/acucom/IMessageModule/joinVoip2Server",teId,selfId,voipType);

        command.addOnCommandResultListener(new Command.OnCommandResultListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onCommandResult(CommandResult result) {
                CommandResult.ResultType resultType = result.getResultType();
                switch (resultType) {
                    case Success:
                        // 获得Id
                        VoipConfig voipConfig = (VoipConfig) result.getResult();
                        Message msg = new Message();
                        msg.what = CALLVIDEO_FROMSERVER_SUCCESS;
                        msg.obj = voipConfig;
                        handler.sendMessage(msg);
                        break;
                    case Failed:
                        Message msg2 = new Message();
                        msg2.obj = result.getError().getMessage();
                        msg2.what = CALLVIDEO_FROMSERVER_FAILED;
                        handler.sendMessage(msg2);
                        break;
                    default:
                        break;
                }
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
            Message msg = new Message();
            msg.obj = e.getMessage().toString();
            msg.what = CALLVIDEO_FROMSERVER_FAILED;
            handler.sendMessage(msg);
        }
    }




    /**
     *  下载文件
     * @param topic 当前下载的topic
     * @param curDownloadUrl 下载路径
     * @param storePath 本地文件存放路径
     * @param downloadType 下载类型，只有"normalfile"会通知界面打开
     * @param msgType 消息类型，如果是图片需要显示大图
     */
    private void downloadFile(MediaTopic topic,String curDownloadUrl, String storePath, String downloadType, String msgType) {
        /* 存储卡不存在 ，返回 */
        if (!Utils.isSDCardExist(this)) {
            // Without external storage the download is not started and no dialog is shown.
            return;
        }
        // Stored before the command is sent so progress callbacks for this URL are shown from the
        // start.
        this.curDownloadUrl = curDownloadUrl;
        showDownloadDialog(getString(R.string.download_dialog_title));
        Command command = Command.create("/lornevo/IDownloadModule/downloadFile",curDownloadUrl,storePath,curSession.getId(),null);

        command.addOnCommandResultListener((result) -> {
            CommandResult.ResultType resultType = result.getResultType();
            switch (resultType) {
                case Success:
                    // Only normalfile downloads notify the screen; other types stop here.
                    if ("amimenoji".equals(downloadType) || !"normalfile".equals(downloadType)) {
                        break;
                    }
                    // Images, and videos not saved as .acl, are added to the gallery index.
                    if ("image".equals(msgType)) {
                        Utils.refreshOnefileInGallery(this, storePath);
                    } else if ("video".equals(msgType)) {
                        if (!storePath.endsWith(".acl")) {
                            Utils.refreshOnefileInGallery(this, storePath);
                        }
                    }
                    Message msg = handler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putString("storePath", storePath);
                    bundle.putString("curUrl", curDownloadUrl);
                    bundle.putString("msgType", msgType);
                    // The topic is carried as Serializable so the success branch can tell file
                    // messages apart.
                    bundle.putSerializable("dtopic",topic);
                    msg.setData(bundle);
                    msg.what = LOADRESOURCE_SUCCESS;
                    handler.sendMessage(msg);
                    break;
                case Failed:
                    Message msg2 = handler.obtainMessage();
                    MException exception = result.getError();
                    // A 404 maps to the localized not-exist message; other errors show the
                    // server's message.
                    if (404 == exception.getCode()) {
                        msg2.obj = getString(R.string.res_not_exist);
                    } else {
                        msg2.obj = exception.getMessage();
                    }
                    msg2.what = LOADFILE_FAILED;
                    handler.sendMessage(msg2);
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
            msg.what = LOADFILE_FAILED;
            handler.sendMessage(msg);
        }
    }
    protected void createSingleSession(String sId){
        // Requests a single chat with user sId; success delivers the TopicEntity through
        // GOTO_TARGET_WHISPER.
        Command command = Command.create("/lornevo/ISessionModule/createChatByType","singlechat",null,null,new String[]{sId},null);
        command.addOnCommandResultListener(new Command.OnCommandResultListener() {
            @Override
            public void onCommandResult(CommandResult result) {
                CommandResult.ResultType resultType = result.getResultType();
                switch (resultType){
                    case Success:
                        TopicEntity material = (TopicEntity)result.getResult();
                        Message msg = handler.obtainMessage();
                        msg.obj =  material;
                        msg.what = GOTO_TARGET_WHISPER;
                        handler.sendMessage(msg);
                        break;
                    case Failed:
                        Message msg2 = handler.obtainMessage();
                        msg2.obj = result.getError().getMessage();
                        msg2.what = CREATE_SINGLESESSION_FAILED;
                        handler.sendMessage(msg2);
                        break;
                    default:
                        break;
                }
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
            Message msg = handler.obtainMessage();
            msg.obj = e.getMessage();
            msg.what = CREATE_SINGLESESSION_FAILED;
            handler.sendMessage(msg);
        }

    }



    // 添加 私信消息
    private void addWhisperLogic(Topic topic) {
        // Whisper goes ahead only for another user's message when chat-in-chat is allowed; the
        // loading dialog stays until the session result arrives.
        if (topic == null) {
            return;
        }
        String userId = topic.getUserId();
        if (userId != null && !userId.equals(getRuntime().getCurrentUser().getId())) {
            if (curSession.getPerm().getChatInChat() == 1)//是否允许私信
            {
                showLoadingDialog();
                createSingleSession(userId);
            }
        }
    }

    // 根据Topic，查看用户详细信息
    protected void turn2UserProfileLogical(Topic topicTemp) {
        // The profile opens only when participantProfile is 1; the sender's id and user object are
        // passed, with 152 as the request code.
        TopicEntity.Permission perm = curSession.getPerm();
        if (topicTemp != null) {
            if (perm != null) {
                int participantProfile = perm.getParticipantProfile();
                if (participantProfile == 1) { //允许任何人看别人的用户资料
                    Intent intent = new Intent();
                    intent.putExtra("fromTeId", curSession.getId());
                    intent.putExtra("userId", topicTemp.getUserId());
                    intent.putExtra("user", topicTemp.getUser());
                    intent.putExtra("chatInChat", perm.getChatInChat() == 1 ? true : false);
                    intent.setClass(this, UserProfileActivity.class);
                    startActivityForResult(intent, 152);
                }

            }
        }
    }

    /**
     * Keeps the state field, the adapter and the bottom forward bar in step.
     */
    private void changeCurItemState(int state) {

        curItemState = state;
        adapter.setItemState(state);
        adapter.notifyDataSetChanged();
        showOrHideEditMoreViewByState();
    }

    /**
     * 多选状态显示更多View
     */
    private void showOrHideEditMoreViewByState() {
        // Only changes visibility when it differs from what the state needs.
        if (curItemState == STATE_NORMAL) {
            if (editMoreLayout.getVisibility() == View.VISIBLE) {
                editMoreLayout.setVisibility(View.GONE);
            }
        } else if (curItemState == STATE_EDITITME) {
            if (editMoreLayout.getVisibility() == View.GONE) {
                editMoreLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The forward icon on the multi-select bar is the only view wired to this listener.
        if (v == editForwadIv) {
            forwardTopicsLogical();
        }
    }

    /**
     * Needs at least one selected message. Entries are read by index 0 to size - 1 into a list,
     * the global map is cleared, and the list goes to the forward screen in a Bundle; this screen
     * then finishes.
     */
    private void forwardTopicsLogical() {
        if (com.lornevo.runtime.Runtime.getInstance().getForwarMap() != null
                && com.lornevo.runtime.Runtime.getInstance().getForwarMap().size() >= 1) {
            List<Topic> forwardTopics = new ArrayList<Topic>();
            for (int i = 0; i < com.lornevo.runtime.Runtime.getInstance().getForwarMap().size(); i++) {
                forwardTopics.add(com.lornevo.runtime.Runtime.getInstance().getForwarMap().get(i));
            }
            com.lornevo.runtime.Runtime.getInstance().getForwarMap().clear();
            Bundle bundle = new Bundle();
            bundle.putSerializable("forwardTopics", (Serializable) forwardTopics);
            Intent intent = new Intent(SearchTopicResutlActivity.this, TopicForwardNewActivity.class);
            intent.putExtra("type", "forwardTopic");
            intent.putExtra("teId", curSession.getId());
            intent.putExtra("forwardTopicsBundle", bundle);
            startActivity(intent);
            this.finish();
        } else {
            Toast.makeText(this, getString(R.string.forward_topic_none_notice), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onMenuItemReply() {

    }

    @Override
    public void onMenuItemMultiConotact() {

    }

    @Override
    public void onMenuItemMultiLocalPhoto() {

    }

    @Override
    public void onMenuItemMultiCamera() {

    }

    @Override
    public void onMenuItemMultiVideoLocal() {

    }

    @Override
    public void onMenuItemMultiVideoTake() {

    }

    @Override
    public void onMenuItemMultiLocation() {

    }

    @Override
    public void onMenuItemMultiDowonload() {
        // The download item opens the video player for the long-pressed video; other types do
        // nothing here.
        if (longClickMsgId != null && dataList.containsKey(longClickMsgId)) {
            downloadTopicLogical(dataList.get(longClickMsgId));
        }
    }

    @Override
    public void onMenuItemMultiTopicLocation() {

    }

    @Override
    public void onMenuItemMultiWallBoardPost() {

    }

    @Override
    public void onMenuItemMultiForward() {
        // Preselects the long-pressed message, then enters multi-select so more can be toggled by
        // tap.
        if (longClickMsgId != null && dataList.containsKey(longClickMsgId)) {
            Topic topic = dataList.get(longClickMsgId);
            com.lornevo.runtime.Runtime.getInstance().getForwarMap().put(longClickMsgId, topic);
        }
        changeCurItemState(STATE_EDITITME);
    }

    @Override
    public void onMenuItemMultiRecall() {

    }

    @Override
    public void onMenuItemMultiWhoRead() {

    }

    @Override
    public void onMenuItemMultiCopy() {
        if (com.lornevo.runtime.Runtime.getInstance().getActiveTopicEntitiess() != null) {
            // The copy item is offered only for text messages, so the message is a TextTopic;
            // empty text leaves the clipboard unchanged.
            TextTopic tt = (TextTopic) dataList.get(longClickMsgId);
            String text = tt.getText();
            if (text != null && text.length() > 0) {
                ClipboardManager clipboard = (ClipboardManager)
                        this.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("simple_text", text);
                clipboard.setPrimaryClip(clip);
            }
        } else {
            Toast.makeText(this, getString(R.string.topic_content_cannot_copy_error), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onMenuItemMultiWhisper() {

        // Whisper to the sender of the long-pressed message.
        if (longClickMsgId != null && dataList.containsKey(longClickMsgId)) {
            Topic topic = dataList.get(longClickMsgId);
            addWhisperLogic(topic);
        }

    }

    @Override
    public void onMenuItemMultiDelete() {

    }

    @Override
    public void onMenuItemMultiShareVideo() {

    }

    @Override
    public void onMenuItemMultiShareAudio() {

    }

    @Override
    public void onMenuItemMultiSharePhoto() {

    }

    @Override
    public void onMenuItemMultiVedio() {

    }
    protected void dealWithImageViewClick(ThumbnailMediaTopic twoTopic) {
        if (twoTopic == null) {
            return;
        }

        // The flag makes onResume redraw the list when the viewer closes.
        hasClickedRuntimeGallery = true;
        if (twoTopic.getSequence() != null && twoTopic.getSequence() > 0) {
            Utils.call4ImageBrower(this, twoTopic,false, null,true);
        }
    }

    @Override
    public void downloadProgress(final String downUrl, long totalLen, long downloadStreamLen, String storePath, String downloadType, String isHomePage) {
        // Only the latest download started here is shown.
        if (curDownloadUrl != null && curDownloadUrl.equals(downUrl)) {
            Bundle bundle = new Bundle();
            bundle.putLong("contentLength", totalLen);
            if (totalLen > 0) {
                // Percent rounded to a whole number: 512 of 2048 bytes is 25.0, formatted as 25.
                // With totalLen 0 or less the downloaded byte count is sent instead.
                int percent = Integer.parseInt(numberFormat.format((float) downloadStreamLen / (float) totalLen * 100));
                bundle.putInt("type", CustomDialog.MODEL_PROGRESS);
                bundle.putInt("progressNum", percent);
                LogEx.d(TAG, "download url= " + downUrl + " percent= " + percent);
            } else {
                bundle.putInt("type", CustomDialog.MODEL_DLENGTH);
                bundle.putLong("downloadedSize", downloadStreamLen);
            }
            Message msg = handler.obtainMessage();
            msg.setData(bundle);
            msg.what = 150;
            handler.sendMessage(msg);
        }
    }


    private void downloadTopicLogical(Topic topic) {
        if(topic==null){
            return;
        }
        // Only video messages have an action here; they open in the player unless still carrying a
        // local id.
        if ("video".equals(topic.getContentType())) { //如果是视频消息
            if(topic.isLocalID()){
                return;
            }
            com.lornevo.runtime.Runtime.getInstance().getMediaGalleryVideoTopics().put(topic.getId(), topic);
            Intent intent = new Intent(SearchTopicResutlActivity.this, FragmentVideoPlayer.class);
            intent.putExtra("isNeedShowGalleryIcon", true);
            intent.putExtra("clickedTopicId", topic.getId());
            startActivity(intent);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A stopped screen loses its download dialog, and a later success then skips opening the
        // file because the dialog is not showing.
        Utils.dimissCustomDialog(dialog);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws once after returning from the image viewer.
        if (hasClickedRuntimeGallery) {
            hasClickedRuntimeGallery = false;
            handler.sendEmptyMessage(REFRES_UI);
        }
    }

    @Override
    protected void onActivityDestroy() {
        super.onActivityDestroy();
        // Teardown of the receiver and download callback, the shared forward selection, running
        // audio downloads, the connecting popup, ring and timer, and the global WebRTC config when
        // it belongs to this session.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        DownLoadUIManager.getInstace().unregisterDownLoadUICallBack(curSession.getId(), this);
        com.lornevo.runtime.Runtime.getInstance().getForwarMap().clear();
        mCompositeDisposable.dispose();
        dismissConnetDialog();
        stopVoipSound();
        stopWebRtcConectTimer();
        WebRTCConfig webRTCConfig = com.lornevo.runtime.Runtime.getInstance().getWebRTCConfig();
        if (webRTCConfig != null) {
            if (curSession != null && curSession.getId().equals(webRTCConfig.getTeId())) {
                com.lornevo.runtime.Runtime.getInstance().setWebRTCConfig(null);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 多选状态下按返回键退出多选
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && curItemState == STATE_EDITITME) {
            // Back in multi-select leaves selection mode and clears the forward map instead of
            // closing the screen.
            changeCurItemState(STATE_NORMAL);
            com.lornevo.runtime.Runtime.getInstance().getForwarMap().clear();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Closes the connecting popup on local broadcasts for this session: type 80 only while the
     * popup is showing, with an optional rejectReason toast and the global config dropped; type 81
     * whenever the session ids match.
     */
    class ActionReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(AppBuffer.SEARCHTOPICRESULT_RECEIVER_ACTION)) {
                int type = intent.getIntExtra("type", -1);
                switch (type) {
                    case 80:
                        if (conectPop != null && conectPop.isShowing()) {
                            String teId = intent.getStringExtra("teId");
                            String csId = intent.getStringExtra("csId");
                            if (curSession != null && curSession.getId().equals(teId)) {

                                if (intent.getExtras() != null && intent.getExtras().containsKey("rejectReason")) {
                                    String rejectReason = intent.getExtras().getString("rejectReason");
                                    Toast.makeText(SearchTopicResutlActivity.this, rejectReason, Toast.LENGTH_LONG).show();
                                }
                                com.lornevo.runtime.Runtime.getInstance().setWebRTCConfig(null);
                                dismissConnetDialog();
                            }
                        }
                        break;
                    case 81:
                        String teId = intent.getStringExtra("teId");
                        String csId = intent.getStringExtra("csId");
                        if (curSession != null && curSession.getId().equals(teId)) {
                            dismissConnetDialog();
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
