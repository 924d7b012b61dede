/*
 * Operations PlayManager implements to play a MediaTopic with completion, progress and stop
 * callbacks, stop it, report its state and duration, expose the android player, and register a
 * start and stop listener.
 */
package com.lornevo.view.media;

import com.lornevo.data.msgs.MediaTopic;

public interface PlayerControlListener {


    void playRecording(MediaTopic mediaTopic, boolean isSpeaker,
                       PlayManager.OnCompleteListener onCompleteListener,
                       PlayManager.OnPregressChangeListener onPregressChangeListener,
                       PlayManager.OnPlayStateChanege onPlayStateChanege, int postion);

    void stopPlayback();


    /**
     * 是否正在播放
     */
    boolean isPlaying();

    int getPlaybackDuration();


    android.media.MediaPlayer getMediaPlayer();


    void setOnPlayStateChangeListener(OnPlayStateChangeListener listener);

    void stopTimer();
}
