package com.calviren.views;

import android.app.Activity;
import android.app.PictureInPictureParams;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calviren.cloud.R;
import com.calviren.config.WebRTCConferenceConfig;
import com.calviren.data.ConferenceCaller;
import com.calviren.data.MemberBean;
import com.calviren.event.WebRTCConferenceEvent;
import com.calviren.event.WebRTCEventType;
import com.calviren.event.data.WebRTCAddMemData;
import com.calviren.views.floatview.ConferenceFloatService;
import com.calviren.views.notify.ConferenceNotifyForegroundService;
import com.calviren.views.util.PermissionUtil;
import com.calviren.views.util.TimeUtil;
import com.calviren.views.util.Utils;
import com.calviren.views.webrtc.TCRuntime;
import com.calviren.views.webrtc.WebRTCManager;
import com.lornevo.activities.MemberChooseActivity;
import com.lornevo.activities.event.FinishMemberActivityEvent;
import com.lornevo.activities.manager.dummy.util.RxBus;
import com.lornevo.activities.module.webrtcconferecne.WebRTCConferenceModule;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.messagecenter.event.conference.EndConferenceEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.disposables.Disposable;

import org.webrtc.EglBase;
import org.webrtc.MediaStreamTrack;
import org.webrtc.RendererCommon;
import org.webrtc.VideoTrack;

/**
 * The conference call screen. "caller" opens with the enter code and host of a conference just
 * started and connects at once; "answer" with an enter code connects as the callee; "answer"
 * without one (any case) first shows the incoming-call alert, and answering fetches the enter
 * code. Until the first remote member connects the connecting page shows, then the call controls
 * and one tile per member of TCRuntime.roomMembers (the local member first).
 */
public class ConferenceActivity extends AppCompatActivity implements WebRTCManager.PeerChangeListener,
        WebRTCManager.CurRoomUserStateChangeChange {

    private static final String EXTRA_ACTION_FROM = "actionFrom";
    private static final String EXTRA_ENTER_CODE = "enterCode";
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_CALL_TYPE = "callType";
    private static final String EXTRA_TIMEOUT = "wsConnectTimeout";
    private static final String EXTRA_CONFERENCE = "conference";
    private static final int MAX_TILES = 4;

    /**
     * Set when the screen opens; the speaker button does nothing while a headset is plugged in.
     */
    public boolean isConnectedHeadset;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, ConferenceViewRender> mVideoViews = new ConcurrentHashMap<>();
    private EglBase mEglBase;
    private WebRTCManager mWebRTCManager;
    private FrameLayout mVideoLayout;
    private ChatControlRoomFragment mControlFragment;
    private ConferenceCaller mConference;
    private MemberBean mMe;
    private String mActionFrom;
    private int mCallType;
    private boolean mSpeakerStatus;
    private boolean mConnected;
    private boolean mHungUp;
    private Disposable mAddUser;
    private Disposable mEnd;

    private final BroadcastReceiver mConferenceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            WebRTCConferenceEvent event = intent.getParcelableExtra("event");
            if (event == null) {
                return;
            }
            switch (event.getEventType()) {
                case WebRTCEventType.EXIT:
                    // the caller's wait ran out
                    Toast.makeText(ConferenceActivity.this, event.getMsg(), Toast.LENGTH_SHORT).show();
                    hangUp(true);
                    break;
                case WebRTCEventType.CALL_FINISH:
                    if (!isFinishing()) {
                        finish();
                    }
                    break;
                case WebRTCEventType.END_P2P:
                    // kicked out or ended by the server (a callee refused)
                    Toast.makeText(ConferenceActivity.this, R.string.conference_end, Toast.LENGTH_SHORT).show();
                    hangUp(false);
                    break;
                case WebRTCEventType.ADD_MEM:
                    // the members to add are picked on the chat app's member screen
                    WebRTCAddMemData members = (WebRTCAddMemData) event.getData();
                    MemberChooseActivity.show(ConferenceActivity.this, "ConferenceActivity", "ALL",
                            members == null ? 1 : members.getSize(), "", "add_user");
                    break;
            }
        }
    };

    public static void openActivity(Context context, String actionFrom, String enterCode, String url, int callType,
                                    long wsConnectTimeout, ConferenceCaller conferenceCaller) {
        Intent intent = new Intent(context, ConferenceActivity.class);
        intent.putExtra(EXTRA_ACTION_FROM, actionFrom);
        intent.putExtra(EXTRA_ENTER_CODE, enterCode);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_CALL_TYPE, callType);
        intent.putExtra(EXTRA_TIMEOUT, wsConnectTimeout);
        intent.putExtra(EXTRA_CONFERENCE, conferenceCaller);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conference);
        mVideoLayout = findViewById(R.id.wr_video_view);
        TCRuntime.isOpenSuccess = true;
        PermissionUtil.isNeedRequestPermission(this);

        Intent intent = getIntent();
        mActionFrom = intent.getStringExtra(EXTRA_ACTION_FROM);
        mCallType = intent.getIntExtra(EXTRA_CALL_TYPE, 1);
        mConference = (ConferenceCaller) intent.getSerializableExtra(EXTRA_CONFERENCE);
        if (mConference == null) {
            mConference = new ConferenceCaller();
        }
        mMe = mConference.getCurMemberBean();
        if (mMe == null) {
            mMe = new MemberBean(com.lornevo.runtime.Runtime.getInstance().getUserId());
            mMe.setName(com.lornevo.runtime.Runtime.getInstance().getCurrentUser().getName());
        }
        isConnectedHeadset = Utils.isHaveHeadsetOn();

        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mConferenceReceiver, new IntentFilter(TCRuntime.ACTION_FROM_CONFERENCE));
        // the members picked on the member screen are invited into this conference
        mAddUser = RxBus.create().toObservableE(FinishMemberActivityEvent.class).subscribe(e -> {
            List<String> ids = new ArrayList<>();
            for (Object picked : com.lornevo.runtime.Runtime.getInstance().getSelectionList()) {
                ids.add(((ContactUserGroup) picked).getId());
            }
            com.lornevo.runtime.Runtime.getInstance().getSelectionList().clear();
            WebRTCConferenceModule.getInstance().addUser(mConference.getConferenceId(), ids);
        });
        // the server ended this conference (event 112: the caller cancelled, the other member hung up)
        mEnd = RxBus.create().toObservableE(EndConferenceEvent.class)
                .filter(e -> mConference.getConferenceId().equals(e.getConferenceId()))
                .subscribe(e -> mHandler.post(() -> {
                    Toast.makeText(this, R.string.conference_end, Toast.LENGTH_SHORT).show();
                    hangUp(false);
                }));

        // "f_service" comes back from the notification to a conference that is already running.
        if ("f_service".equals(mActionFrom) && mWebRTCManager == null && !TCRuntime.roomMembers.isEmpty()) {
            mEglBase = EglBase.create();
            mWebRTCManager = WebRTCManager.create(mEglBase);
            bindManager();
            mConnected = true;
            showControls();
            for (MemberBean member : TCRuntime.roomMembers) {
                addView(member);
            }
            return;
        }

        mEglBase = EglBase.create();
        mWebRTCManager = WebRTCManager.create(mEglBase);
        mWebRTCManager.setCallType(mCallType);
        mSpeakerStatus = mWebRTCManager.isOpenSpeaker();
        bindManager();

        String enterCode = intent.getStringExtra(EXTRA_ENTER_CODE);
        String url = intent.getStringExtra(EXTRA_URL);
        if ("caller".equals(mActionFrom)) {
            // the incoming-call notification names the timeout "timeout"
            mWebRTCManager.initConfig(url, enterCode, intent.getLongExtra(EXTRA_TIMEOUT, intent.getLongExtra("timeout", 0)), mMe);
            showConnecting();
            mWebRTCManager.showLocalView((stream, id) -> addView(mMe));
        } else if (enterCode != null && !enterCode.isEmpty()) {
            answer(enterCode, url);
        } else {
            showAlert();
        }
    }

    private void bindManager() {
        mWebRTCManager.setPeerChangeListener(this);
        mWebRTCManager.setCurUserStateChangeChange(this);
        mWebRTCManager.setConnecStatusListener(() -> mHandler.post(this::onConnected));
        mWebRTCManager.setCallTimerListener(secs -> {
            if (mControlFragment != null) {
                mControlFragment.showTime(TimeUtil.secToTime(secs));
            }
        });
        mWebRTCManager.setForwardingManagerObserver(this::addTrack);
    }

    /**
     * Callee path: the local stream is made first, then signalling starts with the enter code.
     */
    private void answer(String enterCode, String url) {
        TCRuntime.isClickAnswer = true;
        mWebRTCManager.initFromAnswer(mMe);
        showConnecting();
        mWebRTCManager.showLocalView(null);
        addView(mMe);
        mWebRTCManager.createConnWhileAnswer(enterCode, url);
    }

    private void showAlert() {
        TcAlertFragment alert = TcAlertFragment.newInstance(mCallType, mConference.getNameTitle(), mActionFrom, mConference);
        alert.setOnCancelClickListener(v -> hangUp(false));
        alert.setOnClickAnswerListener(conferenceId -> {
            if (WebRTCConferenceConfig.sConferenceAnswer == null) {
                Toast.makeText(this, "no conference answer configured", Toast.LENGTH_SHORT).show();
                hangUp(false);
                return;
            }
            WebRTCConferenceConfig.sConferenceAnswer.answer(conferenceId, new WebRTCConferenceConfig.AnswerCallback() {
                @Override
                public void onEnter(String enterCode, String host) {
                    mHandler.post(() -> answer(enterCode, host));
                }

                @Override
                public void onError(String message) {
                    mHandler.post(() -> {
                        Toast.makeText(ConferenceActivity.this, message, Toast.LENGTH_SHORT).show();
                        hangUp(false);
                    });
                }
            });
        });
        replace(R.id.wr_connect_container, alert);
    }

    private void showConnecting() {
        ConnectingFragment connecting = ConnectingFragment.newInstance(mCallType, mConference.getNameTitle(), mActionFrom);
        connecting.setOnCancelClickListener(v -> hangUp(true));
        replace(R.id.wr_connect_container, connecting);
    }

    private void replace(int containerId, Fragment fragment) {
        if (!isFinishing() && !getSupportFragmentManager().isStateSaved()) {
            getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commitNow();
        }
    }

    /**
     * The first remote member is connected: the connecting page gives way to the call controls and
     * the foreground service keeps the call while the screen is away.
     */
    private void onConnected() {
        if (mConnected || isFinishing()) {
            return;
        }
        mConnected = true;
        Fragment connecting = getSupportFragmentManager().findFragmentById(R.id.wr_connect_container);
        if (connecting != null && !getSupportFragmentManager().isStateSaved()) {
            getSupportFragmentManager().beginTransaction().remove(connecting).commitNow();
        }
        showControls();
        Intent service = new Intent(this, ConferenceNotifyForegroundService.class);
        service.putExtra("targetUserName", mConference.getNameTitle());
        service.putExtra("conference", mConference);
        startService(service);
    }

    private void showControls() {
        mControlFragment = ChatControlRoomFragment.newInstance(mCallType, isConnectedHeadset);
        replace(R.id.wr_control_container, mControlFragment);
        mVideoLayout.setOnClickListener(v -> mControlFragment.showOrHide());
    }

    public boolean isConnected() {
        return mConnected;
    }

    @Override
    public void onAddView(MemberBean memberBean) {
        mHandler.post(() -> addView(memberBean));
    }

    @Override
    public void onRemoveView(MemberBean bean) {
        mHandler.post(() -> removeView(bean.getId()));
    }

    @Override
    public void onCurUserStateChange(MemberBean memberBean) {
        mHandler.post(() -> {
            ConferenceViewRender render = mVideoViews.get(mMe.getId());
            if (render != null && memberBean.getAvatar() != null) {
                mMe.setAvatar(memberBean.getAvatar());
                render.setUserData(mMe);
            }
        });
    }

    @Override
    public void onRemoteUserStateChange(MemberBean bean) {
        mHandler.post(() -> {
            for (MemberBean member : TCRuntime.roomMembers) {
                if (member.getId().equals(bean.getId())) {
                    member.setConnected(bean.isConnected());
                    member.setAudio(bean.getAudio());
                    member.setVideo(bean.getVideo());
                }
            }
            ConferenceViewRender render = mVideoViews.get(bean.getId());
            if (render != null) {
                render.setLoading(!bean.isConnected());
                render.setCallType(bean.getVideo() == 1 ? 2 : 1);
            }
        });
    }

    /**
     * A member joins the room once (at most four tiles); a known member only gets its data again.
     */
    private void addView(MemberBean bean) {
        if (bean.getId() == null || isFinishing()) {
            return;
        }
        MemberBean existing = null;
        for (MemberBean member : TCRuntime.roomMembers) {
            if (member.getId().equals(bean.getId())) {
                existing = member;
            }
        }
        if (existing == null) {
            if (TCRuntime.roomMembers.size() >= MAX_TILES) {
                return;
            }
            TCRuntime.roomMembers.add(bean);
            existing = bean;
        } else if (existing != bean) {
            existing.setConnected(bean.isConnected());
            existing.setAudio(bean.getAudio());
            existing.setVideo(bean.getVideo());
            if (bean.getName() != null) {
                existing.setName(bean.getName());
            }
        }
        ConferenceViewRender render = mVideoViews.get(existing.getId());
        if (render == null) {
            render = new ConferenceViewRender(this);
            render.getSurfaceViewRenderer().init(mEglBase.getEglBaseContext(), null);
            render.getSurfaceViewRenderer().setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            render.getSurfaceViewRenderer().setMirror(existing == mMe);
            mVideoViews.put(existing.getId(), render);
            mVideoLayout.addView(render);
            WebRTCManager.ProxyVideoSink sink = new WebRTCManager.ProxyVideoSink();
            sink.setTarget(render.getSurfaceViewRenderer());
            TCRuntime.getRendererMap().put(existing.getId(), sink);
            VideoTrack track = TCRuntime.roomVideoTrack.get(existing.getId());
            if (track != null) {
                track.addSink(sink);
            }
        }
        render.setUserData(existing);
        render.setLoading(existing != mMe && !existing.isConnected());
        render.setCallType(existing == mMe ? mCallType : (existing.getVideo() == 1 ? 2 : 1));
        layoutTiles();
        mWebRTCManager.changeCapture(TCRuntime.roomMembers.size());
    }

    private void removeView(String userId) {
        if (userId == null) {
            return;
        }
        WebRTCManager.ProxyVideoSink sink = TCRuntime.getRendererMap().remove(userId);
        if (sink != null) {
            sink.setTarget(null);
        }
        ConferenceViewRender render = mVideoViews.remove(userId);
        if (render != null) {
            render.getSurfaceViewRenderer().release();
            mVideoLayout.removeView(render);
        }
        for (MemberBean member : TCRuntime.roomMembers) {
            if (member.getId().equals(userId)) {
                TCRuntime.roomMembers.remove(member);
            }
        }
        layoutTiles();
        mWebRTCManager.changeCapture(TCRuntime.roomMembers.size());
    }

    /**
     * Remote tracks arrive keyed by the member id of their sender.
     */
    private void addTrack(MediaStreamTrack track, String userId) {
        mHandler.post(() -> {
            if (!(track instanceof VideoTrack)) {
                return;
            }
            WebRTCManager.ProxyVideoSink sink = TCRuntime.getRendererMap().get(userId);
            ConferenceViewRender render = mVideoViews.get(userId);
            if (sink != null && render != null) {
                ((VideoTrack) track).addSink(sink);
                render.setLoading(false);
                render.changeView();
            }
        });
    }

    /**
     * One member fills the screen, two split it, three or four share a 2x2 grid.
     */
    private void layoutTiles() {
        int width = mVideoLayout.getWidth() > 0 ? mVideoLayout.getWidth() : getResources().getDisplayMetrics().widthPixels;
        int height = mVideoLayout.getHeight() > 0 ? mVideoLayout.getHeight() : getResources().getDisplayMetrics().heightPixels;
        List<MemberBean> members = new ArrayList<>(TCRuntime.roomMembers);
        int size = members.size();
        for (int i = 0; i < size; i++) {
            ConferenceViewRender render = mVideoViews.get(members.get(i).getId());
            if (render == null) {
                continue;
            }
            FrameLayout.LayoutParams params;
            if (size == 1) {
                params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            } else if (size == 2) {
                params = new FrameLayout.LayoutParams(width, height / 2);
                params.topMargin = i * height / 2;
            } else {
                params = new FrameLayout.LayoutParams(width / 2, height / 2);
                params.leftMargin = (i % 2) * width / 2;
                params.topMargin = (i / 2) * height / 2;
            }
            render.setLayoutParams(params);
            render.setTvNameVisible(size > 1);
        }
    }

    /**
     * Ends the call on this side; sendCancel also tells the server (caller cancel or hang-up).
     */
    public void hangUp(boolean sendCancel) {
        if (mHungUp) {
            return;
        }
        mHungUp = true;
        mAddUser.dispose();
        for (String id : new ArrayList<>(mVideoViews.keySet())) {
            removeView(id);
        }
        if (mWebRTCManager != null) {
            mWebRTCManager.shutDown(sendCancel);
        }
        TCRuntime.isOpenSuccess = false;
        if (!isFinishing()) {
            finish();
        }
    }

    public void addMember() {
        List<String> ids = new ArrayList<>();
        for (MemberBean member : TCRuntime.roomMembers) {
            ids.add(member.getId());
        }
        WebRTCConferenceEvent event = new WebRTCConferenceEvent();
        event.setEventType(WebRTCEventType.ADD_MEM);
        event.setData(new WebRTCAddMemData(ids, ids.size()));
        Intent intent = new Intent(TCRuntime.ACTION_FROM_CONFERENCE);
        intent.putExtra("event", event);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * type "audio" or "video", change 1 on and 2 off: switched locally and told to the room.
     */
    public void changeDevice(String type, int change) {
        boolean on = change == 1;
        if ("audio".equals(type)) {
            toggleMic(on);
            mWebRTCManager.toggleAudio(change);
            if (mControlFragment != null) {
                mControlFragment.toggleMicView(on);
            }
        } else if ("video".equals(type)) {
            toggleCamera(on);
            mWebRTCManager.toggleVideo(change);
            if (mControlFragment != null) {
                mControlFragment.toggleOpenCameraView(on);
            }
        }
    }

    public void enterPIP() {
        if (Build.VERSION.SDK_INT >= 26) {
            enterPictureInPictureMode(new PictureInPictureParams.Builder().build());
        }
    }

    /**
     * The floating window needs the overlay permission; with it the call moves to that window.
     */
    public void requestPermission() {
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this)) {
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
        } else {
            Intent floatIntent = new Intent(this, ConferenceFloatService.class);
            floatIntent.putExtra("conference", mConference);
            startService(floatIntent);
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
        findViewById(R.id.wr_control_container).setVisibility(isInPictureInPictureMode ? View.GONE : View.VISIBLE);
    }

    public boolean getCameraStatus() {
        return mWebRTCManager.isOpenCamera();
    }

    public boolean getLocalTrackVisible() {
        return mWebRTCManager.isOpenCamera();
    }

    public boolean getSpeakerStatus() {
        return mSpeakerStatus;
    }

    public void setSpeakerStatus(boolean speakerStatus) {
        mSpeakerStatus = speakerStatus;
    }

    public boolean isMuteEnable() {
        return mWebRTCManager.isOpenMute();
    }

    public boolean isSpeakerOn() {
        return mWebRTCManager.isSpeackerOn();
    }

    public void toggleSpeaker(boolean enable) {
        mWebRTCManager.toggleSpeaker(enable);
        mSpeakerStatus = enable;
    }

    public void toggleMic(boolean enable) {
        mWebRTCManager.toggleMute(enable);
    }

    public void toggleCamera(boolean enable) {
        mWebRTCManager.toggleCamera(enable);
        ConferenceViewRender render = mVideoViews.get(mMe.getId());
        if (render != null) {
            render.setCallType(enable ? 2 : 1);
        }
    }

    public void switchCamera() {
        mWebRTCManager.switchCamera();
        ConferenceViewRender render = mVideoViews.get(mMe.getId());
        if (render != null) {
            render.getSurfaceViewRenderer().setMirror(mWebRTCManager.isFrontCamera());
        }
    }

    @Override
    public void onBackPressed() {
        // the call goes on in picture-in-picture; hanging up is the control's job
        enterPIP();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mConferenceReceiver);
        mAddUser.dispose();
        mEnd.dispose();
        mHandler.removeCallbacksAndMessages(null);
        if (isFinishing() && !mHungUp && !mConnected) {
            hangUp(false);
        }
        if (mEglBase != null) {
            mEglBase.release();
        }
        super.onDestroy();
    }
}
