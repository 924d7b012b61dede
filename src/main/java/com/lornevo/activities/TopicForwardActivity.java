/*
 * Lets the user pick a conversation from a filtered, sorted list of topic entities. What happens
 * next depends on the "type" extra the activity was started with: forward topics, share files,
 * start a voice or video call, or hand a topic id back to the caller. A pick arrives either from
 * the list adapter through the handler (message 169) or from a local broadcast (type 103). Both
 * set clickedTe and show a numbered confirmation dialog whose positive button runs the matching
 * action. Call requests go to the server as commands whose results come back through the handler;
 * a WebRTC call then shows a connecting popup with a looping ring and a timeout timer until a
 * reject, confirm, cancel or timeout closes it. Every path through dismissConnetDialog ends the
 * activity.
 */
package com.lornevo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.data.ShareDao;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.VoipConfig;
import com.lornevo.data.WebRTCConfig;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.hailstorm.HailStormService;
import com.lornevo.runtime.Runtime;
import com.lornevo.ui.ConnectPopWindow;
import com.lornevo.ui.adapter.SessionAdapter;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.I18nUtils;
import com.lornevo.util.LogEx;
import com.lornevo.util.TeComparator;
import com.lornevo.util.WebRtcUtil;
import com.oblerex.conference7.JoinListActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.dradeza.CommandResult;
import org.exception.MException;
import org.util.SortedMap;

/**
 * Implements View.OnClickListener only for the header's create-new-chat text view; list rows are
 * handled through the adapter and the handler instead.
 */
public class TopicForwardActivity extends BaseNewActivity implements View.OnClickListener {
    private static final String TAG = "TopicForwardActivity";
    //转发群组中剔除机器人类型的群组
    public static final String FORWARD_EXCLUDE_PREFIX = "robot";

    private View rootView;
    private ActionReciver receiver;
    private TextView createNewChatTv;
    /**
     * Entities the user may pick, built once by filterAllForwadTes during creation and handed to
     * the adapter; nothing in this class rebuilds it afterwards.
     */
    private SortedMap<String, TopicEntity> list;
    private View headerView;
    private ListView listView;
    private SessionAdapter acuSimpleAdapter;

    private String fromType;    //上个页面传递过来的类型
    private List<Topic> forwardTopics;    //转发的话题列表
    private List<ShareDao> fileList = new ArrayList<ShareDao>();  //文件列表

    private String sType;
    private String sContent;
    /**
     * Also set by broadcast type 103. It is read later by the dialogs, the call start and the
     * reject/confirm checks, which compare its id with the broadcast's teId.
     */
    private TopicEntity clickedTe;      //点击被选中的条目
    private boolean isAllImage = false; // 是否多图分享

    private SimpleUser loginer;//当前登录人
    /**
     * 0 means video and 1 means audio (see the call dialog); -1 when the extra is missing, which
     * leaves the dialog title empty.
     */
    private int voipType;//通信类型
    private ConnectPopWindow conectPop;
    /**
     * Kept from the STARTWEBRTC success message so a confirm broadcast (type 81) can pass it on;
     * the same object is also stored in Runtime while the call is pending.
     */
    private WebRTCConfig webRTCConfig;

    private SoundPool pool;
    /**
     * Sound id returned by SoundPool.load; null until the first load and again after stopVoipSound
     * releases the pool.
     */
    private Integer sourceid;
    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog.
     */
    private static final int SHOWCON_TOPICFORWARD_CONFIRM_DIALOG = 0;
    private static final int SHOWCON_SHAREFILE_CONFIRM_DIALOG = 1;
    private static final int SHOWCON_VOIPCALL_CONFIRM_DIALOG = 2;
    private static final int SHOWCON_NODE_CONFIRM_DIALOG = 3;

    /**
     * Accepted values of the "type" extra; each selects which confirmation dialog and which action
     * a pick leads to.
     */
    public static final String TYPE_FORWARDTOPIC = "forwardTopic";
    public static final String TYPE_SHAREFILE = "shareFile";
    public static final String TYPE_VOIPCALL = "voipCall";
    public static final String TYPE_FORWARDNODE = "forwardNode";

    /**
     * The flag keeps the same TimerTask from being scheduled twice, which Timer rejects with
     * IllegalStateException; stopWebRtcConectTimer resets all three.
     */
    private Timer webRtcConectTimer = null;
    private TimerTask webRtcConectTimerTask = null;
    private boolean isWebRtcConectTimerScheduled = false;

    /**
     * Handler message codes; 169, used for list clicks, is not among these constants.
     */
    private static final int CALLVIDEO_FROMSERVER_SUCCESS = 37;
    private static final int CALLVIDEO_FROMSERVER_FAILED = 38;
    private static final int STARTWEBRTC_FROMSERVER_SUCCESS = 40;
    private static final int STARTWEBRTC_FROMSERVER_FAILED = 41;
    private static final int WEBRTC_CONNECT_DLG_TIMEOUT = 42;
    private static final int PLAY_CALLING_SOUND = 43;

    /**
     * Created as a field on the main thread, so it runs on the main looper; the command listeners,
     * the timer thread and the sound load callback post here, so dialogs, toasts and popups are
     * only touched on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CALLVIDEO_FROMSERVER_SUCCESS:   //呼叫对方成功
                    LogEx.d("TopicForwardActivity", "CALLVIDEO_FROMSERVER_SUCCESS");
                    ProgressDialogUtil.dismiss(TopicForwardActivity.this);
                    // conf may be null if the server gave no config; it is passed to the service
                    // as it is.
                    VoipConfig conf = (VoipConfig) msg.obj;
                    HailStormService service = (HailStormService) Runtime.getInstance().getServiceContext();
                    // If no service is running, the call is dropped silently once the progress
                    // dialog is gone.
                    if (service != null) {
                        service.dealWithNewVideoCall(TopicForwardActivity.this, conf);
                    }
                    break;

                case CALLVIDEO_FROMSERVER_FAILED:     //呼叫对方失败
                    LogEx.d("TopicForwardActivity", "CALLVIDEO_FROMSERVER_FAILED");
                    ProgressDialogUtil.dismiss(TopicForwardActivity.this);
                    String message = (String) msg.obj;
                    Toast.makeText(TopicForwardActivity.this, message, Toast.LENGTH_LONG).show();
                    break;

                case STARTWEBRTC_FROMSERVER_SUCCESS:   //呼叫对方成功
                    LogEx.d("TopicForwardActivity", "STARTWEBRTC_FROMSERVER_SUCCESS");
                    ProgressDialogUtil.dismiss(TopicForwardActivity.this);
                    // The config is stored locally and in Runtime before the popup opens; its
                    // expire time becomes the popup's timeout in milliseconds.
                    webRTCConfig = (WebRTCConfig) msg.obj;
                    Runtime.getInstance().setWebRTCConfig(webRTCConfig);
                    showConnetDialogLogical(webRTCConfig, webRTCConfig.getExpireTime());
                    break;

                case STARTWEBRTC_FROMSERVER_FAILED:     //呼叫对方失败
                    LogEx.d("TopicForwardActivity", "CALLVIDEO_FROMSERVER_FAILED");
                    ProgressDialogUtil.dismiss(TopicForwardActivity.this);
                    String failedMsg = (String) msg.obj;
                    Toast.makeText(TopicForwardActivity.this, failedMsg, Toast.LENGTH_LONG).show();
                    break;

                case WEBRTC_CONNECT_DLG_TIMEOUT:
                    Log.d(TAG, "handleMessage: WEBRTC_CONNECT_DLG_TIMEOUT");
                    // A timeout clears the pending config and closes the popup, which also
                    // finishes this activity.
                    Runtime.getInstance().setWebRTCConfig(null);
                    dismissConnetDialog();
                    break;

                // The SessionAdapter receives this handler in initView; this message carries the
                // tapped entity.
                case 169: //列表条目被点击
                    TopicEntity clickedTe = (TopicEntity) msg.obj;
                    dealWithListViewItemOnClickedLogical(clickedTe);
                    break;

                case PLAY_CALLING_SOUND:
                    playVoipSound();
                    break;
            }
        }

    };

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, which would otherwise throw.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.forward_list);
        loginer = Runtime.getInstance().getCurrentUser();

        //获得传递过来的数据
        fromType = getIntent().getStringExtra("type");
        LogEx.e("TopicForwardActivity", "In TopicFarwardActivity onCreate type ==== " + fromType);
        // Each type reads only its own extras; the others keep their defaults. For forwarding, the
        // topics sit in a nested bundle, and if either level is missing forwardTopics stays null,
        // so farward2Session later does nothing.
        if (TYPE_FORWARDTOPIC.equals(fromType)) {
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("forwardTopicsBundle")) {
                Bundle bundle = getIntent().getExtras().getBundle("forwardTopicsBundle");
                if (bundle != null && bundle.containsKey("forwardTopics")) {
                    forwardTopics = (List<Topic>) bundle.get("forwardTopics");
                    LogEx.d("TopicForwardActivity", "forwardTopics size == " + (forwardTopics != null ? forwardTopics.size() : 0));
                }
            }

        } else if (TYPE_SHAREFILE.equals(fromType)) {
            sType = getIntent().getStringExtra("share_type");
            sContent = getIntent().getStringExtra("share_content");
            // Replaces the initial empty list, so a missing extra leaves fileList null, and that
            // null is what share2Session passes on.
            fileList = (ArrayList<ShareDao>) getIntent().getSerializableExtra("fileList");
            isAllImage = getIntent().getBooleanExtra("isAllImage", false);
        } else if (TYPE_VOIPCALL.equals(fromType)) {
            voipType = getIntent().getIntExtra("voipType", -1);
        }

        // The entity list is built before initView hands it to the adapter, and initHeaderView
        // must run before initView adds the header; the receiver is registered before the UI is
        // built.
        list = filterAllForwadTes(Runtime.getInstance().getAllTopicEntity());
        registerBroadcastReceiver();
        initActionBar();
        initHeaderView();
        initView();
    }


    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            AppBarNewUtil.setBackgroundDrawable(actionBar, this);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.forward_title));
        }
    }

    private void initHeaderView() {

        // Inflated with no parent; initView adds it as a non-selectable header, so taps reach only
        // its own click listener and not the list.
        headerView = getLayoutInflater().inflate(R.layout.forward_header, null);
        createNewChatTv = (TextView) headerView.findViewById(R.id.create_new_tv);
        createNewChatTv.setOnClickListener(this);
    }

    private void initView() {
        rootView = findViewById(R.id.root_layout);
        listView = (ListView) findViewById(R.id.chatgroup_list);
        // The header is added before setAdapter, which older Android releases require.
        listView.addHeaderView(headerView, null, false);
        acuSimpleAdapter = new SessionAdapter(this, handler);
        acuSimpleAdapter.setSesseionData(list);
        acuSimpleAdapter.isShowUnreadNum(false);  //不显示未读数字
        listView.setAdapter(acuSimpleAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    /**
     * 过滤出群发的群组
     */
    private SortedMap<String, TopicEntity> filterAllForwadTes(SortedMap<String, TopicEntity> map) {
        // Keeps an entity only if its reply permission is non-zero and its type does not start
        // with the robot prefix. For example, A (reply 1, "singlechat") is kept, B (reply 0) is
        // dropped, and C (type "robotX") is dropped. An empty input gives an empty map.
        List<TopicEntity> list = new ArrayList<TopicEntity>();
        for (int i = 0; i < map.size(); i++) {
            TopicEntity tmpEnt = map.get(i);
            if (tmpEnt.getPerm().getReply() != 0 && !tmpEnt.getType().startsWith(FORWARD_EXCLUDE_PREFIX)) {
                list.add(tmpEnt);
            }
        }

        //排序
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        // The system property set just above is process-wide and stays set after this method
        // returns.
        Collections.sort(list, new TeComparator());

        // Rebuilt in the sorted order, keyed by entity id, for the adapter.
        SortedMap<String, TopicEntity> tmpMap = new SortedMap<String, TopicEntity>();
        for (TopicEntity tmpEnt : list) {
            tmpMap.put(tmpEnt.getId(), tmpEnt);
        }
        // Clears only the temporary list; the new map still holds the entity objects.
        list.clear();
        return tmpMap;
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        // Each branch builds and shows its own dialog here, using whatever clickedTe is at the
        // time showDialog is called.
        switch (id) {
            case SHOWCON_TOPICFORWARD_CONFIRM_DIALOG:    //正常的转发
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.forward_confirmtitle))
                        .setMessage(getTeTitleLogical(clickedTe))
                        .setCancelable(true)
                        .setNegativeButton(R.string.dialog_cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                        .setPositiveButton(
                                getString(R.string.dialog_positive),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Positive button forwards the topics to the picked
                                        // conversation.
                                        farward2Session();
                                    }
                                }).create().show();
                break;

            case SHOWCON_SHAREFILE_CONFIRM_DIALOG:    //文件共享的转发
                new AlertDialog.Builder(this)
                        .setTitle(I18nUtils.formatString(TopicForwardActivity.this, R.string.share_to, new String[]{""}))
                        .setMessage(getTeTitleLogical(clickedTe))
                        .setCancelable(true)
                        .setNegativeButton(R.string.dialog_cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                        .setPositiveButton(
                                getString(R.string.dialog_positive),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Shares into the picked conversation by its id.
                                        share2Session(clickedTe.getId());
                                    }
                                }).create().show();
                break;

            case SHOWCON_VOIPCALL_CONFIRM_DIALOG:  //发送语音视频邀请
                // Any voipType other than 0 or 1 leaves the title empty.
                String title = "";
                // 0 视频呼叫, 1 语音呼叫
                if (voipType == 0) {
                    title = getString(R.string.video_call_to);
                } else if (1 == voipType) {
                    title = getString(R.string.audio_call_to);
                }
                new AlertDialog.Builder(this)
                        .setTitle(title)
                        .setMessage(getTeTitleLogical(clickedTe))
                        .setCancelable(true)
                        .setNegativeButton(R.string.dialog_cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                        .setPositiveButton(
                                getString(R.string.dialog_positive),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Chooses WebRTC or conference call from the entity type.
                                        startVoipOrWebRTCLogical(clickedTe, voipType);
                                    }
                                }).create().show();
                break;

            case SHOWCON_NODE_CONFIRM_DIALOG: //转发节点到群组
                // Custom layout with the link edit field hidden; OK hands the picked topic id back
                // to the caller instead of opening a session.
                Dialog NoteDialog = new Dialog(this, R.style.dialog);
                View v = LayoutInflater.from(this).inflate(com.lornevo.R.layout.wallboardpost_linkdialog,
                        null, false);
                TextView titleTv = (TextView) v.findViewById(com.lornevo.R.id.wallboardpost_titleTv);
                titleTv.setText(I18nUtils.formatString(TopicForwardActivity.this, R.string.share_to, new String[]{""}) + getTeTitleLogical(clickedTe) + "?");
                v.findViewById(com.lornevo.R.id.wallboardpost_linkEditTv).setVisibility(View.GONE);
                final Dialog dialog = NoteDialog;
                v.findViewById(com.lornevo.R.id.wallboardpost_cancleTv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                v.findViewById(com.lornevo.R.id.wallboardpost_okTv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.putExtra("topicId", clickedTe.getId());
                        // The caller receives result code 12 with the "topicId" extra.
                        setResult(12, intent);
                        finish();
                    }
                });
                NoteDialog.setContentView(v);
                NoteDialog.show();
                break;

        }


        // Returns the base result; the dialog for this id has already been shown above.
        return super.onCreateDialog(id);
    }


    private void farward2Session() {
        // With no topics, nothing happens: the dialog closes and the picker stays open.
        if (forwardTopics != null && forwardTopics.size() > 0) {
            for (Topic topic : forwardTopics) {//发送的时候赋值新的主题id
                // Mutates the Topic objects in place, so each forwarded copy gets a new id and the
                // current time rather than the original's.
                topic.setId(UUID.randomUUID().toString());
                topic.setCreateTime(System.currentTimeMillis());
            }
            // Notifies local receivers of the session action with type 102 before the target
            // session opens.
            Intent intent = new Intent(AppBuffer.SESSIONRECEIVER_ACTION);
            intent.putExtra("type", 102);
            LocalBroadcastManager.getInstance(TopicForwardActivity.this).sendBroadcast(intent);
            Bundle bundle = new Bundle();
            bundle.putSerializable("forwardTopics", (Serializable) forwardTopics);
            // Opens the target session with the topics re-wrapped under the same bundle key layout
            // this activity received them in.
            Intent i = new Intent(this, SessionActivity.class);
            i.putExtra("sessionId", clickedTe.getId());
            i.putExtra("fromForward", true);
            i.putExtra("forwardTopicsBundle", bundle);
            startActivity(i);
            finish();
        }
    }

    private void share2Session(String sessionId) {
        // Passes the share extras through unchanged, keyed by the same names they were read with.
        Intent i = new Intent(this, SessionActivity.class);
        i.putExtra("sessionId", sessionId);
        i.putExtra("from_share", true);
        i.putExtra("share_type", sType);
        i.putExtra("share_content", sContent);
        i.putExtra("fileList", (Serializable) fileList);

        startActivity(i);
        finish();
    }


    private void registerBroadcastReceiver() {
        // Listens only for FORWARDRECEIVER_ACTION through LocalBroadcastManager, so only
        // broadcasts from this app arrive; onActivityDestroy unregisters it.
        IntentFilter intentFilter = new IntentFilter(AppBuffer.FORWARDRECEIVER_ACTION);
        receiver = new ActionReciver();
        //注册本地广播
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }


    /**
     * Handles picks and call replies sent as local broadcasts, keyed by the int "type" extra.
     */
    class ActionReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AppBuffer.FORWARDRECEIVER_ACTION)) {
                int type = intent.getIntExtra("type", -1);
                switch (type) {
                    // Same effect as a list click, but with no branch for forwardNode, so that
                    // type ignores this broadcast.
                    case 103: //消息转发
                        TopicEntity te = (TopicEntity) intent.getSerializableExtra("te");
                        clickedTe = te;
                        if (TYPE_FORWARDTOPIC.equals(fromType)) {
                            showDialog(SHOWCON_TOPICFORWARD_CONFIRM_DIALOG);

                        } else if (TYPE_SHAREFILE.equals(fromType)) {
                            showDialog(SHOWCON_SHAREFILE_CONFIRM_DIALOG);

                        } else if (TYPE_VOIPCALL.equals(fromType)) {
                            showDialog(SHOWCON_VOIPCALL_CONFIRM_DIALOG);
                        }
                        break;
                    case 80: //对方拒绝
                        String errTeId = intent.getStringExtra("teId");
                        String errCsId = intent.getStringExtra("csId");
                        // A reject only acts while the popup is showing and for the entity being
                        // called; for example, a reject whose teId belongs to another topic is
                        // ignored.
                        if (conectPop != null && conectPop.isShowing()
                                && clickedTe != null
                                && clickedTe.getId().equals(errTeId)) {
                            if (intent.getExtras() != null && intent.getExtras().containsKey("rejectReason")) {
                                String rejectReason = intent.getExtras().getString("rejectReason");
                                Toast.makeText(TopicForwardActivity.this, rejectReason, Toast.LENGTH_LONG).show();
                            }
                            // Clears the pending config before closing; dismissConnetDialog also
                            // finishes the activity.
                            Runtime.getInstance().setWebRTCConfig(null);
                            dismissConnetDialog();
                        }
                        break;
                    case 81: //对方确认
                        errTeId = intent.getStringExtra("teId");
                        errCsId = intent.getStringExtra("csId");
                        // Unlike the reject case, a confirm does not check that the popup is
                        // showing.
                        if (clickedTe != null
                                && clickedTe.getId().equals(errTeId)) {
                            // The popup is closed before the stored config is passed on;
                            // dismissConnetDialog also calls finish.
                            dismissConnetDialog();
                            turn2WebRTCActivityLogical(webRTCConfig);
                        }
                        break;
                    case 105:
                        // Type 105 closes the picker.
                        TopicForwardActivity.this.finish();
                        break;
                }
            }
        }
    }

    private void turn2WebRTCActivityLogical(WebRTCConfig webRTCConfig) {

    }

    private void startVoipOrWebRTCLogical(TopicEntity te, int voipType) {
        // "singlechat" entities use WebRTC with the entity id; every other type goes through the
        // conference path with the whole entity.
        if ("singlechat".equals(te.getType())) {
            startWebRTC(te.getId(), voipType);
        } else {
            startVoip(te, voipType);
        }
    }

    private void startWebRTC(String teId, int callType) {
        Log.d(TAG, "startWebRTC() called with: teId = [" + teId + "], callType = [" + callType + "]");
        // The loading dialog is shown first; cancelling it cancels the command (see
        // showLoadingDialog).
        showLoadingDialog();
        LogEx.d("TopicForwardActivity", "callVoip() 2 server!");
        Command cmd = Command.create(
                "/acucom/IMessageModule/startWebRTC2Server",
                teId, callType);
        cmd.addOnCommandResultListener(new Command.OnCommandResultListener() {
            @Override
            public void onCommandResult(CommandResult result) {
                CommandResult.ResultType resultType = result.getResultType();
                // Only Success and Failed post a message; any other result type posts nothing, so
                // the loading dialog stays until the user cancels it.
                switch (resultType) {
                    case Success:
                        WebRTCConfig conf = (WebRTCConfig) result.getResult();
                        Message msg = new Message();
                        msg.what = STARTWEBRTC_FROMSERVER_SUCCESS;
                        msg.obj = conf;
                        handler.sendMessage(msg);

                        break;

                    case Failed:
                        Message failedMsg = new Message();
                        failedMsg.obj = result.getError().getMessage();
                        failedMsg.what = STARTWEBRTC_FROMSERVER_FAILED;
                        handler.sendMessage(failedMsg);
                        break;
                }
            }
        });

        // If sending throws, the exception text goes through the same failure message as a
        // server-side failure.
        try {
            CommandCenter.getInstance().sendCommand(cmd);
        } catch (MException e) {
            e.printStackTrace();
            Message err = new Message();
            err.obj = e.getMessage().toString();
            err.what = STARTWEBRTC_FROMSERVER_FAILED;
            handler.sendMessage(err);
        }
    }

    private void startVoip(final TopicEntity te, int voipType) {
        LogEx.d("TopicForwardActivity", "callVoip() teId == " + te.getId() + " voipType == " + voipType);
        // When a conference cannot start now, the user gets a toast and no command is sent.
        if (!JoinListActivity.IsStartingConfEnabled()) {
            LogEx.d("TopicForwardActivity", "JoinListActivity.IsStartingConfEnabled() == " + JoinListActivity.IsStartingConfEnabled() + " will Return");
            Toast.makeText(this, getString(R.string.calling_try_again), Toast.LENGTH_LONG).show();
            return;
        }
        showLoadingDialog();
        LogEx.d("TopicForwardActivity", "callVoip() 2 server!");
        Command cmd = Command.create(
                "/acucom/IMessageModule/startVoip2Server",
                te.getId(), voipType);
        cmd.addOnCommandResultListener(new Command.OnCommandResultListener() {
            @Override
            public void onCommandResult(CommandResult result) {
                CommandResult.ResultType resultType = result.getResultType();
                switch (resultType) {
                    case Success:
                        VoipConfig conf = (VoipConfig) result.getResult();
                        // The config is given the remote title and icon path before reaching the
                        // handler; a null config is still posted.
                        if (null != conf) {
                            conf.setRemoteTitle(getTeTitleLogical(te));
                            conf.setRemoteLocalIconPath(DataUtil.getIconStorePathByTe(te));
                        }
                        Message msg = new Message();
                        msg.what = CALLVIDEO_FROMSERVER_SUCCESS;
                        msg.obj = conf;
                        handler.sendMessage(msg);

                        break;

                    case Failed:
                        Message failedMsg = new Message();
                        failedMsg.obj = result.getError().getMessage();
                        failedMsg.what = CALLVIDEO_FROMSERVER_FAILED;
                        handler.sendMessage(failedMsg);
                        break;
                }
            }
        });

        try {
            CommandCenter.getInstance().sendCommand(cmd);
        } catch (MException e) {
            e.printStackTrace();
            Message err = new Message();
            err.obj = e.getMessage().toString();
            err.what = CALLVIDEO_FROMSERVER_FAILED;
            handler.sendMessage(err);
        }
    }

    protected void showLoadingDialog() {
        // Cancelling matches every command whose path fits the pattern "/acucom/.*", so both call
        // commands and any others under that prefix are cancelled.
        ProgressDialogUtil.showLoading(TopicForwardActivity.this, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                CommandCenter.getInstance().cancelCommand("/acucom/.*");
                dialog.dismiss();
            }
        });
    }

    private void showConnetDialogLogical(final WebRTCConfig webRTCConfig, long expireTimeInMs) {
        LogEx.d("TopicForwardActivity", "showConnetDialogLogical() called with: expireTime = [" + expireTimeInMs
                + "]");
        // The popup is created once and reused; its title and cancel action are set again on each
        // show.
        if (conectPop == null) {
            conectPop = new ConnectPopWindow(TopicForwardActivity.this);
        }
        conectPop.setTitle(clickedTe.getTitle());
        // Cancel clears the pending config, tells the server through WebRtcUtil with 0, and closes
        // the popup, which finishes the activity.
        conectPop.setCancelOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runtime.getInstance().setWebRTCConfig(null);
                WebRtcUtil.cancelWebRTC2Server(webRTCConfig, 0);

                dismissConnetDialog();
            }
        });
        conectPop.showPopWindow(rootView, null);
        // Sets the connecting flag in Runtime; dismissConnetDialog or onActivityDestroy resets it.
        Runtime.getInstance().setWebRtcConnetting(true);
        // The ring starts once loading finishes, and the timer closes the popup after
        // expireTimeInMs.
        initVoipPool();
        startWebRtcConectTimer(expireTimeInMs);
    }

    private void dismissConnetDialog() {
        // The sound is stopped in every case, but the flag and timer are reset only when the popup
        // is showing.
        stopVoipSound();
        if (conectPop != null && conectPop.isShowing()) {
            conectPop.dismiss();
            Runtime.getInstance().setWebRtcConnetting(false);
            stopWebRtcConectTimer();
        }
        // finish runs whether or not a popup was open.
        finish();
    }

    private void initVoipPool() {
        LogEx.d("BaseNewActivity", "initPool: ");
        if (pool == null) {
            // One stream at a time on the system audio stream.
            pool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
        }

        if (sourceid == null) {
            // Loads the ring only once per pool; after stopVoipSound both are null, so the next
            // call loads it again.
            sourceid = pool.load(TopicForwardActivity.this, R.raw.voip_calling, 0);
        }

        // SoundPool loads asynchronously, so playback is triggered through the handler when
        // loading completes rather than right after load.
        pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                handler.sendEmptyMessage(PLAY_CALLING_SOUND);
            }
        });
    }

    private void playVoipSound() {
        LogEx.d("BaseNewActivity", "playSound: ");
        // A sound id of 0 is treated as not loaded. Loop -1 repeats until the sound is stopped, at
        // one tenth volume on both channels and normal rate.
        if (pool != null && sourceid != null && sourceid != 0) {
            // play(int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate)
            pool.play(sourceid, 0.1f, 0.1f, 0, -1, 1f);
        }
    }

    private void stopVoipSound() {
        LogEx.d("BaseNewActivity", "stopSound: ");
        if (pool != null && sourceid != null) {
            pool.stop(sourceid);
            // Releasing and nulling both fields forces initVoipPool to build a new pool next time;
            // a second call finds pool null and does nothing.
            pool.release();
            pool = null;
            sourceid = null;
            LogEx.d("BaseNewActivity", "stopSound: called");
        }
    }

    private void startWebRtcConectTimer(Long expireTimeInMs) {
        LogEx.d("TopicForwardActivity", "startWebRtcConectTimer() isWebRtcConectTimerScheduled == " + isWebRtcConectTimerScheduled);
        // Timer and task are created lazily and kept until stopWebRtcConectTimer.
        if (webRtcConectTimer == null) {
            webRtcConectTimer = new Timer();
        }

        if (webRtcConectTimerTask == null) {
            webRtcConectTimerTask = new TimerTask() {
                @Override
                public void run() {
                    LogEx.d("TopicForwardActivity", "startWebRtcConectTimer() webRtcConectTimerTask task Do will send WEBRTC_CONNECT_DLG_TIMEOUT" );
                    handler.sendEmptyMessage(WEBRTC_CONNECT_DLG_TIMEOUT);
                }
            };
        }

        // For example, expireTimeInMs 30000 fires 30 s later. Null falls back to 60 * 1000 = 60000
        // ms, but showConnetDialogLogical passes a primitive long, which is boxed and never null.
        if (webRtcConectTimer != null && webRtcConectTimerTask != null && !isWebRtcConectTimerScheduled) {
            long timeOut = 60 * 1000;
            if (expireTimeInMs != null) {
                timeOut = expireTimeInMs;
            }
            webRtcConectTimer.schedule(webRtcConectTimerTask, timeOut);
            isWebRtcConectTimerScheduled = true;
        }
    }

    private void stopWebRtcConectTimer() {
        LogEx.d("TopicForwardActivity", "stopWebRtcConectTimer()");
        if (webRtcConectTimer != null) {
            // A cancelled Timer or TimerTask cannot be scheduled again, so both are dropped and
            // the next start creates new ones.
            webRtcConectTimer.cancel();
            webRtcConectTimer = null;
        }

        if (webRtcConectTimerTask != null) {
            webRtcConectTimerTask.cancel();
            webRtcConectTimerTask = null;
        }

        isWebRtcConectTimerScheduled = false;
    }

    private void dealWithListViewItemOnClickedLogical(TopicEntity te) {
        // A null entity is ignored and clickedTe is left as it was.
        if (te == null) {
            return;
        }
        clickedTe = te;
        //判断什么类型
        if (TYPE_FORWARDTOPIC.equals(fromType)) {
            showDialog(SHOWCON_TOPICFORWARD_CONFIRM_DIALOG);

        } else if (TYPE_SHAREFILE.equals(fromType)) {
            showDialog(SHOWCON_SHAREFILE_CONFIRM_DIALOG);

        } else if (TYPE_VOIPCALL.equals(fromType)) {
            showDialog(SHOWCON_VOIPCALL_CONFIRM_DIALOG);

        } else if (TYPE_FORWARDNODE.equals(fromType)) {
            // forwardNode is reachable only from a list click, not from broadcast 103.
            showDialog(SHOWCON_NODE_CONFIRM_DIALOG);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the header's create-new-chat view is wired to this listener.
        if (v == createNewChatTv) {
            Intent intent = new Intent(TopicForwardActivity.this, CreateChatGroupActivity.class);
            // Call mode tells CreateChatGroupActivity wherefrom 105; every other mode sends
            // modleType 0 and wherefrom 103. Both send curIsRoot and use request code 0.
            if (TYPE_VOIPCALL.equals(fromType)) {
                intent.putExtra("wherefrom", 105);
            } else {
                intent.putExtra("modleType", 0);
                intent.putExtra("wherefrom", 103);
            }
            intent.putExtra("curIsRoot", true);
            startActivityForResult(intent, 0);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Runs only on the first back press, not on key repeats; goBackLogic does not consume the
        // event, so super still handles back.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            LogEx.d("TopicForwardActivity", "onKeyDown()");
            goBackLogic();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The up arrow gets the same cleanup as back; super still handles the item.
        if (itemId == android.R.id.home) {
            LogEx.d("TopicForwardActivity", "onOptionsItemSelected() itemId == android.R.id.home");
            goBackLogic();
        }
        return super.onOptionsItemSelected(item);
    }

    private void goBackLogic() {
        LogEx.d("TopicForwardActivity", "goBackLogic() fromType == " + fromType);
        // A "picture_multy" type clears the shared picked-image list in Runtime, which none of the
        // other types do.
        if ("picture_multy".equals(fromType)) {
            Runtime.getInstance().getImagePickedList().clear();
        }
    }

    @Override
    protected void onActivityDestroy() {
        // The receiver registered in onActivityCreate is removed first, so no broadcast arrives
        // during teardown.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        stopVoipSound();
        // Unlike dismissConnetDialog, this closes the popup without calling finish, since the
        // activity is already being destroyed.
        if (conectPop != null && conectPop.isShowing()) {
            conectPop.dismiss();
            Runtime.getInstance().setWebRtcConnetting(false);
        }
        stopWebRtcConectTimer();
        // Removes a timeout message already posted, so it cannot reach the handler after destroy.
        handler.removeMessages(WEBRTC_CONNECT_DLG_TIMEOUT);
        super.onActivityDestroy();
    }

    private String getTeTitleLogical(TopicEntity te) {
        // A null entity gives a null title. Otherwise the entity's own title is used, falling back
        // to DataUtil with the current user when that title is null.
        if (te == null) {
            return null;
        }

        return te.getTitle() != null ? te.getTitle()
                : DataUtil.getTeTileLogical(te, loginer);
    }
}
