/*
 * Plays one audio recording at a time through a single android MediaPlayer, owned by a lazily
 * created PlayManager singleton. initA has to run first, because focus requests, routing and the
 * sensor listener all use the context and AudioManager it stores. playRecording takes audio focus
 * and starts a polling task that writes the position to the current MediaTopic and the progress
 * listener. It then resolves the file, creates or resets the player, routes the audio and prepares
 * it, leaving the seek and start to an on-prepared callback. The isPlaying and isNeedToTimer flags
 * are shared by callers, the focus listener and the timer thread, and the polling loop runs only
 * while both are true. Completion, stops and the lifecycle pause clear the topic's playing mark
 * and call whichever listeners are set.
 */
package com.lornevo.view.media;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.lornevo.data.msgs.MediaTopic;
import com.lornevo.util.DataUtil;
import com.lornevo.util.Utils;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @Description: 单列模式的播放器  单例保证播放器在哪里调用都是一个播放器而不是多个播放器同时在播映现在只能播放一条
 */
public class PlayManager implements PlayerControlListener, android.media.MediaPlayer.OnCompletionListener,
        LifecycleObserver {
    /**
     * Set once under the lock in getInstance and never cleared, so every caller shares this player
     * state.
     */
    private static PlayManager mPlayManager;
    private static final String TAG = "PlayManager";
    private Context mContext;
    private OnCompleteListener mOnCompleteListener;
    private OnPregressChangeListener mOnPregressChangeListener;
    private android.media.MediaPlayer mMediaPlayer;
    private OnPlayStateChangeListener mOnPlayStateChangeListener;
    private AudioManager mAudioManager;
    private MediaTopic mMediaTopic;
    private OnPlayStateChanege mOnPlayStateChanege;
    /**
     * Row position of the current recording, passed to the progress and stop callbacks; -1 means
     * none, and it is set back to -1 on completion and in onDestroy.
     */
    private int mPostion = -1;
    /**
     * Registered for the proximity sensor in initA and removed in onDestroy; it returns at once
     * while no player exists.
     */
    private SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {

            // For a proximity sensor values[0] is the distance, which is compared below with the
            // sensor's maximum range.
            float distance = sensorEvent.values[0];
            if (mMediaPlayer == null) {
                return;
            }
            if (mMediaPlayer.isPlaying()) {

                if (distance > sensor.getMaximumRange()) {

                } else {

                }

            } else {

                if (distance > sensor.getMaximumRange()) {

                } else {

                }

            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    };
    /**
     * Proximity sensor looked up in initA; events arrive only after initA registers the listener,
     * so it is set before onSensorChanged reads it.
     */
    private Sensor sensor;
    /**
     * True from a successful prepare until a stop, a completion or a failed prepare; it gates
     * focus regain, seekTo and the polling loop, and it is what isPlaying() reports.
     */
    private boolean isPlaying;
    /**
     * Transient loss pauses playback and regaining focus starts it again unless it was stopped or
     * completed meanwhile. Permanent loss abandons focus and stops the player.
     */
    private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {

            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();// 暂时失去焦点，暂停播放
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                // 播放
                if (mMediaPlayer != null && isPlaying) {
                    mMediaPlayer.start();// 重新获得焦点,  且符合播放条件，开始播放
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                // 停止播放
                mAudioManager.abandonAudioFocus(afChangeListener);
                if (mMediaPlayer != null) {
                    mMediaPlayer.stop();
                }
            }
        }
    };
    /**
     * Second condition of the polling loop; stopTimer clears it to end polling while isPlaying
     * stays true, and seekTo or a new play sets it again.
     */
    private boolean isNeedToTimer = false;

    private PlayManager() {

    }

    /**
     * Locks on every call, not only the first, so the instance is created at most once.
     */
    public static PlayManager getInstance() {

        synchronized (PlayManager.class) {

            if (mPlayManager == null) {

                mPlayManager = new PlayManager();

            }

        }
        return mPlayManager;
    }

    /**
     * Must run before any play or focus request, since those use mContext and mAudioManager
     * without null checks. Keeping the application context means the singleton holds no activity.
     */
    public void initA(Context context) {

        mContext = context.getApplicationContext();

        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        SensorManager sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);

        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        // Unregistering first stops a repeated initA from leaving two registrations of the same
        // listener.
        sensorManager.unregisterListener(mSensorEventListener);
        sensorManager.registerListener(mSensorEventListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);

    }

    /**
     * Older path with no focus request and no polling task. Both routing branches use the
     * voice-call stream in communication mode; isReceiver only decides whether the speakerphone
     * may turn on.
     */
    @Deprecated
    public void playRecording(String recordingPath, boolean isReceiver,
                              OnCompleteListener onCompleteListener, OnPregressChangeListener onPregressChangeListener) {

        mOnCompleteListener = onCompleteListener;

        mOnPregressChangeListener = onPregressChangeListener;

        File file = new File(recordingPath);

        // A missing file returns silently, with both callbacks already replaced and the player
        // untouched.
        if (!file.exists()) {

            return;

        }

        if (mMediaPlayer == null) {

            mMediaPlayer = new android.media.MediaPlayer();

            mMediaPlayer.setOnErrorListener(new PlayerErrorListener());

        } else {

            mMediaPlayer.stop();

            // Reset brings the reused player back to idle, the state in which setDataSource is
            // allowed.
            mMediaPlayer.reset();

        }

        if (isReceiver) {

            if (mAudioManager != null) {

                mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                // The speakerphone turns on only when neither a wired headset nor a Bluetooth SCO
                // link is active; with a wired headset plugged in it stays off.
                mAudioManager.setSpeakerphoneOn(!mAudioManager.isWiredHeadsetOn() && !mAudioManager.isBluetoothScoOn());
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);

            }

        } else {

            if (mAudioManager != null) {

                mAudioManager.setSpeakerphoneOn(false);
                mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);

            }

        }

        try {

            mMediaPlayer.setDataSource(recordingPath);
            mMediaPlayer.prepare();
            mMediaPlayer.setOnCompletionListener(this);

            mMediaPlayer.seekTo(0);

            mMediaPlayer.start();

            isPlaying = true;

            isNeedToTimer = true;

            if (mOnPlayStateChangeListener != null) {

                mOnPlayStateChangeListener.onPlayStart();

            }

        } catch (IOException e) {
            // Releasing the player and clearing the field makes the next call build a fresh player
            // instead of resetting this one.
            e.printStackTrace();

            mMediaPlayer.release();
            mMediaPlayer = null;

        }
    }

    /**
     * Ignored unless isPlaying is true. start() first resumes a player paused by stopTimer, and
     * setting isNeedToTimer lets the still-scheduled polling task resume on its next run.
     */
    public void seekTo(int msec) {

        if (isPlaying) {

            Log.d(TAG, "seekTo: " + msec);

            mMediaPlayer.start();
            mMediaPlayer.seekTo(msec);

            isNeedToTimer = true;

        }

    }

    /**
     * Latest polling task; each startTimer replaces it and stopProgress cancels it.
     */
    private TimerTask mTimerTask;

    // 开启定时器，每100毫秒回调一次进度
    private void startTimer() {

        // Cancels the previous task so it is not run again; a run already inside its loop
        // continues until a flag clears.
        stopProgress();

        mTimerTask = new TimerTask() {

            @Override
            public void run() {

                // Polls without sleeping while both flags hold. It leaves when either flag clears,
                // the player field is null, or the player rejects getDuration or
                // getCurrentPosition in its current state. The local copy keeps one object for
                // both reads even if another thread nulls the field.
                while (isPlaying && isNeedToTimer) {

                    android.media.MediaPlayer player = mMediaPlayer;
                    if (player == null) {
                        break;
                    }
                    int total;
                    int pregress;
                    try {
                        total = player.getDuration();
                        pregress = player.getCurrentPosition();
                    } catch (IllegalStateException e) {
                        break;
                    }

                    if (mMediaTopic != null) {

                        mMediaTopic.setProgress(pregress);

                    }

                    if (mOnPregressChangeListener != null) {

                        mOnPregressChangeListener.onPregress(mPostion, pregress, total);

                    }


                }

            }
        };

        // Runs once at once, then 100 ms after each run ends, until cancelled. All tasks share
        // mTimer's single thread, so a task still looping delays the next one.
        mTimer.schedule(mTimerTask, 0, 100);

    }

    /**
     * Asks for full focus on the music stream; a delayed grant and a failed one both return false.
     * mAudioManager must already be set by initA.
     */
    private boolean requestFocus() {

        int result = mAudioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;

    }

    private final Timer mTimer = new Timer();

    /**
     * When focus is refused nothing happens: the listeners, the position and the topic stay as
     * they were.
     */
    @Override
    public void playRecording(MediaTopic mediaTopic, boolean isSpeaker,
                              OnCompleteListener onCompleteListener, OnPregressChangeListener onPregressChangeListener,
                              OnPlayStateChanege onPlayStateChanege, int postion) {

        boolean focusRequest = requestFocus();

        if (focusRequest) {

            // Started before the listeners are assigned; the task reads the fields on every pass,
            // so it picks up the new ones.
            startTimer();

            // 申请焦点成功
            mOnPregressChangeListener = onPregressChangeListener;

            mOnCompleteListener = onCompleteListener;

            mOnPlayStateChanege = onPlayStateChanege;

            mediaTopic.setPlaying(true);

            // Position and topic are recorded before the file check, so they stay current even
            // when the file is missing.
            mPostion = postion;

            mMediaTopic = mediaTopic;

            String filePath = mediaTopic.getLocalPath();

            if (filePath == null || "".equals(filePath)) {

                // Fallback when the topic has no local path: the audio directory DataUtil gives
                // for the SD root, then the resource id, then ".mp3".
                filePath = DataUtil.getAudioPath(Utils.getSDAbsPath()) + mMediaTopic.getResourceId() + ".mp3";

            }

            File file = new File(filePath);

            // Returns with the callbacks already replaced, after clearing the playing mark,
            // the progress task and focus.
            if (!file.exists()) {

                mediaTopic.setPlaying(false);
                stopProgress();
                mAudioManager.abandonAudioFocus(afChangeListener);
                return;

            }

            // The first play builds the player and its error listener; later plays stop the
            // existing player and reset it to idle.
            if (mMediaPlayer == null) {

                mMediaPlayer = new android.media.MediaPlayer();

                mMediaPlayer.setOnErrorListener(new PlayerErrorListener());

            } else {

                mMediaPlayer.stop();

                mMediaPlayer.reset();

            }

            // Fetched again from the context instead of using mAudioManager; if it is null, no
            // routing or stream type is set.
            AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

            // Speaker mode sets normal mode, with the speakerphone on unless a wired or Bluetooth
            // SCO headset is in use. The other branch turns the speakerphone off in communication
            // mode. Both use the music stream, matching the focus request.
            if (isSpeaker) {

                // 扬声器
                if (am != null) {

                    am.setMode(AudioManager.MODE_NORMAL);
                    am.setSpeakerphoneOn(!am.isWiredHeadsetOn() && !am.isBluetoothScoOn());
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                }

            } else {

                if (am != null) {

                    am.setSpeakerphoneOn(false);
                    am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                }

            }

            try {

                mMediaPlayer.setDataSource(filePath);
                mMediaPlayer.prepare();


                // Set after the synchronous prepare succeeds and before sound starts, so the
                // polling loop and isPlaying() already report playing.
                isPlaying = true;

                isNeedToTimer = true;

                // Seek and start are left to this callback, which resumes at the topic's saved
                // progress in ms (0 after a completion).
                mMediaPlayer.setOnPreparedListener(mp -> {

                    mp.setOnSeekCompleteListener(mp1 -> {

                                Log.d(TAG, "playRecording: " + mp1.getDuration());

                                Logger.d("mediaTopic:" + mp1.getDuration());

                            }
                    );

                    mp.seekTo(mediaTopic.getProgress());
                    mp.start();
                    mediaTopic.setPlaying(true);

                    Log.d(TAG, "playRecording: " + mp.getDuration());

                });

                mMediaPlayer.setOnCompletionListener(this);

                // Fires once the source is prepared, before the prepared callback starts sound.
                if (mOnPlayStateChangeListener != null) {

                    mOnPlayStateChangeListener.onPlayStart();

                }

            } catch (IOException e) {
                // Undoes everything the call set up: the flag, the playing mark, the polling task
                // and focus. It then sends a stop notice and releases the player, so the next play
                // builds a new one.
                e.printStackTrace();

                isPlaying = false;
                mediaTopic.setPlaying(false);
                stopProgress();
                mAudioManager.abandonAudioFocus(afChangeListener);
                if (mOnPlayStateChangeListener != null) {
                    mOnPlayStateChangeListener.onPlayStop();
                }

                mMediaPlayer.release();
                mMediaPlayer = null;

            }


        }


    }

    /**
     * Clears isPlaying first, which ends the polling loop, then tells the row's owner its position
     * before pausing. The notice goes out even when no player exists.
     */
    public void stopByAnother() {

        isPlaying = false;

        if (mOnPlayStateChanege != null) {

            mOnPlayStateChanege.onPauseByClickAnother(mPostion);

        }

        if (mMediaPlayer != null) {

            onStop();

        }
    }

    /**
     * Same pause as stopByAnother without the position notice, and it also cancels the polling
     * task; audio focus stays held.
     */
    @Override
    public void stopPlayback() {

        isPlaying = false;
        stopProgress();
        if (mMediaPlayer != null) {

            onStop();

        }

    }

    /**
     * Pauses rather than stops, so the player keeps its prepared source. Callers check only
     * mMediaPlayer.
     */
    private void onStop() {

        isPlaying = false;

        if (mMediaTopic != null) {
            mMediaTopic.setPlaying(false);
        }

        if (mOnPlayStateChangeListener != null) {

            mOnPlayStateChangeListener.onPlayStop();

        }

        mMediaPlayer.pause();

    }

    @Override
    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * Returns 0 whenever the player is missing or not sounding, including while it is paused.
     */
    @Override
    public int getPlaybackDuration() {

        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {

            return mMediaPlayer.getDuration();

        }

        return 0;
    }

    @Override
    public android.media.MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }


    @Override
    public void setOnPlayStateChangeListener(OnPlayStateChangeListener listener) {

        mOnPlayStateChangeListener = listener;

    }

    /**
     * Cancelling only stops future runs; the field keeps the task, and repeated calls do no harm.
     */
    public void stopProgress() {

        if (mTimerTask != null) {

            mTimerTask.cancel();

        }

    }

    /**
     * Pauses the player and ends polling but leaves isPlaying true and the task scheduled, so
     * seekTo can resume both. mMediaPlayer must exist.
     */
    @Override
    @Deprecated
    public void stopTimer() {

        Log.d(TAG, "stopTimer: ");
        isNeedToTimer = false;
        mMediaPlayer.pause();

    }

    /**
     * Puts audio routing back to normal and sets the topic's progress to 0, so the next play
     * starts at the beginning. It needs mOnCompleteListener set.
     */
    @Override
    public void onCompletion(android.media.MediaPlayer mediaPlayer) {

        // Clearing isPlaying first ends the polling loop and keeps a later focus gain from
        // restarting the player.
        isPlaying = false;

        // Marks no current row, so progress reports before the next play carry -1.
        mPostion = -1;
        // 播放完毕以后修改音频输出模式
        if (mAudioManager != null) {

            mAudioManager.setMode(AudioManager.MODE_NORMAL);
            mAudioManager.setSpeakerphoneOn(false);

        }

        if (mMediaTopic != null) {
            mMediaTopic.setPlaying(false);
            mMediaTopic.setProgress(0);
        }

        stopProgress();
        mOnCompleteListener.onComplete();


    }

    /**
     * Returning false makes Android also call the player's completion listener, which here is
     * onCompletion. That clears the flags and calls mOnCompleteListener.
     */
    public class PlayerErrorListener implements android.media.MediaPlayer.OnErrorListener {

        @Override
        public boolean onError(android.media.MediaPlayer player, int what, int extra) {


            stopProgress();

            String errorName;
            // The two known codes get their constant names; any other code is logged as its
            // number, so what = 5 logs "5".
            switch (what) {
                case android.media.MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                    errorName = "MEDIA_ERROR_SERVER_DIED";
                    break;
                case android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN:
                    errorName = "MEDIA_ERROR_UNKNOWN";
                    break;
                default:
                    errorName = Integer.toString(what);
            }

            // Resets the shared field, which is the only player this listener is attached to, back
            // to idle.
            mMediaPlayer.reset();

            Logger.i("voice", String.format("MediaPlayer error occured: %s:%d", errorName, extra));

            return false;

        }
    }

    /**
     * Has one method, so callers can pass a lambda; onCompletion calls it once per finished
     * recording.
     */
    @FunctionalInterface
    public interface OnCompleteListener {

        void onComplete();

    }

    /**
     * Receives the row position, the current position and the total duration in ms, once per pass
     * of the polling loop.
     */
    public interface OnPregressChangeListener {

        void onPregress(int postion, int pregress, int total);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {


    }


    /**
     * Focus and routing are undone only while isPlaying holds, so this check has to come before
     * stopByAnother clears the flag.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {

        if (mAudioManager != null && isPlaying) {

            // 只有在播放的时候才需要释放
            mAudioManager.abandonAudioFocus(afChangeListener);
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
            mAudioManager.setSpeakerphoneOn(false);

        }

        if (mMediaTopic != null) {

            mMediaTopic.setPlaying(false);

        }

        // Pauses and sends the position notice only when the player is actually sounding.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {

            stopByAnother();

        }

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {

        // Only the position is cleared and the sensor listener removed; the player and timer stay alive.
        mPostion = -1;

        // A null context means initA never ran, so no listener was registered.
        if (mContext != null) {
            SensorManager sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
            sensorManager.unregisterListener(mSensorEventListener);
        }

    }

    public interface OnPlayStateChanege {

        void onPauseByClickAnother(int postion);
    }

    /** The completion callback under the name the chat screens use. */
    public interface PlayFinishCallBack extends OnCompleteListener {
        void finishCallBack();

        @Override
        default void onComplete() {
            // Lets implementations supply only finishCallBack while PlayManager keeps calling
            // onComplete.
            finishCallBack();
        }
    }

    /** The progress callback under the name the chat screens use. */
    public interface PlayProgressCallBack extends OnPregressChangeListener {
        void progressCallBack(int position, int progress, int duration);

        @Override
        default void onPregress(int postion, int pregress, int total) {
            progressCallBack(postion, pregress, total);
        }
    }

    /** Told with the row's position when another recording stops this one. */
    public interface PlayStopCallBack extends OnPlayStateChanege {
        void playStopCallBack(int position);

        @Override
        default void onPauseByClickAnother(int postion) {
            playStopCallBack(postion);
        }
    }

    /**
     * Normal mode with the speakerphone on; the player's stream type stays as it was set at play
     * time.
     */
    public void changeToSpeaker() {

        if (mAudioManager == null) {

            return;

        }

        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        mAudioManager.setSpeakerphoneOn(true);

    }

    //切换到耳机
    public void changeToHeadset() {

        if (mAudioManager == null) {

            return;

        }

        // The mode is left unchanged, so a communication mode set earlier stays in effect.
        mAudioManager.setSpeakerphoneOn(false);//关闭扬声器

    }

    //切换到听筒
    public void changeToReceiver() {

        if (mAudioManager == null) {

            return;

        }
        //修改音频输出模式,使其文听筒模式
        mAudioManager.setSpeakerphoneOn(false);
        // Same routing state that the non-speaker branch of playRecording sets up.
        mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

}
