/*
 * Routes call-style audio between the loudspeaker and the earpiece from proximity sensor readings,
 * tied to a lifecycle owner. init must run first to fetch the audio and sensor services and the
 * default proximity sensor. The ON_RESUME handler then registers the listener, which changes
 * routing through the shared audioManager on each reading, and ON_DESTROY unregisters it. If init
 * was never called, mSensorManager stays null and both lifecycle handlers do nothing.
 */
package com.lornevo.activities.manager.dummy;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class SensorManger implements LifecycleObserver {

    /**
     * Last raw reading from the proximity sensor, kept between events.
     */
    private float mValue;
    private Sensor mProximiny;
    private SensorManager mSensorManager;
    private AudioManager audioManager;

    public SensorManger(MediaPlayer myMediaPlayer) {

    }

    // Switches between speaker and earpiece depending on the proximity sensor reading
    private SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            mValue = event.values[0];
            // Only a reading exactly equal to the sensor's maximum range counts as nothing nearby.
            // Any smaller value, such as 0 with the phone held to the ear, takes the earpiece
            // branch.
            if (mValue == mProximiny.getMaximumRange()) {
                audioManager.setSpeakerphoneOn(true);
                audioManager.setMode(AudioManager.MODE_NORMAL);
                // Writes the voice-call stream's current volume back to it, so the level stays as
                // it was; flag 0 shows no volume UI.
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL), 0);
            } else {
                audioManager.setSpeakerphoneOn(false);
                // API 21 and above use MODE_IN_COMMUNICATION and older releases use MODE_IN_CALL;
                // both branches raise the voice-call stream to its maximum.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, (audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)), 0);
                } else {
                    audioManager.setMode(AudioManager.MODE_IN_CALL);
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, (audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)), 0);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * Must run before the owner reaches ON_RESUME, since onResume registers nothing while
     * mSensorManager is still null.
     */
    public void init(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager != null) {
            mProximiny = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        if (mSensorManager != null) {
            // Runs on every resume, but only ON_DESTROY removes the listener, so readings keep
            // arriving while the owner is paused.
            mSensorManager.registerListener(mSensorEventListener, mProximiny, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mSensorEventListener);
        }
    }
}
