/*
 * Routes voice-call audio between speakerphone, earpiece and Bluetooth SCO for the life of one
 * instance. Creating it requests voice-call audio focus, registers one receiver for wired-headset
 * plug and Bluetooth headset connection broadcasts, and applies the Bluetooth rule once. Focus
 * gain and each connect or disconnect broadcast then re-run the routing. release() undoes the
 * focus, the receivers and SCO, and is needed once for each create().
 */
package com.calviren.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;

import com.calviren.views.util.Utils;

public class AudioDeviceManager {

    private final Context mContext;
    private final AudioManager mAudioManager;
    /**
     * Non-null from construction until release; it is set to null there so a second release skips
     * unregistering.
     */
    private HeadsetPlugReceiver mHeadsetPlugReceiver;

    private AudioDeviceManager(Context context) {
        this.mContext = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The listener is a field initializer, so it already exists when the constructor body
        // passes it here; focus is requested for the voice-call stream with full gain.
        mAudioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
        registerHeadsetPlugReceiver(context);
        dealWithBluetoochLogical();
    }

    /**
     * 获得音频焦点时，若已连接耳机则切换到耳机
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = focusChange -> {
        // Only a gain reacts, taking output off the speaker when Utils.isHaveHeadsetOn is true;
        // all three loss kinds fall through to a no-op.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (Utils.isHaveHeadsetOn()) {
                    handleHeadsetConnected();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                break;
        }
    };

    private void registerHeadsetPlugReceiver(Context context) {
        mHeadsetPlugReceiver = new HeadsetPlugReceiver();
        IntentFilter receiverFilter = new IntentFilter();
        receiverFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        // Both filters register the same receiver object, so the single unregisterReceiver call in
        // release removes both registrations.
        context.registerReceiver(mHeadsetPlugReceiver, receiverFilter);
        receiverFilter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        context.registerReceiver(mHeadsetPlugReceiver, receiverFilter);
    }

    /**
     * Undoes what the constructor set up: receivers, then audio focus, then SCO, with the mode set
     * back to MODE_NORMAL.
     */
    public void release() {
        unregisterHeadset();
        mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
        releaseBuleetoothRes();
    }

    private void unregisterHeadset() {
        if (mHeadsetPlugReceiver != null) {
            mContext.unregisterReceiver(mHeadsetPlugReceiver);
            mHeadsetPlugReceiver = null;
        }
    }

    private class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The state is read back from the adapter's HEADSET profile rather than from the
            // intent; intermediate states such as connecting match neither branch and are ignored.
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                // 连接状态
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // 蓝牙耳机是否连接
                if (mBluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET) == BluetoothHeadset.STATE_DISCONNECTED) {
                    // 关闭蓝牙设备的扬声器模式
                    handleHeadsetDisconnected();
                } else if (BluetoothHeadset.STATE_CONNECTED == mBluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET)) {
                    handleHeadsetConnected();
                }
            } else if (Intent.ACTION_HEADSET_PLUG.equals(action)
                    && intent.hasExtra("state")) {
                // STATE_UNPLUGGED
                if (intent.getIntExtra("state", 0) == 0) {
                    // Wired plug broadcast with state 0 (unplugged); state 1 is handled below, and
                    // a missing extra or any other value changes nothing.
                    handleHeadsetDisconnected();
                } else if (intent.getIntExtra("state", 0) == 1) {
                    // 已插入有线耳机
                    handleHeadsetConnected();
                }
            }
        }
    }

    /**
     * True only when the manager exists and the device allows SCO audio outside a phone call; it
     * gates all Bluetooth routing.
     */
    private boolean isDeviceSupportBluetooch() {
        return mAudioManager != null
                && mAudioManager.isBluetoothScoAvailableOffCall();
    }

    /**
     * Returns to MODE_NORMAL and stops SCO; a NullPointerException from these calls is swallowed
     * so release and the disconnect path carry on.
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
     * Bluetooth rule: with A2DP on, switch to communication mode and start SCO; otherwise tear SCO
     * down, which also sets MODE_NORMAL.
     */
    private void dealWithBluetoochLogical() {

        if (mAudioManager == null) {
            return;
        }

        // 不支持蓝牙
        if (!isDeviceSupportBluetooch()) {
            return;
        }

        // 蓝牙设备已打开
        if (mAudioManager.isBluetoothA2dpOn()) {
            // 设置当前对话模式为正在通话状态
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            // 打开SCO
            try {
                mAudioManager.setBluetoothScoOn(true);
                mAudioManager.startBluetoothSco();
            } catch (NullPointerException npe) {
            }

        } else {
            // 关闭SCO
            releaseBuleetoothRes();
        }
    }

    /**
     * Each call builds a new instance that takes focus and registers receivers, so each one needs
     * its own release().
     */
    public static AudioDeviceManager create(Context context) {
        return new AudioDeviceManager(context);
    }

    /**
     * Speakerphone off, then the Bluetooth rule; focus gain and both kinds of connect broadcast
     * use this.
     */
    private void handleHeadsetConnected() {
        if (mAudioManager != null) {
            mAudioManager.setSpeakerphoneOn(false);
        }
        dealWithBluetoochLogical();
    }

    /**
     * Re-setting the voice-call volume to its current value keeps the level unchanged, and flags 0
     * shows no volume UI.
     */
    private void setSpeakerPhoneOn(boolean flag) {
        if (flag) { // set to speaker mode
            mAudioManager.setSpeakerphoneOn(true);
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                    mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL),
                    0);
        } else { // set to earpiece mode
            mAudioManager.setSpeakerphoneOn(false);

            // From API 21 the earpiece path uses MODE_IN_COMMUNICATION; older versions use
            // MODE_NORMAL.
            if (Build.VERSION.SDK_INT >= 21) {
                mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                        mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL),
                        0);
            } else {
                mAudioManager.setMode(AudioManager.MODE_NORMAL);
                mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                        mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL),
                        0);
            }
        }
    }

    /**
     * Both branches pick earpiece mode, so the outcome does not depend on the wired-headset check.
     */
    private void checkSpearkerLgoical() {
        boolean wiredHeadsetAvailable = Utils.isHaveHeadsetOn();
        if (wiredHeadsetAvailable) {
            setSpeakerPhoneOn(false);
        } else {
            setSpeakerPhoneOn(false);
        }
    }

    /**
     * Order matters: the Bluetooth step may call releaseBuleetoothRes and set MODE_NORMAL, and the
     * earpiece step runs last, so on API 21 and up the final mode is MODE_IN_COMMUNICATION.
     */
    private void handleHeadsetDisconnected() {
        dealWithSpeakerEnableChanged();
        // 检测有线耳机是否插入
        checkSpearkerLgoical();
    }

    private void dealWithSpeakerEnableChanged() {
        if (mAudioManager != null) {
            mAudioManager.setSpeakerphoneOn(false);
        }
        dealWithBluetoochLogical();
    }

}
