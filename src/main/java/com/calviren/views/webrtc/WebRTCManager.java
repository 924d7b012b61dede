/*
 * Runs one Android audio and video conference session on the WebRTC library. A single lazily
 * created instance builds a PeerConnectionFactory, captures camera and microphone into a local
 * stream, connects to a signalling service and then hands the local tracks to a ForwardingManager
 * that relays them to peers. Calls come in this order: create(EglBase) builds the factory, takes
 * audio focus and registers headset receivers; initConfig or initFromAnswer sets the session;
 * showLocalView builds the local stream and, when an enter code is known, starts signalling, whose
 * verify reply supplies the user id and TURN servers for the forwarding manager. Signalling events
 * about users joining, leaving or changing become MemberBean objects passed to listeners, while
 * shared lists in TCRuntime hold members and video tracks by id. shutDown tears the whole session
 * down, and closeLastLastConnect does a partial teardown that keeps the factory.
 */
package com.calviren.views.webrtc;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.audiofx.AcousticEchoCanceler;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calviren.cloud.R;
import com.calviren.config.WebRTCConferenceConfig;
import com.calviren.data.MemberBean;
import com.lornevo.http.webrtc_conference.VerifyResponse;
import com.calviren.event.WebRTCConferenceEvent;
import com.calviren.event.WebRTCEventType;
import com.calviren.modules.forwarding.ForwardingManager;
import com.calviren.modules.forwarding.listeners.ForwardingManagerObserver;
import com.calviren.modules.signal.SignalErrors;
import com.calviren.modules.signal.SignalManager;
import com.calviren.modules.signal.SignalManagerBuilder;
import com.calviren.modules.signal.data.PostMsgData;
import com.calviren.modules.signal.models.MediaUser;
import com.calviren.modules.util.TCContexRuntime;
import com.calviren.tccore.error.CoreException;
import com.calviren.tccore.modules.imclient.data.IMData;
import com.calviren.tccore.modules.imclient.impls.websocket.ChannelStatus;
import com.calviren.tccore.utils.EventManager;
import com.calviren.tccore.utils.LoggerEx;
import com.calviren.views.ChatControlRoomFragment;
import com.calviren.views.ConferenceActivity;
import com.calviren.views.IViewCallback;
import com.calviren.views.floatview.ConferenceFloatService;
import com.calviren.views.notify.ConferenceNotifyForegroundService;
import com.calviren.views.util.Utils;
import com.calviren.views.util.json.Json;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.Logging;
import org.webrtc.MediaCodecVideoDecoder;
import org.webrtc.MediaCodecVideoEncoder;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoDecoderFactory;
import org.webrtc.VideoEncoderFactory;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.audio.AudioDeviceModule;
import org.webrtc.audio.JavaAudioDeviceModule;
import org.webrtc.voiceengine.WebRtcAudioUtils;

/**
 * All session state lives in instance fields of the one object returned by create(). Only the
 * forwarding manager build and the factory disposal share a lock; every other field is read and
 * written without synchronisation.
 */
public class WebRTCManager {
    public final static String TAG = "WebRTCManager";
    private final static String TAG1 = ConferenceActivity.class.getName();

    public static final String VIDEO_CODEC_H264 = "H264";
    private static final String VIDEO_TRACK_ID = "ARDAMSv0";
    private static final String AUDIO_TRACK_ID = "ARDAMSa0";
    private static final int VIDEO_RESOLUTION_WIDTH = 720;
    private static final int VIDEO_RESOLUTION_HEIGHT = 1280;
    /**
     * Portrait low-resolution pair that changeCapture passes when the room has three or four
     * members.
     */
    private static final int LOW_VIDEO_RESOLUTION_WIDTH = 360;
    private static final int Low_VIDEO_RESOLUTION_HEIGHT = 640;

    /**
     * Keys of audio constraints that createAudioConstraints adds as mandatory entries, each with a
     * "true" or "false" string value.
     */
    private static final String AUDIO_ECHO_CANCELLATION_CONSTRAINT = "googEchoCancellation";
    private static final String AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT = "googAutoGainControl";
    private static final String AUDIO_HIGH_PASS_FILTER_CONSTRAINT = "googHighpassFilter";
    private static final String AUDIO_NOISE_SUPPRESSION_CONSTRAINT = "googNoiseSuppression";

    private EglBase mEglBase;
    private PeerConnectionFactory mFactory;
    private VideoSource mVideoSource;
    private AudioSource mAudioSource;
    /**
     * Holds the TURN servers built from the signalling verify reply, which are passed to the
     * forwarding manager as its relay list; each verify appends to it.
     */
    private ArrayList<PeerConnection.IceServer> mICEServers = new ArrayList<>();

    /**
     * Replaced by the userId from the verify reply, so it stays empty until signalling has
     * started; the p2p.status listener passes whatever value it holds at that moment.
     */
    private String myUserId = "";


    private SurfaceTextureHelper surfaceTextureHelper;
    private VideoCapturer captureAndroid;
    private SharedPreferences mDefaultSharedPreferences;

    private Context mContext;
    private ForwardingManager mgr;
    private SignalManager signalManager;

    /**
     * mTimerCaller is the per-second call timer started once a remote peer connects; mTimer_out is
     * the one-shot timeout from initConfig, which hideConnectWindow cancels before starting the
     * call timer.
     */
    private Disposable mTimerCaller;
    private Disposable mTimer_out;
    private CallTimerListener mTimerListener;
    /**
     * Holds the wanted speaker state, not the actual audio route: setCallType sets it, and a
     * headset disconnect reads it to restore the route.
     */
    private boolean openSpeaker = false;


    /**
     * Created lazily by getInstance; create() runs init again on this same object every time it is
     * called.
     */
    private static WebRTCManager mWebRTCManger;
    /**
     * Receives media-button intents; it reads the key code from the KeyEvent extra and returns
     * early when that extra is absent.
     */
    public static class MediaButtonReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
                KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                if (event == null) {
                    return;
                }
                int keycode = event.getKeyCode();
            }
        }
    }


    private  VideoTrack _localVideoTrack;
    private AudioTrack _localAudioTrack;


    /**
     * True only while a local video track exists and is enabled; false before showLocalView has
     * built the track.
     */
    public boolean isOpenCamera() {
        return _localVideoTrack == null ? false : _localVideoTrack.enabled();
    }


    /**
     * Returns true when the local audio track is enabled, meaning the microphone is being sent;
     * false while no track exists.
     */
    public boolean isOpenMute() {
        return _localAudioTrack == null ? false : _localAudioTrack.enabled();
    }

    /**
     * UI callbacks set by the view layer. The signalling listeners call mCurUserStateChangeChange,
     * mPeerChangeListener and mConnecStatusListener without null checks, so they must be set
     * before signalling starts.
     */
    private CurRoomUserStateChangeChange mCurUserStateChangeChange;
    private PeerChangeListener mPeerChangeListener;
    private ChatControlRoomFragment mChatRoomFragment;
    private ConnectStatusListener mConnecStatusListener;


    public void setPeerChangeListener(PeerChangeListener peerChangeListener) {
        this.mPeerChangeListener = peerChangeListener;
    }

    public VideoTrack get_localVideoTrack() {
        return _localVideoTrack;
    }

    public int getCallType() {
        return mCallType;
    }

    public boolean isOpenSpeaker() {
        return openSpeaker;
    }

    /**
     * Reads the live AudioManager state, which can differ from the wanted state held in
     * openSpeaker.
     */
    public boolean isSpeackerOn() {
        return mAudioManager.isSpeakerphoneOn();
    }

    public void setOpenSpeaker(boolean openSpeaker) {
        this.openSpeaker = openSpeaker;
    }

    private int mCallType;

    /**
     * Type 2 turns the wanted speaker state on and any other type turns it off. createLocalStream
     * also reads the type, enabling the camera track for 2 and disabling it for 1.
     */
    public void setCallType(int callType) {
        this.openSpeaker = 2 == callType;
        this.mCallType = callType;
    }


    public void setControlView(ChatControlRoomFragment chatRoomFragment) {
        this.mChatRoomFragment = chatRoomFragment;
    }



    /**
     * Double-checked locking: the class lock is taken only while no instance exists yet.
     */
    private static WebRTCManager getInstance() {
        if (mWebRTCManger == null) {
            synchronized (WebRTCManager.class) {
                if (mWebRTCManger == null) {
                    mWebRTCManger = new WebRTCManager();
                }
            }
        }
        return mWebRTCManger;
    }

    /**
     * Each call runs init again with the given EglBase. The factory is built only when none
     * exists, but audio focus is requested and headset receivers are registered on every call.
     */
    public static WebRTCManager create(EglBase mEglBase) {
        WebRTCManager webRTCManger = getInstance();
        webRTCManger.init(mEglBase);
        return webRTCManger;
    }

    private MemberBean mLocalMember;


    private WebRTCManager() {
    }

    /**
     * Sets only the local member; unlike initConfig it starts no timeout and leaves host and enter
     * code unchanged.
     */
    public void initFromAnswer(MemberBean localMember) {
        mLocalMember = localMember;
    }


    private String mHost;
    private String mEnterCode;

    /**
     * cmsTime is in milliseconds, because initTimerOut counts 1 ms ticks; a value of 0 or less
     * starts no timeout at all.
     */
    public void initConfig(String host, String enterCode, long cmsTime, MemberBean localMember) {
        mHost = host;
        mEnterCode = enterCode;
        this.mLocalMember = localMember;
        this.initTimerOut(cmsTime);
    }

    /**
     * Takes audio off the loudspeaker, lets dealWithBluetoochLogical move it to Bluetooth SCO when
     * Bluetooth is on, then refreshes the speaker button if a control view is set.
     */
    private void handleHeadsetConnected() {
        if (mAudioManager != null) {
            mAudioManager.setSpeakerphoneOn(false);
        }
        this.dealWithBluetoochLogical();
        if (mChatRoomFragment != null) {
            mChatRoomFragment.refreshSpeakerView();
        }
    }

    /**
     * False when there is no audio manager or the device cannot use SCO outside a phone call, and
     * in that case no Bluetooth routing is done.
     */
    private boolean isDeviceSupportBluetooch() {
        return mAudioManager == null ? false : mAudioManager.isBluetoothScoAvailableOffCall();
    }


    /**
     * With Bluetooth on, it switches to communication mode and starts SCO; with Bluetooth off, it
     * returns to normal mode through releaseBuleetoothRes.
     */
    private void dealWithBluetoochLogical() {
        if (mAudioManager == null) {
            return;
        }
        if (!isDeviceSupportBluetooch()) {
            return;
        }
        if (Utils.isBluetoothON()) {
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            try {
                mAudioManager.setBluetoothScoOn(true);
                mAudioManager.startBluetoothSco();
            } catch (NullPointerException e) {
                Log.d(TAG, "dealWithBluetoochLogical: error == " + e.getMessage());
            }
        } else {
            releaseBuleetoothRes();
        }
    }

    /**
     * Returns to normal mode and stops SCO; a NullPointerException, including one from a null
     * audio manager, is ignored.
     */
    private void releaseBuleetoothRes() {
        try {
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
            mAudioManager.setBluetoothScoOn(false);
            mAudioManager.stopBluetoothSco();
        } catch (NullPointerException e) {

        }
    }

    /**
     * Fetched once when the object is built and again in init, both times from the shared runtime
     * context.
     */
    private AudioManager mAudioManager = (AudioManager) TCContexRuntime.getInstance().getContext()
            .getSystemService(Context.AUDIO_SERVICE);

    /**
     * mEglBase and the preferences must be set before createConnectionFactory, because the factory
     * code uses the EGL context and reads the echo-canceller flags from the preferences.
     */
    private void init(EglBase mEglBase) {
        mContext = TCContexRuntime.getInstance().getContext();

        this.mEglBase = mEglBase;

        mDefaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(TCContexRuntime.getInstance().getContext());

        mAudioManager = (AudioManager) TCContexRuntime.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);

        createConnectionFactory();

        // Focus is requested on the voice-call stream. The listener below reapplies headset
        // routing whenever focus is regained.
        mAudioManager.requestAudioFocus(mAudioFocusChangeListener,
                AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
        this.dealWithBluetoochLogical();

        this.registerHeadsetPlugReceiver();

    }

    /**
     * On regained focus, and only when a headset is detected, it reruns the connected-headset
     * routing; focus losses are ignored.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = focusChange -> {
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            if (Utils.isHaveHeadsetOn()) {
                this.handleHeadsetConnected();
            }
        }
    };


    /**
     * Makes sure the connect window is hidden, and the call timer started, only for the first
     * remote user seen as connected. closeLastLastConnect and shutDown set it back to true.
     */
    private boolean isShowConectWindow = true;

    /**
     * Starts signalling without building a local stream. initForwardingManager later reads the
     * tracks of mLocalStream, so showLocalView must have run before the verify reply arrives.
     */
    public void createConnWhileAnswer(String enterCode, String host) {
        mEnterCode = enterCode;
        mHost = host;
        initSignalManager();
    }

    /**
     * The event listeners are registered on every call, while the signal manager is built and
     * started only when none exists.
     */
    private void initSignalManager() {

        Logger.t("Conference").d("host:" + mHost + "enter code:" + mEnterCode);
        SignalManagerBuilder signalManagerBuilder = new SignalManagerBuilder().withHost(mHost).withClassToken(mEnterCode);
        // Builds a forwarding manager when the channel reports connected and none exists, for
        // example after a signal error has shut the previous one down.
        EventManager.getInstance().registerEventListener("p2p.status", (String event, ChannelStatus channelStatus) -> {
            if ("connected".equals(channelStatus.getType()) && mgr == null) {
                initForwardingManager(myUserId, mICEServers);
            }
        });

        // Maps each added MediaUser to a MemberBean. A missing audio value becomes 1 and a missing
        // video value becomes 2; other values pass through unchanged.
        EventManager.getInstance().registerEventListener("signal.data.UserAdded", (event, mediaUsers) -> {
            if (mediaUsers == null) {
                return;
            }
            for (MediaUser mediaUser : mediaUsers) {

                // The first remote user who is already connected hides the connect window and
                // starts the call timer; the gate flag stops this from repeating.
                if (mediaUser.getConnected() && !mediaUser.getCurrentUser()) {
                    if (isShowConectWindow) {
                        isShowConectWindow = false;
                        this.hideConnectWindow();
                    }
                }
                MemberBean bean = new MemberBean(mediaUser.getId());
                bean.setName(mediaUser.getName());
                int audio = mediaUser.getAudio() == null ? 1 : mediaUser.getAudio();
                int video = mediaUser.getVideo() == null ? 2 : mediaUser.getVideo();
                bean.setAudio(audio);
                if (mediaUser.getIcon() != null) {
                    bean.setAvatar(mediaUser.getIcon());
                }
                bean.setVideo(video);
                bean.setConnected(mediaUser.getConnected());
                if (!mediaUser.getCurrentUser()) {

                    // With exactly one entry in the shared member list, such as only the local
                    // member added by createLocalStream, a remote user gets a view only once
                    // connected. With more entries every remote user gets one, and with an empty
                    // list none is added.
                    if (TCRuntime.roomMembers.size() == 1) {
                        if (mediaUser.getConnected()) {
                            Logger.t("WebRTCManager").d("e_MESSAGE_USER_ADDED add view ");
                            mPeerChangeListener.onAddView(bean);
                        }
                    } else if (TCRuntime.roomMembers.size() > 1) {
                        Logger.t("WebRTCManager").d("e_MESSAGE_USER_ADDED add view ");
                        mPeerChangeListener.onAddView(bean);
                    }
                } else {

                    // For the current user, only the avatar of the matching shared entry is
                    // updated, and only when the event carries an icon; the listener still gets
                    // the whole bean.
                    for (MemberBean localBean : TCRuntime.roomMembers) {
                        if (localBean.getId().equals(bean.getId())) {
                            if (mediaUser.getIcon() != null) {
                                localBean.setAvatar(mediaUser.getIcon());
                            }
                        }
                    }
                    mCurUserStateChangeChange.onCurUserStateChange(bean);
                }
            }
        });


        // Each leaving user is passed to onRemoveView as a bean with id, name, audio (1 when
        // missing), avatar and connected flag; video is not set.
        EventManager.getInstance().registerEventListener("signal.data.UserLeft", (event, left) -> {
            if (left == null) {
                return;
            }
            for (MediaUser leftUser : left) {

                MemberBean bean = new MemberBean(leftUser.getId());
                bean.setName(leftUser.getName());
                int left_audio = leftUser.getAudio() == null ? 1 : leftUser.getAudio();
                bean.setAudio(left_audio);
                bean.setAvatar(leftUser.getIcon());
                bean.setConnected(leftUser.getConnected());
                mPeerChangeListener.onRemoveView(bean);
            }
        });

        // Unlike UserAdded, the connected flag may be null here, so both uses of it are guarded.
        EventManager.getInstance().registerEventListener("signal.data.UserChanged", (event, mediaUsers) -> {

            if (mediaUsers == null) {
                return;
            }


            for (MediaUser mediaUser : mediaUsers) {
                boolean isNew = true;
                if (mediaUser.getConnected() != null) {
                    if (mediaUser.getConnected() && !mediaUser.getCurrentUser()) {
                        if (isShowConectWindow) {
                            isShowConectWindow = false;
                            hideConnectWindow();
                        }
                    }
                }

                MemberBean bean = new MemberBean(mediaUser.getId());

                bean.setName(mediaUser.getName());
                int video = mediaUser.getVideo() == null ? 2 : mediaUser.getVideo();
                bean.setAudio(mediaUser.getAudio()==null? 1:mediaUser.getAudio());
                bean.setVideo(video);
                if (mediaUser.getIcon() != null) {
                    bean.setAvatar(mediaUser.getIcon());
                }
                if (mediaUser.getConnected()!=null) {
                    bean.setConnected(mediaUser.getConnected());
                }
                // This calls getCurrentUser() without a null guard, unlike getConnected() above.
                if (mediaUser.getCurrentUser()) {

                    for (MemberBean localBean : TCRuntime.roomMembers) {
                        if (localBean.getId().equals(bean.getId())) {
                            if (mediaUser.getIcon() != null) {
                                localBean.setAvatar(mediaUser.getIcon());
                            }
                        }
                    }
                    mCurUserStateChangeChange.onCurUserStateChange(bean);
                } else {
                    // A remote user already in the shared member list is reported as a state
                    // change; one not yet listed gets a new view, so a change for an unknown user
                    // is handled like a join.
                    for (MemberBean memberBean : TCRuntime.roomMembers) {
                        if (memberBean.getId().equals(mediaUser.getId())) {
                            isNew = false;
                            break;
                        }
                    }
                    if (!isNew) {
                        mCurUserStateChangeChange.onRemoteUserStateChange(bean);
                    } else {
                        mPeerChangeListener.onAddView(bean);
                    }
                }
            }
        });


        // Only KICKED and BYE act: they broadcast END_P2P locally and shut the forwarding manager
        // down. All other error codes are ignored.
        EventManager.getInstance().registerEventListener("signal.error", (String event, CoreException exception) -> {
            int errorCode = exception.getCode();
            if (errorCode == SignalErrors.KICKED || errorCode == SignalErrors.BYE) {
                Intent intent = new Intent(TCRuntime.ACTION_FROM_CONFERENCE);
                WebRTCConferenceEvent webRTCConferenceEvent = new WebRTCConferenceEvent();
                webRTCConferenceEvent.setEventType(WebRTCEventType.END_P2P);
                intent.putExtra("event", webRTCConferenceEvent);
                LocalBroadcastManager.getInstance(TCContexRuntime.getInstance().getContext()).sendBroadcast(intent);
                if (mgr != null) {
                    mgr.shutdown();
                    mgr = null;
                }
            }
        });

        // The verify reply is read twice, once for userId and once as a VerifyResponse. Each TURN
        // server becomes a turn:ip:port URL with username and credential, so host h and port 3478
        // give turn:h:3478.
        if (signalManager == null) {
            signalManager = signalManagerBuilder.build();
            signalManager.start().then(o -> {
                myUserId = o.getString("userId");
                String json = o.toString();
                VerifyResponse verifyResponse = Json.getInstance().fromJson(json, VerifyResponse.class);
                for (VerifyResponse.TurnServer turnServer : verifyResponse.getTurnServers()) {

                    PeerConnection.IceServer iceServer = PeerConnection.IceServer.builder("turn:" + turnServer.getIp() + ":" + turnServer.getPort()).setUsername(turnServer.getUsername()).setPassword(turnServer.getCredential()).createIceServer();
                    mICEServers.add(iceServer);
                }
                initForwardingManager(myUserId, mICEServers);
                Logger.t(TAG).d(verifyResponse);
                return null;
            });
        }
    }

    /**
     * Notifies the UI, cancels the pending timeout so a connected call no longer expires, and
     * starts the per-second call timer if it is not already running.
     */
    private void hideConnectWindow() {
        mConnecStatusListener.onHideConnWindow();
        if (mTimer_out != null && !mTimer_out.isDisposed()) {

            mTimer_out.dispose();
        }
        initTimer();
    }


    public void setConnecStatusListener(ConnectStatusListener connecStatusListener) {
        this.mConnecStatusListener = connecStatusListener;

    }

    /**
     * Sends the new video state through signalling only; the local track itself is switched by
     * toggleCamera.
     */
    public void toggleVideo(int toWhat) {
        if (signalManager != null) {
            signalManager.switchVideo(toWhat);
        }
    }

    /**
     * Sends the new audio state through signalling only; the local audio track is switched by
     * toggleMute.
     */
    public void toggleAudio(int toWhat) {
        if (signalManager != null) {
            signalManager.switchAudio(toWhat);
        }
    }

    /**
     * Shared by the forwarding manager build and the factory disposal in shutDown, so the factory
     * cannot be disposed while a manager is being built on it.
     */
    private final Object forwardManagerLock = new Object();

    /**
     * A new manager is built only while the factory exists. Its message sender wraps each outgoing
     * message as a postMsg payload sent through signalManager and reports success, or error code 0
     * with the message, to the listener.
     */
    private void initForwardingManager(String myUserId, ArrayList<PeerConnection.IceServer> iceServers) {
        this.myUserId = myUserId;
        synchronized (forwardManagerLock) {


            if (mFactory != null) {
                mgr = new ForwardingManager.Builder()
                        .configMessageSender((message, listener) -> {
                            PostMsgData postMsgData = IMData.buildSendingData("postMsg", PostMsgData.class);
                            postMsgData.setMsg(message.getContent().getMsg());
                            postMsgData.setTargets(message.getContent().getTargets());
                            signalManager.sendData(postMsgData).then(o -> {
                                listener.onSuccess();
                                return null;
                            }).error(e -> {
                                listener.onError(0, e.getMessage());
                            });
                        })
                        .configTurns(iceServers)
                        .configMyUserId(myUserId)
                        .configObserver((track, streamId) -> {
                            // Remote video tracks are stored in the shared track map under their
                            // stream id before the observer, if set, sees any track.
                            if (track instanceof VideoTrack) {
                                TCRuntime.roomVideoTrack.put(streamId, (VideoTrack) track);
                            }
                            if (mForwardingManagerObserver != null) {
                                mForwardingManagerObserver.onRemoteTrack(track, streamId);
                            }
                        })
                        .configPeerConnectionFactory(mFactory)
                        .build();

            }
        }


        // readyToGo and start run before any track is sent. It then sends the first audio and the
        // first video track of the local stream, which createLocalStream built with one of each.
        if (mgr != null) {
            mgr.readyToGo();
        }
        if (mFactory != null) {
            if (mgr != null) {
                mgr.start();
                List<AudioTrack> audioTracks = mLocalStream.audioTracks;
                final AudioTrack localAudioTrack = audioTracks.get(0);
                mgr.sendTrack(localAudioTrack, "audio");
                List<VideoTrack> videoTracks = mLocalStream.videoTracks;
                final VideoTrack localVideoTrack = videoTracks.get(0);
                mgr.sendTrack(localVideoTrack, "video");
            }
        }
    }


    private ForwardingManagerObserver mForwardingManagerObserver;

    public void setForwardingManagerObserver(ForwardingManagerObserver mForwardingManagerObserver) {
        this.mForwardingManagerObserver = mForwardingManagerObserver;
    }


    private boolean isFrontCamera = true;


    /**
     * Three or four members restart capture at 360x640. Up to two restart at 2160x3840 when the
     * "4k" preference is set, else 360x640. Any other count leaves capture running as is. Each
     * restart stops capture first, and all sizes are portrait at 30 fps.
     */
    public void changeCapture(int memberCount) {
        if (captureAndroid != null) {
            if (memberCount == 3 || memberCount == 4) {

                try {
                    captureAndroid.stopCapture();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                captureAndroid.startCapture(LOW_VIDEO_RESOLUTION_WIDTH, Low_VIDEO_RESOLUTION_HEIGHT, 30);

            } else if (memberCount <= 2) {
                try {
                    captureAndroid.stopCapture();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Uses the same "4k" preference as createLocalStream, so a room of up to two
                // members returns to the size the call started with.
                if (mDefaultSharedPreferences.getBoolean("4k", false)) {
                    captureAndroid.startCapture(2160, 3840, 30);
                } else {
                    captureAndroid.startCapture(360, 640, 30);
                }

            }
        }
    }


    /**
     * A partial teardown that stops signalling, forwarding, sources and capture and clears shared
     * room state. It keeps the factory, audio focus, headset receivers and both timers.
     */
    public void closeLastLastConnect() {
        isShowConectWindow = true;
        if (signalManager != null) {

            signalManager.stop();
            signalManager = null;
        }
        if (mgr != null) {
            mgr.shutdown();
            mgr = null;
        }
        TCRuntime.tcIsFinished();
        if (mAudioSource != null) {
            mAudioSource.dispose();
            mAudioSource = null;
        }
        if (mVideoSource != null) {
            mVideoSource.dispose();
            mVideoSource = null;
        }
        // stopCapture may be interrupted; the exception is printed and dispose still runs, so the
        // capturer is always released.
        if (captureAndroid != null) {
            try {
                captureAndroid.stopCapture();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            captureAndroid.dispose();
            captureAndroid = null;
        }
        TCRuntime.roomMembers.clear();
        TCRuntime.roomVideoTrack.clear();
        TCRuntime.getRendererMap().clear();

    }


    /**
     * Clears the shared member list first, so after createLocalStream the local member is its only
     * entry.
     */
    public void showLocalView(IViewCallback originalCallServer) {
        TCRuntime.roomMembers.clear();
        createLocalStream(originalCallServer);
    }

    private MediaStream mLocalStream;

    /**
     * Preconditions: mFactory exists (from create()) and mLocalMember is set (from initConfig() or
     * initFromAnswer()).
     */
    private void createLocalStream(IViewCallback iViewCallback) {
        // The stream gets one audio track and, when a camera was found, one video track, each with
        // a fixed track id.
        mLocalStream = mFactory.createLocalMediaStream("ARDAMS");

        final MediaConstraints audioConstraints = createAudioConstraints();
        mAudioSource = mFactory.createAudioSource(audioConstraints);
        _localAudioTrack = mFactory.createAudioTrack(AUDIO_TRACK_ID, mAudioSource);





        mLocalStream.addTrack(_localAudioTrack);

        isFrontCamera = true;
        // Frames are captured on a helper thread named CaptureThread that shares the EGL context
        // passed to create().
        surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", mEglBase.getEglBaseContext());
        // Camera1 enumerator capturing to a texture; createCameraCapturer prefers a front camera
        // and falls back to any other. If it returns null, no video source or track is made.
        captureAndroid = createCameraCapturer(new Camera1Enumerator(true));
        if (captureAndroid != null) {
            mVideoSource = mFactory.createVideoSource(captureAndroid.isScreencast());
            captureAndroid.initialize(surfaceTextureHelper, mContext, mVideoSource.getCapturerObserver());
            // A set "4k" preference starts capture at 2160x3840, otherwise at 360x640, both at 30
            // fps.
            if (mDefaultSharedPreferences.getBoolean("4k", false)) {
                captureAndroid.startCapture(2160, 3840, 30);
            } else {
                captureAndroid.startCapture(360, 640, 30);
            }
            _localVideoTrack = mFactory.createVideoTrack(VIDEO_TRACK_ID, mVideoSource);
        }

        // Type 2 enables the camera track and type 1 disables it; any other type leaves the track
        // as it was created.
        switch (mCallType) {
            case 2:
                _localVideoTrack.setEnabled(true);
                break;
            case 1:
                _localVideoTrack.setEnabled(false);
                break;
        }

        mLocalStream.addTrack(_localVideoTrack);
        // The local track is stored in the shared track map under the local member id, beside
        // remote tracks stored under their stream ids.
        TCRuntime.roomVideoTrack.put(mLocalMember.getId(), _localVideoTrack);


        // Adds the local member only if no entry with the same id exists, so calling this twice
        // does not duplicate it.
        boolean isNew = true;
        for (MemberBean memberBean : TCRuntime.roomMembers) {
            if (memberBean.getId().equals(mLocalMember.getId())) {
                isNew = false;
                break;
            }
        }
        if (isNew) {
            TCRuntime.roomMembers.add(mLocalMember);
        }
        // Signalling starts only when a callback is given and an enter code has been set, so
        // initConfig must come before showLocalView on the calling side.
        if (iViewCallback != null) {
            iViewCallback.onSetLocalStream(mLocalStream, "localId");
            if (!TextUtils.isEmpty(mEnterCode)) {
                initSignalManager();
            }
        }

    }

    /**
     * Makes two passes over the device names, front-facing first and then the rest, and returns
     * the first capturer that is created; it returns null when no camera yields one.
     */
    private VideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
        final String[] deviceNames = enumerator.getDeviceNames();


        Logger.d("Looking for front facing cameras.");
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                Logger.d("Creating front facing camera capturer.");
                VideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        Logger.d("Looking for other cameras.");
        for (String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                Logger.d("Creating other camera capturer.");
                VideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        return null;
    }

    /**
     * Enables or disables sending of local video; this does nothing when no video track exists.
     */
    public void toggleCamera(boolean enable) {
        if (_localVideoTrack != null)
            _localVideoTrack.setEnabled(enable);

    }
    /**
     * Turns echo cancellation, high-pass filtering and noise suppression on, and automatic gain
     * control off.
     */
    private MediaConstraints createAudioConstraints() {
        MediaConstraints audioConstraints = new MediaConstraints();
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_ECHO_CANCELLATION_CONSTRAINT, "true"));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT, "false"));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_HIGH_PASS_FILTER_CONSTRAINT, "true"));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_NOISE_SUPPRESSION_CONSTRAINT, "true"));
        return audioConstraints;
    }


    public boolean isFrontCamera() {
        return isFrontCamera;
    }

    /**
     * Flips the flag before the switch completes, and passes a null handler, so the result of the
     * switch is not reported back. The cast holds for capturers from Camera1Enumerator.
     */
    public void switchCamera() {
        if (captureAndroid == null) return;
        isFrontCamera = !isFrontCamera;
        ((CameraVideoCapturer) captureAndroid).switchCamera(null);
    }

    /**
     * true enables the microphone track and false mutes it; this does nothing when no audio track
     * exists.
     */
    public void toggleMute(boolean enable) {
        if (_localAudioTrack != null)
            _localAudioTrack.setEnabled(enable);
    }

    /**
     * Sets the loudspeaker directly and does not change openSpeaker.
     */
    public void toggleSpeaker(boolean enable) {
        if (mAudioManager != null) {
            mAudioManager.setSpeakerphoneOn(enable);
        }
    }


    /**
     * Emits a 1 ms tick up to cms_time times and passes only the last one, so it fires once after
     * about cms_time ms: with 60000 it lets tick 59999 through after about 60 s. With 0 or less,
     * take completes at once and nothing fires.
     */
    private void initTimerOut(long cms_time) {
        mTimer_out = Observable.interval(1, TimeUnit.MILLISECONDS)
                .take(cms_time)
                .filter(aLong -> aLong == cms_time - 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> {

                    // On firing it stops the call timer. If the factory is already gone it returns
                    // without notifying; otherwise it broadcasts an EXIT event carrying the
                    // time_out string.
                    if (mTimerCaller != null && !mTimerCaller.isDisposed()) {

                        mTimerCaller.dispose();
                    }
                    if (mFactory == null) {
                        return;
                    }
                    Intent intent = new Intent(TCRuntime.ACTION_FROM_CONFERENCE);
                    WebRTCConferenceEvent webRTCConferenceEvent = new WebRTCConferenceEvent();
                    webRTCConferenceEvent.setEventType(WebRTCEventType.EXIT);
                    webRTCConferenceEvent.setMsg(TCContexRuntime.getInstance().getContext().getResources().getString(R.string.time_out));
                    intent.putExtra("event", webRTCConferenceEvent);
                    LocalBroadcastManager.getInstance(TCContexRuntime.getInstance().getContext()).sendBroadcast(intent);
                }

        );
    }


    public void setCurUserStateChangeChange(CurRoomUserStateChangeChange curUserStateChangeChange) {
        this.mCurUserStateChangeChange = curUserStateChangeChange;
    }



    /**
     * Starts a new timer only when none is running. Ticks arrive on the main thread once a second,
     * counting from 0, so the listener gets 0 after the first second.
     */
    private void initTimer() {
        if (mTimerCaller == null || mTimerCaller.isDisposed()) {
            mTimerCaller = Observable.interval(1, TimeUnit.SECONDS)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(aLong -> {

                        if (mTimerListener != null) {
                            mTimerListener.time(aLong);

                        }
                    });
        }
    }



    /**
     * Initialisation and factory creation run only while mFactory is null, so later calls to
     * create() reuse the existing factory.
     */
    private void createConnectionFactory() {
        if (mFactory == null) {
            PeerConnectionFactory.initialize(
                    PeerConnectionFactory.InitializationOptions
                            .builder(TCContexRuntime.getInstance().getContext())
                            .setFieldTrials("WebRTC-MediaTekH264/Enabled/")
                            .setFieldTrials("WebRTC-H264HighProfile/Enabled/")
                            .setEnableInternalTracer(true)
                            .createInitializationOptions()
            );

            PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
            // A mask of 0 excludes no network type from candidate gathering.
            options.networkIgnoreMask = 0;

            final VideoEncoderFactory encoderFactory;
            final VideoDecoderFactory decoderFactory;

            // MediaCodec-based hardware encoder and decoder factories are passed to the builder
            // below.
            encoderFactory = MediaCodecVideoEncoder.createFactory();
            new DefaultVideoEncoderFactory(mEglBase.getEglBaseContext(), true, true);
            decoderFactory = MediaCodecVideoDecoder.createFactory();
            new DefaultVideoDecoderFactory(mEglBase.getEglBaseContext());
            final AudioDeviceModule audioDeviceModule = createJavaAudioDevice();
            mFactory = PeerConnectionFactory
                    .builder()
                    .setOptions(options)
                    .setAudioDeviceModule(audioDeviceModule)
                    .setVideoDecoderFactory(decoderFactory)
                    .setVideoEncoderFactory(encoderFactory)
                    .createPeerConnectionFactory();

            Logging.enableLogToDebugOutput(Logging.Severity.LS_INFO);
            AcousticEchoCanceler.isAvailable();
            // Both preference flags default to false when they are not set, and their values go to
            // WebRtcAudioUtils.
            boolean echoCanceler = mDefaultSharedPreferences.getBoolean("echoCanceler", false);
            boolean noiseSuppressor = mDefaultSharedPreferences.getBoolean("noiseSuppressor", false);
            Logger.t(TAG).d("本机是否有回声降噪功能webrtc echoCanceler========:" + echoCanceler + "noiseSuppressor:============" + noiseSuppressor);
            WebRtcAudioUtils.setWebRtcBasedAcousticEchoCanceler(echoCanceler);
            WebRtcAudioUtils.setWebRtcBasedNoiseSuppressor(noiseSuppressor);

        }

    }

    /**
     * The error callbacks only log, and the samples callback does nothing. Hardware echo
     * cancellation and noise suppression are requested where the device offers them.
     */
    private AudioDeviceModule createJavaAudioDevice() {
        JavaAudioDeviceModule.AudioRecordErrorCallback audioRecordErrorCallback = new JavaAudioDeviceModule.AudioRecordErrorCallback() {
            @Override
            public void onWebRtcAudioRecordInitError(String errorMessage) {
                Log.e(TAG, "onWebRtcAudioRecordInitError: " + errorMessage);
            }

            @Override
            public void onWebRtcAudioRecordStartError(
                    JavaAudioDeviceModule.AudioRecordStartErrorCode errorCode, String errorMessage) {
                Log.e(TAG, "onWebRtcAudioRecordStartError: " + errorCode + ". " + errorMessage);
            }

            @Override
            public void onWebRtcAudioRecordError(String errorMessage) {
                Log.e(TAG, "onWebRtcAudioRecordError: " + errorMessage);
            }
        };

        JavaAudioDeviceModule.AudioTrackErrorCallback audioTrackErrorCallback = new JavaAudioDeviceModule.AudioTrackErrorCallback() {
            @Override
            public void onWebRtcAudioTrackInitError(String errorMessage) {
                Log.e(TAG, "onWebRtcAudioTrackInitError: " + errorMessage);
            }

            @Override
            public void onWebRtcAudioTrackStartError(
                    JavaAudioDeviceModule.AudioTrackStartErrorCode errorCode, String errorMessage) {
                Log.e(TAG, "onWebRtcAudioTrackStartError: " + errorCode + ". " + errorMessage);
            }

            @Override
            public void onWebRtcAudioTrackError(String errorMessage) {
                Log.e(TAG, "onWebRtcAudioTrackError: " + errorMessage);
            }
        };

        return JavaAudioDeviceModule.builder(TCContexRuntime.getInstance().getContext())
                .setSamplesReadyCallback(new JavaAudioDeviceModule.SamplesReadyCallback() {
                    @Override
                    public void onWebRtcAudioRecordSamplesReady(JavaAudioDeviceModule.AudioSamples audioSamples) {

                    }
                })
                .setUseHardwareAcousticEchoCanceler(true)
                .setUseHardwareNoiseSuppressor(true)
                .setAudioRecordErrorCallback(audioRecordErrorCallback)
                .setAudioTrackErrorCallback(audioTrackErrorCallback)
                .createAudioDeviceModule();
    }


    /**
     * Only stored and returned here, for the view layer; nothing in this class reads it.
     */
    private boolean isSwapView = false;


    public void setSwapView(boolean isChangeLocalAndRemotView) {
        Logger.d("is change remote and local:" + isChangeLocalAndRemotView);
        this.isSwapView = isChangeLocalAndRemotView;
    }


    public boolean isSwapView() {
        return isSwapView;
    }



    /**
     * For Bluetooth it asks the adapter for the current headset profile state instead of reading
     * intent extras. For wired headsets a state of 0 means unplugged and 1 means plugged.
     */
    private class HeadsetPlugReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                int state = adapter.getProfileConnectionState(BluetoothHeadset.HEADSET);
                if (state == BluetoothHeadset.STATE_DISCONNECTED) {
                    handleHeadsetDisconnected();
                } else if (BluetoothHeadset.STATE_CONNECTED == adapter.getProfileConnectionState(BluetoothHeadset.HEADSET)) {
                    handleHeadsetConnected();
                }
            } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                if (intent.hasExtra("state")) {
                    if (intent.getIntExtra("state", 0) == 0) {
                        handleHeadsetDisconnected();
                    } else if (intent.getIntExtra("state", 0) == 1) {
                        handleHeadsetConnected();
                    }
                }
            }
            // Runs after every broadcast this receiver gets, even one with no matching state; a
            // connected headset therefore refreshes the speaker view twice.
            if (mChatRoomFragment != null) {
                mChatRoomFragment.refreshSpeakerView();
            }

        }
    }

    /**
     * First applies the wanted speaker state and Bluetooth routing, then checkSpearkerLgoical, and
     * finally toggleSpeaker follows the camera track: camera enabled means speaker on, disabled
     * means off. The local video track must already exist.
     */
    private void handleHeadsetDisconnected() {
        this.dealWithSpeakerEnableChanged(this.isOpenSpeaker());
        this.checkSpearkerLgoical(this.isOpenSpeaker());
        this.toggleSpeaker(_localVideoTrack.enabled());
    }

    private void dealWithSpeakerEnableChanged(boolean isOpen) {
        if (mAudioManager != null) {
            mAudioManager.setSpeakerphoneOn(isOpen);
        }
        this.dealWithBluetoochLogical();
    }

    /**
     * Registered in init and unregistered only by shutDown.
     */
    private BroadcastReceiver mHeadsetPlugReceiver;

    /**
     * The same receiver is registered twice, once for wired plug events and once for Bluetooth
     * headset connection changes.
     */
    private void registerHeadsetPlugReceiver() {
        mHeadsetPlugReceiver = new HeadsetPlugReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        TCContexRuntime.getInstance().getContext().registerReceiver(mHeadsetPlugReceiver, intentFilter);
        intentFilter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        TCContexRuntime.getInstance().getContext().registerReceiver(mHeadsetPlugReceiver, intentFilter);
    }

    /**
     * The speaker follows isOpen only when no headset is detected and the call type is not 1;
     * otherwise it is forced off.
     */
    private void checkSpearkerLgoical(boolean isOpen) {
        if (!Utils.isHaveHeadsetOn() && this.getCallType() != 1) {
            setSpeakerPhoneOn(isOpen);
        } else {
            setSpeakerPhoneOn(false);
        }
    }

    /**
     * Setting the voice-call volume to its current value keeps the level unchanged. With the
     * speaker off, API 21 and above keep communication mode, while older versions return to normal
     * mode.
     */
    private void setSpeakerPhoneOn(boolean on) {
        if (on) {
            mAudioManager.setSpeakerphoneOn(true);
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL), 0);
        } else {
            mAudioManager.setSpeakerphoneOn(false);
            if (Build.VERSION.SDK_INT >= 21) {
                mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL), 0);
            } else {
                mAudioManager.setMode(AudioManager.MODE_NORMAL);
                mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL), 0);
            }
        }
    }

    public void setCallTimerListener(CallTimerListener listener) {
        this.mTimerListener = listener;
    }

    /**
     * time receives the tick count from initTimer, in seconds since the call timer started.
     */
    public interface CallTimerListener {
        void time(long time);
    }




    /**
     * Called from the signalling listeners to add or remove a remote member's view.
     */
    public interface PeerChangeListener {
        void onAddView(MemberBean memberBean);

        void onRemoveView(MemberBean bean);
    }

    /**
     * onCurUserStateChange carries updates for the local user and onRemoteUserStateChange carries
     * updates for remote users already listed.
     */
    public interface CurRoomUserStateChangeChange {
        void onCurUserStateChange(MemberBean memberBean);

        void onRemoteUserStateChange(MemberBean memberBean);
    }


    /**
     * Lets the renderer be replaced while frames keep arriving. Frames are dropped while no target
     * is set, and getTarget casts the target to a SurfaceViewRenderer.
     */
    public static class ProxyVideoSink implements VideoSink {
        private VideoSink target;

        @Override
        synchronized public void onFrame(VideoFrame frame) {
            if (target == null) {
                return;
            }

            target.onFrame(frame);
        }

        synchronized public void setTarget(VideoSink target) {
            this.target = target;
        }

        public SurfaceViewRenderer getTarget() {
            return (SurfaceViewRenderer) target;
        }
    }

    /**
     * Full teardown: finish callback, services, receiver, local broadcast, audio routing, timers,
     * signalling, forwarding, sources, capture and shared state, and finally the factory under the
     * lock.
     */
    public void shutDown(boolean synNeedCancel) {

        LoggerEx.info("WebRTCManager start shutdown time :"+System.currentTimeMillis());
        TCRuntime.isOpenSuccess = false;

        TCRuntime.isClickAnswer=false;
        // The configured finish callback, if any, gets the same flag as the CALL_FINISH event
        // broadcast below.
        if (WebRTCConferenceConfig.sConferenceActionCallFinish != null) {
            WebRTCConferenceConfig.sConferenceActionCallFinish.actionCallFinish(synNeedCancel);
        }
        LoggerEx.info("1111111111");
        Intent intent = new Intent(TCRuntime.ACTION_FROM_CONFERENCE);
        WebRTCConferenceEvent webRTCConferenceEvent = new WebRTCConferenceEvent();
        webRTCConferenceEvent.setEventType(WebRTCEventType.CALL_FINISH);
        webRTCConferenceEvent.setSenNeedCancel(synNeedCancel);
        intent.putExtra("event", webRTCConferenceEvent);
        Intent serviceIntent = new Intent(TCContexRuntime.getInstance().getContext(), ConferenceNotifyForegroundService.class);
        TCContexRuntime.getInstance().getContext().stopService(serviceIntent);

        Intent floatIntent = new Intent(TCContexRuntime.getInstance().getContext(), ConferenceFloatService.class);
        TCContexRuntime.getInstance().getContext().stopService(floatIntent);
        LoggerEx.info("22222222222222");
        // Setting the receiver to null after unregistering makes a second shutDown skip this step.
        if (mHeadsetPlugReceiver != null) {
            TCContexRuntime.getInstance().getContext().unregisterReceiver(mHeadsetPlugReceiver);
            mHeadsetPlugReceiver = null;
        }
        LocalBroadcastManager.getInstance(TCContexRuntime.getInstance().getContext()).sendBroadcast(intent);
        // Gives up audio focus and SCO, then forces normal mode, whatever the earlier routing was.
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
            releaseBuleetoothRes();
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
        }
        LoggerEx.info("3333333333333");
        if (mTimer_out != null && !mTimer_out.isDisposed()) {
            mTimer_out.dispose();
        }
        LoggerEx.info("4444444444444");
        isShowConectWindow = true;
        if (signalManager != null) {
            signalManager.stop();
            signalManager = null;
        }
        LoggerEx.info("5555555555555");
        if (mgr != null) {
            mgr.shutdown();
            mgr = null;
        }

        LoggerEx.info("6666666666666");
        if (mTimerCaller != null && !mTimerCaller.isDisposed()) {
            mTimerCaller.dispose();
            mTimerCaller = null;
        }
        LoggerEx.info("777777777777777");
        TCRuntime.tcIsFinished();
        LoggerEx.info("888888888888888");

        if (mAudioSource != null) {
            mAudioSource.dispose();
            mAudioSource = null;
        }
        LoggerEx.info("999999999999999");
        if (mVideoSource != null) {
            mVideoSource.dispose();
            mVideoSource = null;
        }
        LoggerEx.info("000000000000000");
        if (captureAndroid != null) {
            try {
                captureAndroid.stopCapture();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            captureAndroid.dispose();
            captureAndroid = null;
        }

        LoggerEx.info("aaaaaaaaaaaaaaaa");
        TCRuntime.roomMembers.clear();
        TCRuntime.roomVideoTrack.clear();
        TCRuntime.getRendererMap().clear();

        LoggerEx.info("bbbbbbbbbbbbbbb");
        Logger.t(TAG).d("start synchronized:" + System.currentTimeMillis());

        // Disposed last and under the lock shared with initForwardingManager, after the forwarding
        // manager that used it has been shut down.
        synchronized (forwardManagerLock) {
            if (mFactory != null) {
                mFactory.dispose();
                mFactory = null;
            }
        }
        LoggerEx.info("WebRTCManager shut down :"+System.currentTimeMillis());
    }



    /**
     * Never less than 1: with no signal manager, a null user list or an empty list it returns 1,
     * and with three media users it returns 3.
     */
    public int getMediaUserSize() {
        if (signalManager != null) {
            if (signalManager.getMediaUsers() != null) {
                if (signalManager.getMediaUsers().size() == 0) {
                    return 1;
                } else {
                    return signalManager.getMediaUsers().size();
                }
            } else {
                return 1;
            }
        }
        return 1;
    }




    /**
     * Called once when the first remote user connects, before the call timer starts.
     */
    public interface ConnectStatusListener {
        void onHideConnWindow();
    }


}
