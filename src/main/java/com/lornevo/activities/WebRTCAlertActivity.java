/*
 * Runs the full-screen incoming-call alert for the WebRTCConfig passed in the "webRTCConfig"
 * intent extra, and ends it when the user rejects or answers, when the call times out, or when a
 * local broadcast asks it to close. onCreate builds the view and loads the ring sample into a
 * SoundPool. When loading completes, a handler message starts sound, vibration or nothing,
 * depending on the ringer mode. A TimeThread polls the volatile status field, which the main
 * thread also writes, and posts a timeout message. The static isAlive and isDoAction flags are
 * shared across instances and read through static getters, while a headset receiver moves ringing
 * between the speaker and an attached headset.
 */
package com.lornevo.activities;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.data.WebRTCConfig;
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
import com.lornevo.util.WebRtcUtil;
import com.makeramen.roundedimageview.RoundedImageView;
import com.orhanobut.logger.Logger;

import java.lang.ref.WeakReference;

/**
 * 音视频语音通话界面
 */
public class WebRTCAlertActivity extends Activity implements View.OnClickListener {
    private static final String TAG = WebRTCAlertActivity.class.getName();
    /**
     * Static, so it describes the last created instance: set true in onCreate and false in
     * onDestroy.
     */
    private static boolean isAlive;
    /**
     * Set true only when the user answers.
     */
    private boolean answerFlag = false;
    /**
     * Volatile because TimeThread reads it on its own thread while the main thread writes
     * STATUS_TERMINATION; the thread's loop ends as soon as the value leaves STATUS_CALLING.
     */
    private volatile int status =STATUS_CALLING;
    private WebRTCConfig webRTCConfig = null;
    /**
     * Sample id returned by SoundPool.load; null means no sample is loaded or the pool was
     * released, which is why an Integer is used rather than an int.
     */
    private Integer sourceid;
    private String iconUrl, iconStorePath;
    private AudioManager audioManager;
    private Vibrator vibrator;
    private RoundedImageView userIv;
    private TextView userNameTv, voipInfoTv;
    private SoundPool pool;
    private ImageView callNoIv, callYesIv;
    private HeadsetPlugReceiver headsetPlugReceiver;
    /**
     * Wall-clock millis taken in onCreate; TimeThread measures the call's elapsed time from here.
     */
    private long enterTime;
    /**
     * Music-stream volume as it was when the alert opened.
     */
    private int currentSpeaker;
    /**
     * Message codes handled by MyHandler.
     */
    private static final int PLAY_CALLING_SOUND = 1;
    private static final int CALLING_OUTOFTIME=2;
    /**
     * The only two values status takes.
     */
    private static final int STATUS_CALLING=100;
    private static final int STATUS_TERMINATION=101;
    private ActionReciver receiver;
    /**
     * Static, so it is visible outside this instance: true from a reject or answer until onDestroy
     * resets it.
     */
    private static boolean isDoAction = false;
    /**
     * Built during construction on the main thread, so its messages run on the main looper.
     */
    private  MyHandler handler=new MyHandler(this);

    @Override
    protected void onStart() {
        super.onStart();
        // KitKat and later get immersive sticky mode with the navigation bar hidden; older
        // versions only hide the status bar. Running in onStart reapplies the flags each time the
        // alert becomes visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LogEx.d(TAG, "onCreate()");

        // Lets the alert show above the lock screen.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        setContentView(R.layout.videocall_alert);
        isAlive = true;

        // This extra must be present, because initView and the timer below dereference it.
        webRTCConfig = (WebRTCConfig) getIntent().getSerializableExtra("webRTCConfig");

        // Kept so that doAnswerLogical can map the caller's icon URL to a local file path.
        iconStorePath = DataUtil.getIconPath(Utils.getSDAbsPath());

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        currentSpeaker = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // initView needs webRTCConfig already set. initPool starts ringing only once the sample
        // has loaded, through the handler.
        initImageOption();
        initView();
        initPool();
        registerBroadcastReceiver();
        registerHeadsetPlugReceiver();
        Utils.wakeUpAndUnlockScreen(this);//打开屏幕

        // Set just before the timer starts, so the timeout counts from here; for example, with an
        // expireTime of 30000, the timeout message is posted once System.currentTimeMillis() -
        // enterTime reaches 30000 ms.
        enterTime = System.currentTimeMillis();
        new TimeThread(webRTCConfig.getExpireTime()).start();
    }

    /**
     * Logs the ringer mode and the current and maximum volumes of the system, voice-call, music
     * and ring streams; it changes nothing.
     */
    private void getRingerMode() {
        Log.d(TAG, "getRingerMode: ");
        AudioManager aoMnr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = aoMnr.getRingerMode();
        switch (ringerMode) {
            case AudioManager.RINGER_MODE_NORMAL:
                Log.d(TAG, "getRingerMode: RINGER_MODE_NORMAL");
                break;
            case AudioManager.RINGER_MODE_SILENT:
                Log.d(TAG, "getRingerMode: RINGER_MODE_SILENT");
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                Log.d(TAG, "getRingerMode: RINGER_MODE_VIBRATE");
                break;
        }

        int cur_STREAM_SYSTEM_volum = aoMnr.getStreamVolume(AudioManager.STREAM_SYSTEM);
        Log.d(TAG, "getRingerMode: cur_STREAM_SYSTEM_volum == " + cur_STREAM_SYSTEM_volum);
        int max_STREAM_SYSTEM_volum = aoMnr.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
        Log.d(TAG, "getRingerMode: max_STREAM_SYSTEM_volum == " + max_STREAM_SYSTEM_volum);

        int cur_STREAM_VOICE_CALL_volum = aoMnr.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        Log.d(TAG, "getRingerMode: cur_STREAM_VOICE_CALL_volum == " + cur_STREAM_VOICE_CALL_volum);
        int max_STREAM_VOICE_CALL_volum = aoMnr.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        Log.d(TAG, "getRingerMode: max_STREAM_VOICE_CALL_volum == " + max_STREAM_VOICE_CALL_volum);

        int cur_STREAM_MUSIC_volum = aoMnr.getStreamVolume(AudioManager.STREAM_MUSIC);
        Log.d(TAG, "getRingerMode: cur_STREAM_MUSIC_volum == " + cur_STREAM_MUSIC_volum);
        int max_STREAM_MUSIC_volum = aoMnr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        Log.d(TAG, "getRingerMode: max_STREAM_MUSIC_volum == " + max_STREAM_MUSIC_volum);

        int cur_STREAM_RING_volum = aoMnr.getStreamVolume(AudioManager.STREAM_RING);
        Log.d(TAG, "getRingerMode: cur_STREAM_RING_volum == " + cur_STREAM_RING_volum);
        int max_STREAM_RING_volum = aoMnr.getStreamMaxVolume(AudioManager.STREAM_RING);
        Log.d(TAG, "getRingerMode: max_STREAM_RING_volum == " + max_STREAM_RING_volum);
    }

    private void initImageOption() {
        DataUtil.getHttpRequestHeader4ImageLoader();
    }

    /**
     * Creates the pool (one stream, voice-call stream type) and the sample only when they are
     * absent. Whenever a load finishes, the listener posts PLAY_CALLING_SOUND, so
     * startPlayByRingMode runs on the main thread rather than in the pool's callback.
     */
    private void initPool() {
        if (null == pool) {
            pool = new SoundPool(1, AudioManager.STREAM_VOICE_CALL, 0);
        }

        if (sourceid == null) {
            sourceid = pool.load(this, R.raw.voip_calling, 0);
        }

        pool.setOnLoadCompleteListener((soundPool, sampleId, status) -> handler.sendEmptyMessage(PLAY_CALLING_SOUND));
    }

    /**
     * Routes audio first, so the loudspeaker is used unless a headset is attached. It then plays
     * the sample at the computed volume, with loop -1 (repeat until stopped), priority 1 and
     * normal rate.
     */
    private void playSound() {
        Log.d(TAG, "playSound: ");
        if (null != pool && null != sourceid) {
            checkSpearkerLgoical(true);
            float volumeByCompute = getVolumeByCompute();
            pool.play(sourceid, volumeByCompute, volumeByCompute, 1, -1, 1f);
        }
    }


    /**
     * Returns the voice-call volume as a fraction of its maximum, from 0 to 1. For example, 4 of 5
     * gives 0.8. Casting the numerator first avoids integer division, which would yield 0 for
     * every level below the maximum.
     */
    private float getVolumeByCompute() {
        return (float) audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)//获取当前通话音量大小
                / audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
    }

    /**
     * 需要停止播放
     */
    private void stopSound() {
        // Releases the pool and nulls both fields, so a later call, such as the one from onDestroy
        // after a reject, finds nothing to stop and returns.
        Log.d(TAG, "stopSound: ");
        if (null != pool && null != sourceid) {
            pool.stop(sourceid);
            pool.release();
            pool = null;
            sourceid = null;
        }
    }

    private void initView() {

        userIv = (RoundedImageView) findViewById(R.id.user_iv);
        ImageUtil.initIv2RoundCorner(userIv);
        userNameTv = (TextView) findViewById(R.id.user_name_tv);
        voipInfoTv = (TextView) findViewById(R.id.voip_info_tv);
        callNoIv = (ImageView) findViewById(R.id.video_call_no_iv);
        callYesIv = (ImageView) findViewById(R.id.video_call_yes_iv);

        callNoIv.setOnClickListener(this);
        callYesIv.setOnClickListener(this);

        // A title looked up by the session id wins, and the config's own title is the fallback.
        String voipName = VoipUtil.getVoipTitleBySessionId(webRTCConfig.getTeId());
        userNameTv.setText(voipName == null ? webRTCConfig.getTitle() : voipName);

        String voipInfo = null;
        // call type 1 is an audio call
        if (webRTCConfig.getCallType().intValue() == 1)
            voipInfo = getString(R.string.voip_single_audio_call_comming);
        else
            voipInfo = getString(R.string.voip_single_video_call_comming);
        voipInfoTv.setText(voipInfo);

        // Stored in the field as well as passed on to the image loader.
        iconUrl = VoipUtil.getVoipIconUrlBySessionId(webRTCConfig.getTeId());

        userIconShowLogical(userIv, iconUrl, false);
    }

    /**
     * Sets the placeholder first, so a null or empty URL still leaves the default icon. Otherwise
     * it starts a load that sends a custom header and keeps the same placeholder.
     */
    private void userIconShowLogical(RoundedImageView iconIv, String iconUrl, boolean isSelf) {
        if (null == iconIv) {
            return;
        }

        iconIv.setImageResource(R.drawable.icon_singlechat);

        if (null == iconUrl || "".equals(iconUrl)) {
            return;
        }

        ImageOptions options = new ImageOptions.Builder().
                targetView(iconIv).placeHodler(R.drawable.icon_singlechat).
                url(iconUrl).withCustomHeader(true).build();
        AcuImageLoader.getInstance().loadImage(this, options);
    }


    /**
     * Registered with LocalBroadcastManager, so only broadcasts sent inside this process reach it;
     * onDestroy unregisters it.
     */
    private void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter(AppBuffer.WEBRTC_SHOWALERT_ACTION);
        receiver = new ActionReciver();
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(receiver, intentFilter);
    }


    /**
     * 注册插拔的广播
     */
    private void registerHeadsetPlugReceiver() {
        // One receiver instance is registered twice, once for wired plug events and once for
        // Bluetooth headset events; the single unregisterReceiver call in onDestroy removes both
        // filters.
        LogEx.d(TAG, "registerHeadsetPlugReceiver: ");
        headsetPlugReceiver = new HeadsetPlugReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetPlugReceiver, intentFilter);
        LogEx.d(TAG, "registerHeadsetPlugReceiver: successed");

        intentFilter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        registerReceiver(headsetPlugReceiver, intentFilter);

    }

    /**
     * 蓝牙 耳机广播
     */
    private class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            //耳机状况改变
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                //断开
                if (mBluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET) == BluetoothHeadset.STATE_DISCONNECTED) {
                    LogEx.d(TAG, "onReceive: Bluetooth headset is disconnected");
                    handleHeadsetDisconnected();
                } else if (BluetoothHeadset.STATE_CONNECTED == mBluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET)) {//连接
                    LogEx.d(TAG, "onReceive: Bluetooth headset is connected");
                    handleHeadsetConnected();
                }
            } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                if (intent.hasExtra("state")) {
                    if (intent.getIntExtra("state", 0) == 0) {//耳机未插上
                        LogEx.d(TAG, "onReceive: Wired Headset headset is disconnected");
                        handleHeadsetDisconnected();
                    } else if (intent.getIntExtra("state", 0) == 1) {//耳机插上
                        LogEx.d(TAG, "onReceive: Wired Headset headset is connected");
                        handleHeadsetConnected();
                    }
                }
            }
        }
    }

    /**
     * When the ringer mode is silent or vibrate, nothing is rerouted; in normal mode, or when
     * audioManager is null, the loudspeaker is turned off.
     */
    private void handleHeadsetConnected() {
        LogEx.d(TAG, "handleHeadsetConnected: ");
        if (audioManager != null && audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            return;
        }
        checkSpearkerLgoical(false);
    }

    /**
     * Returns without change while another wired or Bluetooth headset is still attached; only when
     * none remains does ringing go back to the loudspeaker.
     */
    private void handleHeadsetDisconnected() {
        if (Utils.isHaveHeadsetOn()) {//有线或蓝牙耳机连接着
            LogEx.d(TAG, "handleHeadsetDisconnected: isHaveHeadsetOn will return");
            return;
        }
        LogEx.d(TAG, "handleHeadsetDisconnected: ");
        checkSpearkerLgoical(true);
    }

    /**
     * An attached headset always forces the loudspeaker off; the argument matters only when no
     * headset is present.
     */
    private void checkSpearkerLgoical(boolean checkStateValue) {
        if (Utils.isHaveHeadsetOn()) {
            setSpeakerPhoneOn(false);//接着蓝牙耳机不需要设置
            return;
        }
        setSpeakerPhoneOn(checkStateValue);
    }

    /**
     * Both paths reset the mode to MODE_NORMAL and write the voice-call volume back at its current
     * level, with flags 0, so no volume UI is shown.
     */
    private void setSpeakerPhoneOn(boolean on) {
        LogEx.d(TAG, "setSpeakerPhoneOn() called with: on = [" + on + "]");
        if (on) {
            audioManager.setSpeakerphoneOn(true);
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL), 0);
        } else {
            audioManager.setSpeakerphoneOn(false);// 关闭扬声器
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL), 0);
            } else {
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL), 0);
            }
        }
    }

    /**
     * Runs only from the PLAY_CALLING_SOUND message. Normal mode takes audio focus and plays the
     * ring sound, vibrate mode vibrates, and silent mode does nothing.
     */
    private void startPlayByRingMode() {
        Log.d(TAG, "judgeByRingMode: ");
        if (audioManager == null) {
            return;
        }
        int ringerMode = audioManager.getRingerMode();
        switch (ringerMode) {
            case AudioManager.RINGER_MODE_NORMAL:
                Log.d(TAG, "getRingerMode: RINGER_MODE_NORMAL");
                //获取声音焦点
                AudioHelper.getInstance().requestAudioFocus();
                playSound();
                break;
            case AudioManager.RINGER_MODE_SILENT:
                Log.d(TAG, "getRingerMode: RINGER_MODE_SILENT");
                //静音
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                Log.d(TAG, "getRingerMode: RINGER_MODE_VIBRATE");
                startVibrate();
                break;
        }

    }

    /**
     * Stops both the sound and the vibration, whichever was started; each step checks its own
     * state, so repeated calls are harmless.
     */
    private void stopPlayByRingMode() {
        Log.d(TAG, "stopPlayByRingMode: ");
        stopSound();
        stopVibrate();
    }

    private void startVibrate() {
        Log.d(TAG, "startVibrate: ");
        if (vibrator == null) {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }
        // The first element is the wait before vibrating and the second is the vibration length,
        // so the device waits 1000 ms and vibrates 1000 ms. Repeat index 0 loops the pattern until
        // cancel().
        long[] pattern = new long[]{1000, 1000};// 停止开启 停止开启
        if (vibrator != null) {
            vibrator.vibrate(pattern, 0);
        }
    }

    private void stopVibrate() {
        Log.d(TAG, "stopVibrate: ");
        if (vibrator != null) {
            vibrator.cancel();
        }
    }
    /**
     * Marks the action and ends the timer loop before anything else, then stops the ringing,
     * releases focus and clears the runtime's current config. Only after that does it send the
     * rejection with the argument 1 and close the screen.
     */
    private void doRejectLogical() {
        Log.d(TAG, "doRejectLogical: ");
        isDoAction = true;
        status=STATUS_TERMINATION;
        stopPlayByRingMode();
        AudioHelper.getInstance().abandonAudioFocus();
        com.lornevo.runtime.Runtime.getInstance().setWebRTCConfig(null);
        WebRtcUtil.rejectWebRTCInvite2Server(webRTCConfig, 1);
        finish();
    }

    /**
     * Stops ringing like reject does, but leaves the runtime's config in place. When the service
     * context is available, it swaps in an empty layout and copies the shown name and the caller's
     * local icon path into the config. The answer is sent to the server whether or not the service
     * is present.
     */
    private void doAnswerLogical() {
        Log.d(TAG, "doAnswerLogical: ");
        answerFlag = true;
        isDoAction = true;
        status =STATUS_TERMINATION;
        stopPlayByRingMode();
        AudioHelper.getInstance().abandonAudioFocus();
        HailStormService hailStormService = (HailStormService) com.lornevo.runtime.Runtime.getInstance().getServiceContext();
        if (hailStormService != null) {
            // 设置显示名字
            setContentView(R.layout.voip_empty_layout);
            // userNameTv still refers to the TextView from the earlier layout, so its text can be
            // read after setContentView has replaced the content.
            webRTCConfig.setSenderDisplayName(userNameTv.getText().toString());
            // 设置显示头像
            String iconUrl = VoipUtil.getVoipIconUrlBySessionId(webRTCConfig.getTeId());
            if (null != iconUrl && !"".equals(iconUrl)) {
                String iconPath = DataUtil.getIconStorePathByUrl(iconStorePath, iconUrl);
                webRTCConfig.setRemoteLocalIconPath(iconPath);
            }
            Logger.t("WebRtcHelperEx").d("do answer"+webRTCConfig);
        }

        WebRtcUtil.answerWebRTCInvite2Server(webRTCConfig, 1);
        finish();
    }

    public static boolean isVideoCallActivityAlive() {
        return isAlive;
    }

    public static boolean isUserDoAction() {
        return isDoAction;
    }

    @Override
    public void onClick(View view) {
        // Compares view identity against the two buttons; clicks from any other view are ignored.
        if (view == callNoIv) {//挂断
           doRejectLogical();
        } else if (view == callYesIv) {//接听
          doAnswerLogical();
        }
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop: ");
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        // Ends the timer loop even when the screen was closed by a broadcast, and resets
        // isDoAction, so isUserDoAction reports true only between the user's action and
        // destruction.
        Log.d(TAG, "onDestroy: ");
        status=STATUS_TERMINATION;
        isDoAction = false;
        stopPlayByRingMode();
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).
                unregisterReceiver(receiver);

        isAlive = false;
        // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so that case is only logged.
        try {
            if (headsetPlugReceiver != null)
                unregisterReceiver(headsetPlugReceiver);
        } catch (IllegalArgumentException e) {
            LogEx.d(TAG, "onActivityDestroy: unregisterReceiver error == " + e.getMessage());
        }
        if (audioManager != null) {
            // Leaves the audio mode at MODE_NORMAL whichever path closed the screen.
            this.audioManager.setMode(AudioManager.MODE_NORMAL);
        }
        LogEx.d(TAG, "onDestroy()");
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallows the first back-key press so the alert can be dismissed only by rejecting,
        // answering, timing out or a broadcast; repeated key events go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Steps the music volume by one and shows the system volume UI. A result outside 0 to max does
     * nothing: decreasing from 0 gives -1 and returns, and with a max of 15, increasing from 15
     * gives 16 and returns.
     */
    private void setVolume(boolean increase) {
        LogEx.d(TAG, "setVolume() called with: upVolume = [" + increase + "]");
        int tempVolum = 0;
        int volumNow = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        if (increase) {
            tempVolum = volumNow + 1;
        } else {
            tempVolum = volumNow - 1;
        }

        int volumMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (tempVolum < 0 || tempVolum > volumMax) {
            return;
        }

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, tempVolum, AudioManager.FLAG_SHOW_UI);
        LogEx.d(TAG, "setVolume: volume == " + tempVolum);
    }

    /**
     * Checks the elapsed time repeatedly while status is STATUS_CALLING. A reject, an answer or
     * onDestroy also ends the loop by changing status.
     */
    class TimeThread extends Thread {
        long expireTime;
        TimeThread(long expireTime){
            this.expireTime = expireTime;
        }
        @Override
        public void run() {
            while (status==STATUS_CALLING) {
                if(System.currentTimeMillis() - enterTime>=expireTime) {
                    LogEx.d(TAG, "In timerThread out of time will terminate the calling");
                    // Changing status before posting ends the loop, so at most one
                    // CALLING_OUTOFTIME message is sent.
                    status=STATUS_TERMINATION;
                    handler.sendEmptyMessage(CALLING_OUTOFTIME);
                }
            }
        }
    }

    /**
     * Acts on the "type" extra. An absent extra becomes -1, which matches no case. Each handled
     * case releases audio focus and finishes, and onDestroy then stops the ringing.
     */
    class ActionReciver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogEx.d(VoipUtil.TAG, "ActionReciver action= " + action);
            if (action != null && action.equals(AppBuffer.WEBRTC_SHOWALERT_ACTION))
            {
                int type = intent.getIntExtra("type", -1);
                LogEx.d(VoipUtil.TAG, "ActionReciver type= " + type);
                switch (type) {
                    case 163: {
                        int answerType = intent.getIntExtra("answerType", -1);
                        LogEx.d(VoipUtil.TAG, "ActionReciver AppBuffer.WEBRTC_NEED_CLOSE_4_ANSWERED_ONOTERDEVICE will call finish() answerType == " + answerType);
                        Toast.makeText(WebRTCAlertActivity.this, getString(R.string.voip_call_answered_onother_device), Toast.LENGTH_LONG).show();
                        AudioHelper.getInstance().abandonAudioFocus();
                        WebRTCAlertActivity.this.finish();
                        break;
                    }
                    case 162:{
                        LogEx.d(VoipUtil.TAG, "ActionReciver AppBuffer.WEBRTC_NEED_CLOSE_4_CALLER_CANCELED will call finish() ");
                        Toast.makeText(WebRTCAlertActivity.this, getString(R.string.voip_call_canceled), Toast.LENGTH_LONG).show();
                        AudioHelper.getInstance().abandonAudioFocus();
                        WebRTCAlertActivity.this.finish();
                        break;
                    }
                    // Finishes silently, with no toast.
                    case 160:{
                        intent.getStringExtra("teId");
                        LogEx.d(VoipUtil.TAG, "ActionReciver will call finish() ");
                        AudioHelper.getInstance().abandonAudioFocus();
                        WebRTCAlertActivity.this.finish();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a destroyed
     * activity alive; if the activity has been collected, the message is dropped.
     */
    private static class MyHandler extends Handler{
        private WeakReference<WebRTCAlertActivity> weakReference;
        public MyHandler(WebRTCAlertActivity activity){
            weakReference = new WeakReference<WebRTCAlertActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            WebRTCAlertActivity activity = weakReference.get();
            if(activity==null) {
                return;
            }
            switch (msg.what){
                case PLAY_CALLING_SOUND:
                    activity.startPlayByRingMode();
                    break;
                case CALLING_OUTOFTIME:
                    LogEx.d(TAG, "CALLING_OUTOFTIME");
                    // On timeout it clears the runtime's current config and closes the screen,
                    // like reject, but sends nothing to the server.
                    com.lornevo.runtime.Runtime.getInstance().setWebRTCConfig(null);
                    AudioHelper.getInstance().abandonAudioFocus();
                    activity.finish();
                    break;
            }
        }
    }


}
