/*
 * Shows an incoming voice or video call over the lock screen, rings or vibrates according to the
 * ringer mode, and lets the user answer or reject. onCreate reads the VoipConfig extra, builds the
 * view, loads the ringtone into a SoundPool and asks the handler to start ringing 500 ms later,
 * registers a local receiver for call-state broadcasts and a system receiver for headset changes,
 * then starts a thread that watches a 60 s timeout. Rejecting, the timeout and broadcast types
 * 150, 152 and 153 finish the activity, while answering swaps to an empty layout and hands the
 * config to the service. The volatile status field is what stops the timeout thread, and static
 * flags let other code ask whether the alert is alive and whether the user acted.
 */
package com.lornevo.activities;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.data.VoipConfig;
import com.lornevo.hailstorm.HailStormService;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.AudioHelper;
import com.lornevo.util.DataUtil;
import com.lornevo.util.ImageUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.Utils;
import com.lornevo.util.VoipUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.lang.ref.WeakReference;

/**
 * 来电话的提示Activity
 */
public class VideoCallAlertActivity extends Activity implements View.OnClickListener {

    private static final String TAG = VideoCallAlertActivity.class.getName();
    private boolean answerFlag = false;
    /**
     * Compared in TimeThread against the time elapsed since enterTime, in milliseconds.
     */
    private long CALLING_OUTTIME = 60000;//超过60s 呼叫将被取消
    /**
     * Written on the UI thread and read in TimeThread's loop; volatile makes the change to
     * STATUS_TERMINATION visible to that thread so the loop ends. It starts at 100, which is
     * STATUS_CALLING.
     */
    private volatile int status = 100;
    private static final int STATUS_CALLING = 100;
    private static final int STATUS_TERMINATION = 101;
    /**
     * Static, so it is shared by every instance: set true on answer or reject, reset in onDestroy,
     * and read through isUserDoAction.
     */
    private static boolean isDoAction = false;
    /**
     * Message codes for MyHandler: one starts the ringing, the other handles the timeout.
     */
    private static final int PLAY_CALLING_SOUND = 0x01;
    private static final int CALLING_OUTOFTIME = 0x02;
    private TextView userNameTv;
    private TextView voipInfoTv;
    private ImageView callNoIv;
    private ImageView callYesIv;
    private RoundedImageView userIv;
    private ImageView coverIv;
    private VoipConfig voipConfig;
    private ImageView userRootIv;
    private String iconStorePath;
    private int currentSpeaker;
    private ActionReciver receiver;
    /**
     * Moment the alert was created; the 60 s timeout is measured from here.
     */
    private long enterTime;
    private Vibrator vibrator;
    private AudioManager audioManager;
    private HeadsetPlugReceiver headsetPlugReceiver;
    /**
     * Static flag set in onCreate and cleared in onDestroy, read through isVideoCallActivityAlive.
     */
    private static boolean isAlive = false;

    /**
     * Sample id returned by SoundPool.load; 0 means no sample, and playSound checks for it.
     */
    private int sourceid;

    /**
     * Id of the looping ring stream; 0 means nothing is playing, and stopSound resets it to 0.
     */
    private int streamId;

    private SoundPool pool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, otherwise the platform rejects
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LogEx.d(TAG, "onCreate()");
        // FLAG_SHOW_WHEN_LOCKED lets the alert appear above the keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.videocall_alert);
        isAlive = true;
        Intent intent = getIntent();
        // The intent must carry this extra, because initView dereferences voipConfig straight
        // away.
        voipConfig = (VoipConfig) intent.getSerializableExtra("voipConfig");
        iconStorePath = DataUtil.getIconPath(Utils.getSDAbsPath());
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        currentSpeaker = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        initView();
        initPool();
        registerBroadcastReceiver();
        registerHeadsetPlugReceiver();
        Utils.wakeUpAndUnlockScreen(this);
        // enterTime is set before the thread starts, so the first check in TimeThread already has
        // a valid start time.
        enterTime = System.currentTimeMillis();
        TimeThread timerThread = new TimeThread();
        timerThread.start();
    }

    private void initPool(){
        LogEx.d(TAG, "initPool: ");
        // Ten streams at most on the system stream. load returns before decoding finishes, so
        // playback is not started here but posted to the handler 500 ms later.
        pool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        sourceid = pool.load(this, R.raw.voip_calling, 0);
        handler.sendEmptyMessageDelayed(PLAY_CALLING_SOUND, 500);
    }

    private void playSound(){
        LogEx.d(TAG, "playSound: ");
        if (pool != null && sourceid != 0) {
            checkSpearkerLgoical(true);
            float volumeByCompute = getVolumeByCompute();
            // A loop value of -1 repeats the sample until stopSound stops it. Both channels use
            // the same ratio, at priority 1 and normal rate 1.0.
            streamId = pool.play(sourceid, volumeByCompute, volumeByCompute, 1, -1, 1.0f);
        }
    }

    /**
     * 以当前通话音量作为铃声播放音量
     */
    private float getVolumeByCompute() {
        // Returns the voice-call volume as a fraction of its maximum, for example 3 of 5 gives
        // 0.6. A voice-call volume of 0 makes the ring silent.
        return (float) audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
                / audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
    }

    private void stopSound(){
        LogEx.d(TAG, "stopSound: ");
        // When streamId is not 0 the pool exists, since streamId only gets set through pool.play.
        if (streamId != 0) {
            pool.stop(streamId);
            streamId = 0;
        }
    }

    private void startVibrate(){
        LogEx.d(TAG, "startVibrate: ");
        if (vibrator == null) {
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        }
        // The pattern waits 1000 ms and then vibrates for 1000 ms; a repeat index of 0 loops the
        // whole pattern until cancel.
        long [] pattern = {1000, 1000};
        //静音震动
        if (vibrator != null) {
            vibrator.vibrate(pattern, 0);
        }
    }

    private void stopVibrate(){
        LogEx.d(TAG, "stopVibrate: ");
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    /**
     * 初始化页面组件
     **/
    private void initView() {
        coverIv = (ImageView) findViewById(R.id.voip_cover_iv);
        userIv = (RoundedImageView) findViewById(R.id.user_iv);
        ImageUtil.initIv2RoundCorner(userIv);
        userNameTv = (TextView) findViewById(R.id.user_name_tv);
        voipInfoTv = (TextView) findViewById(R.id.voip_info_tv);
        callNoIv = (ImageView) findViewById(R.id.video_call_no_iv);
        callYesIv = (ImageView) findViewById(R.id.video_call_yes_iv);
        callNoIv.setOnClickListener(this);
        callYesIv.setOnClickListener(this);
        // The name found by session id wins; the config's own title is used only when the lookup
        // returns null.
        String userName = VoipUtil.getVoipTitleBySessionId(voipConfig.getTopicEntityId());
        userNameTv.setText(userName == null ? voipConfig.getTitle() : userName);
        String voipInfo = "";
        // A videoCall of 1 picks the single_* strings and anything else the group_* ones; inside
        // each, a callType of 1 picks audio and anything else video.
        if (voipConfig.getVideoCall() == 1) {
            voipInfo = voipConfig.getCallType() == 1 ? getString(R.string.voip_single_audio_call_comming) : getString(R.string.voip_single_video_call_comming);
        } else {
            voipInfo = voipConfig.getCallType() == 1 ? getString(R.string.voip_group_audio_call_comming) : getString(R.string.voip_group_video_call_comming);
        }

        voipInfoTv.setText(voipInfo);
        String userIconUrl = VoipUtil.getVoipIconUrlBySessionId(voipConfig.getTopicEntityId());
        userIconShowLogical(userIv, userIconUrl);
    }

    private void userIconShowLogical(RoundedImageView iconView, String iconUrl) {
        if (iconView == null) {
            return;
        }
        // The default icon is set first, so a null or empty URL still leaves a picture; otherwise
        // the loader replaces it later.
        iconView.setImageResource(R.drawable.icon_singlechat);
        if (iconUrl == null || "".equals(iconUrl)) {
            return;
        }
        ImageOptions imageOptions = new ImageOptions.Builder().targetView(iconView).placeHodler(R.drawable.icon_singlechat)
                .url(iconUrl)
                .withCustomHeader(true).build();
        AcuImageLoader.getInstance().loadImage(this, imageOptions);
    }

    //注册广播接收器
    private void registerBroadcastReceiver() {
        // Registered through LocalBroadcastManager, so only in-process broadcasts sent the same
        // way arrive here.
        IntentFilter filter = new IntentFilter(AppBuffer.VOIP_SHOWALERT_ACTION);
        receiver = new ActionReciver();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    private void registerHeadsetPlugReceiver(){
        LogEx.d(TAG, "registerHeadsetPlugReceiver: ");
        headsetPlugReceiver = new HeadsetPlugReceiver();
        IntentFilter headsetPlugFilter = new IntentFilter();
        ///插入耳机的广播
        headsetPlugFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        // The same receiver instance is registered twice, once per filter; the single
        // unregisterReceiver in onDestroy removes both registrations.
        registerReceiver(headsetPlugReceiver, headsetPlugFilter);
        LogEx.d(TAG, "registerHeadsetPlugReceiver: successed");
        headsetPlugFilter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        registerReceiver(headsetPlugReceiver, headsetPlugFilter);
    }

    private class HeadsetPlugReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                int a2dp = adapter.getProfileConnectionState(BluetoothProfile.HEADSET); //蓝牙耳机的连接状态
                if (a2dp == BluetoothHeadset.STATE_DISCONNECTED) {//蓝牙设备断开

                    LogEx.d(TAG, "onReceive: Bluetooth headset is disconnected");
                    handleHeadsetDisconnected();

                } else if (2 == adapter.getProfileConnectionState(BluetoothProfile.HEADSET)) {

                    LogEx.d(TAG, "onReceive: Bluetooth headset is connected");
                    handleHeadsetConnected();

                }
            } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {

                // ACTION_HEADSET_PLUG reports 0 for unplugged and 1 for plugged in "state"; other
                // values and a missing extra change nothing.
                if (intent.hasExtra("state")) {
                    if (intent.getIntExtra("state", 0) == 0) {
                        LogEx.d(TAG, "onReceive: Wired Headset headset is disconnected");
                        handleHeadsetDisconnected();//有线耳机断开
                    } else if (intent.getIntExtra("state", 0) == 1) {
                        LogEx.d(TAG, "onReceive: Wired Headset headset is connected");
                        handleHeadsetConnected();//有线耳机连接
                    }
                }
            }
        }
    }

    /**
     * Audio is rerouted only in normal ringer mode, since only that mode plays the ring; in silent
     * or vibrate mode routing is left as it is.
     */
    private void handleHeadsetConnected(){
        LogEx.d(TAG, "handleHeadsetConnected: ");
        if (audioManager != null && audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            return;
        }
        checkSpearkerLgoical(false);
    }

    private void handleHeadsetDisconnected(){
        // Another headset may still be attached, for example a wired one unplugged while Bluetooth
        // stays connected, so the speaker stays off.
        if (Utils.isHaveHeadsetOn()) {
            LogEx.d(TAG, "handleHeadsetDisconnected: isHaveHeadsetOn will return");
            return;
        }
        LogEx.d(TAG, "handleHeadsetDisconnected: ");
        checkSpearkerLgoical(true);
    }

    /**
     * A connected headset always forces the speaker off; openSpeaker matters only when no headset
     * is on.
     */
    private void checkSpearkerLgoical(boolean openSpeaker){
        if (Utils.isHaveHeadsetOn()) {
            setSpeakerPhoneOn(false);
        } else {
            setSpeakerPhoneOn(openSpeaker);
        }
    }

    /*
     * 设置是否开启扬声器
     * 切换模式之后再重新设置一次STREAM_VOICE_CALL音量
     * */
    private void setSpeakerPhoneOn(boolean isOn) {
        LogEx.d(TAG, "setSpeakerPhoneOn() called with: on = [" + isOn + "]");
        if (isOn) {
            audioManager.setSpeakerphoneOn(true);
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL), 0);
        } else {
            audioManager.setSpeakerphoneOn(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0之后
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL), 0);
            } else {//5.0之前
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL), 0);
            }
        }
    }

    /**
     * 通过铃声模式判断
     */
    private void startPlayByRingMode() {
        LogEx.d(TAG, "judgeByRingMode: ");
        if (audioManager == null) {
            return;
        }
        // Only the three listed modes act; any other value falls through and does nothing.
        int ringerMode = audioManager.getRingerMode();
        switch (ringerMode) {
            case AudioManager.RINGER_MODE_NORMAL://普通模式
                LogEx.d(TAG, "getRingerMode: RINGER_MODE_NORMAL");
                //播放声音
                AudioHelper.getInstance().requestAudioFocus();
                playSound();
                break;
            case AudioManager.RINGER_MODE_SILENT: //静音模式
                LogEx.d(TAG, "getRingerMode: RINGER_MODE_SILENT");
                break;
            case AudioManager.RINGER_MODE_VIBRATE: //震动模式
                LogEx.d(TAG, "getRingerMode: RINGER_MODE_VIBRATE");
                startVibrate();
                break;
        }
    }

    private void stopPlayByRingMode(){
        LogEx.d(TAG, "stopPlayByRingMode: ");
        stopSound();
        stopVibrate();
    }

    public static boolean isVideoCallActivityAlive() {
        return isAlive;
    }

    public static boolean isUserDoAction() {
        return isDoAction;
    }

    /**
     * Setting status stops TimeThread, so the timeout cannot send a second rejection later. The
     * shared runtime config is cleared, and the rejection is sent with reason 1, where the timeout
     * uses 30.
     */
    private void doRejectLogical() {
        LogEx.d(TAG, "doRejectLogical: ");
        isDoAction = true;
        status = STATUS_TERMINATION;
        stopPlayByRingMode();
        AudioHelper.getInstance().abandonAudioFocus();
        com.lornevo.runtime.Runtime.getInstance().setVoipConfig(null);
        VoipUtil.rejectVoipInvite(voipConfig, 1);
        LogEx.d(TAG, "doRejectLogical will call finish() ");
        finish();
    }

    /**
     * Does not finish the activity. Setting status stops the timeout from rejecting a call already
     * answered. Without a service only the answer notice is sent; with one, the layout is emptied,
     * the displayed name and the cached icon path are copied into the config, and the service
     * takes over.
     */
    private void doAnswerLogical() {
        LogEx.d(TAG, "doAnswerLogical: ");
        answerFlag = true;
        isDoAction = true;
        status = STATUS_TERMINATION;
        stopPlayByRingMode();
        HailStormService serviceContext = (HailStormService) com.lornevo.runtime.Runtime.getInstance().getServiceContext();
        if (serviceContext != null) {

            setContentView(R.layout.voip_empty_layout);
            voipConfig.setRemoteTitle(userNameTv.getText().toString());
            String iconUrl = VoipUtil.getVoipIconUrlBySessionId(voipConfig.getTopicEntityId());
            if (iconUrl != null && !"".equals(iconUrl)) {
                String localPath = DataUtil.getIconStorePathByUrl(iconStorePath, iconUrl);
                voipConfig.setRemoteLocalIconPath(localPath);
            }
            serviceContext.dealWithNewVideoCall(this, voipConfig);
        }
        //发送接听的通知
        VoipUtil.answerVoipInvite(voipConfig, 1);

    }

    @Override
    public void onClick(View v) {
        if (v == callNoIv) {
            doRejectLogical();
        } else if (v == callYesIv) {
            doAnswerLogical();
        }
    }

    @Override
    protected void onResume() {
        LogEx.d(TAG, "onResume: ");
        super.onResume();
    }

    @Override
    protected void onPause() {
        LogEx.d(TAG, "onPause: ");
        super.onPause();
    }

    @Override
    protected void onStop() {
        LogEx.d(TAG, "onStop: ");
        super.onStop();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        LogEx.d(TAG, "onRestoreInstanceState: ");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        LogEx.d(TAG, "onDestroy: ");
        // status goes first so TimeThread exits. removeMessages cancels a pending ring start so
        // playSound cannot run on the pool released below.
        status = STATUS_TERMINATION;
        // Resetting the static flag lets the next alert begin with no recorded user action.
        isDoAction = false;
        handler.removeMessages(PLAY_CALLING_SOUND);
        stopPlayByRingMode();
        if (pool != null) {
            pool.release();
            pool = null;
        }
        super.onDestroy();
        // Clears the shared runtime call state: the current VoipConfig and the voip stack.
        com.lornevo.runtime.Runtime.getInstance().setVoipConfig(null);
        com.lornevo.runtime.Runtime.getInstance().getVoipStack().clear();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        isAlive = false;
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the error is logged instead of crashing onDestroy.
        try {
            if (headsetPlugReceiver != null) {
                unregisterReceiver(headsetPlugReceiver);
            }
        } catch (IllegalArgumentException e) {
            LogEx.d(TAG, "onActivityDestroy: unregisterReceiver error == " + e.getMessage());
        }
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
        LogEx.d(TAG, "onDestroy()");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first press of Back is swallowed, so the user must answer or reject; repeated key
        // events still go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    class TimeThread extends Thread {

        @Override
        public void run() {
            // Polls until status leaves STATUS_CALLING. Once 60000 ms have passed since enterTime,
            // it sets status itself before posting, so CALLING_OUTOFTIME is posted only once and
            // the loop ends.
            while (status == STATUS_CALLING) {
                if (System.currentTimeMillis() - enterTime >= CALLING_OUTTIME) {
                    LogEx.d(TAG, "In timerThread out of time will terminate the calling");
                    status = STATUS_TERMINATION;
                    handler.sendEmptyMessage(CALLING_OUTOFTIME);
                }
            }
        }
    }

    /**
     * 通知框的事件接收器
     */
    class ActionReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogEx.d(TAG, "ActionReciver action= " + action);
            // Type 150 just closes the alert; 151 passes a new config to the service and leaves
            // the alert open; 152 and 153 show a toast (caller canceled, answered on another
            // device) and close.
            if (AppBuffer.VOIP_SHOWALERT_ACTION.equals(action)) {
                int type = intent.getIntExtra("type", -1);
                LogEx.d(TAG, "ActionReciver type= " + type);
                switch (type) {
                    case 150:
                        LogEx.d(TAG, "ActionReciver will call finish() ");
                        AudioHelper.getInstance().abandonAudioFocus();
                        finish();
                        break;
                    case 151:
                        // This local variable shadows the activity's voipConfig field; the field
                        // is left unchanged.
                        VoipConfig voipConfig = (VoipConfig) intent.getSerializableExtra("voipConfig");
                        if (voipConfig != null) {
                            HailStormService serviceContext = (HailStormService) com.lornevo.runtime.Runtime.getInstance().getServiceContext();
                            if (serviceContext != null) {
                                LogEx.d(TAG, "ActionReciver will call dealWithNewVideoCall() ");
                                voipConfig.setRemoteTitle(VoipUtil.getVoipTitleBySessionId(voipConfig.getTopicEntityId()));
                                String iconUrl = VoipUtil.getVoipIconUrlBySessionId(voipConfig.getTopicEntityId());
                                if (iconUrl != null && !"".equals(iconUrl)) {
                                    String localPath = DataUtil.getIconStorePathByUrl(iconStorePath, iconUrl);
                                    voipConfig.setRemoteLocalIconPath(localPath);
                                }
                                serviceContext.dealWithNewVideoCall(VideoCallAlertActivity.this, voipConfig);
                            }
                        }
                        break;
                    case 152:
                        LogEx.d(TAG, "ActionReciver AppBuffer.VOIP_NEED_CLOSE_4_CALLER_CANCELED will call finish() ");
                        Toast.makeText(VideoCallAlertActivity.this, getString(R.string.voip_call_canceled), Toast.LENGTH_LONG).show();
                        AudioHelper.getInstance().abandonAudioFocus();
                        finish();
                        break;
                    case 153:
                        LogEx.d(TAG, "ActionReciver AppBuffer.VOIP_NEED_CLOSE_4_ANSWERYES_ONOTERDEVICE will call finish() ");
                        Toast.makeText(VideoCallAlertActivity.this, getString(R.string.voip_call_answered_onother_device), Toast.LENGTH_LONG).show();
                        AudioHelper.getInstance().abandonAudioFocus();
                        finish();
                        break;
                }
            }
        }
    }

    private static class MyHandler extends Handler {
        /**
         * A weak reference, so delayed messages do not keep a destroyed activity alive; once it is
         * collected, messages are dropped.
         */
        private WeakReference<VideoCallAlertActivity> weakReference;

        MyHandler(VideoCallAlertActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final VideoCallAlertActivity fragment = weakReference.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case PLAY_CALLING_SOUND:
                    fragment.startPlayByRingMode();
                    break;
                case CALLING_OUTOFTIME:
                    LogEx.d(TAG, "CALLING_OUTOFTIME");
                    // Timeout rejection uses reason 30, where a user rejection uses 1.
                    VoipUtil.rejectVoipInvite(fragment.voipConfig, 30);
                    AudioHelper.getInstance().abandonAudioFocus();
                    LogEx.d(TAG, "CALLING_OUTOFTIME will call finish() ");
                    fragment.finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Field initializers run during construction, before onCreate, so the handler exists when
     * initPool posts to it.
     */
    private MyHandler handler = new MyHandler(this);
}
