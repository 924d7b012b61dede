/*
 * Switches audio output between the speaker and a headset as wired or Bluetooth headsets connect
 * and disconnect. initHeadsetPlugReceiver must be called with a Context first. It puts the audio
 * manager into communication mode with the speakerphone on, then subscribes to headset broadcasts
 * and turns the speakerphone off or on for each event. mAudioManager is shared between that setup
 * and the broadcast callback. The subscription is held in a CompositeDisposable that is cleared
 * when the lifecycle this observer is added to reaches ON_DESTROY.
 */
package com.lornevo.view;

import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.orhanobut.logger.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class BroadCast implements LifecycleObserver {
    //保存 Diposable,用来处理 Disposable
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * Null until initHeadsetPlugReceiver runs, or if the system service lookup fails, so every use
     * in the callback checks for null first.
     */
    private AudioManager mAudioManager;
    public void init() {


    }

    /**
     * Each call adds another subscription to the composite, so calling it twice makes every
     * headset event be handled twice.
     */
    public void initHeadsetPlugReceiver(Context ctx) {
        mAudioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager !=null) {
            mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
            //获取通话音量的当前值
            int now = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            //重新设置为当前音量
             mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,  now, 0);
            // Starting in communication mode with the speakerphone on sends audio to the
            // loudspeaker until the first headset event arrives.
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            mAudioManager.setSpeakerphoneOn(true);

        }
        // ACTION_HEADSET_PLUG covers wired headsets and the added action covers Bluetooth headset
        // connection changes, so one stream handles both.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);

       // observeOn delivers each intent on the main thread, where the AudioManager calls run. The
       // returned Disposable is kept so onDestroy can cancel the subscription.
       Disposable disposable =  RxBroadcastReceiver.create(ctx, intentFilter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Intent>() {
                    @Override
                    public void accept(Intent intent) throws Exception {
                        String action = intent.getAction();

                        // A broadcast with no action is ignored.
                        if (action != null) {
                            switch (action) {
                                case Intent.ACTION_HEADSET_PLUG:
                                    // The state extra defaults to 0 when absent, so a wired plug
                                    // intent without it is handled as a disconnect: speakerphone
                                    // on.
                                    switch (intent.getIntExtra("state", 0)) {
                                        case 0:
                                            Logger.d("onReceive: Wired Headset headset is disconnected");
                                            if (mAudioManager !=null) {
                                                mAudioManager.setSpeakerphoneOn(true);//打开外放模式
                                                // Every handled headset change sets the mode back to
                                                // normal, leaving the communication mode chosen at
                                                // startup.
                                                mAudioManager.setMode(AudioManager.MODE_NORMAL);
                                            }
                                            break;
                                        case 1:
                                            Logger.d("onReceive: Wired Headset headset is connect");
                                            if (mAudioManager !=null) {
                                                mAudioManager.setSpeakerphoneOn(false);//关闭外放模式
                                                mAudioManager.setMode(AudioManager.MODE_NORMAL);
                                            }
                                            break;
                                    }
                                    break;
                                case BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED:
                                    // A missing extra reads as 0, the same value as
                                    // STATE_DISCONNECTED. The connecting and disconnecting states
                                    // match no case and change nothing.
                                    switch (intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, 0)) {
                                        case BluetoothHeadset.STATE_DISCONNECTED:
                                            Logger.d("onReceive: Bluetooth headset is disconnected");
                                            if (mAudioManager !=null) {
                                                mAudioManager.setSpeakerphoneOn(true);//打开外放模式
                                                mAudioManager.setMode(AudioManager.MODE_NORMAL);
                                            }
                                            break;
                                        case BluetoothHeadset.STATE_CONNECTED:
                                            Logger.d("onReceive: Bluetooth headset is connected");
                                            if (mAudioManager !=null) {
                                                mAudioManager.setSpeakerphoneOn(false);//关闭外放模式
                                                mAudioManager.setMode(AudioManager.MODE_NORMAL);
                                            }
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                });
        mCompositeDisposable.add(disposable);
    }

    /**
     * clear disposes every held subscription but keeps the composite usable, so a later
     * initHeadsetPlugReceiver call can subscribe again.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        mCompositeDisposable.clear();
    }
}
