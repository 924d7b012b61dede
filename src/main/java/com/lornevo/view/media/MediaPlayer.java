/*
 * Keeps one lazily built instance. getInstance checks the field, then checks it again inside a
 * lock on the class, so callers racing on the first call all receive the same object.
 */
package com.lornevo.view.media;

import androidx.lifecycle.LifecycleObserver;

public class MediaPlayer implements LifecycleObserver {
    private static MediaPlayer mMediaPlayer;

    private MediaPlayer() {

        initMedia();

    }

    public static MediaPlayer getInstance() {

        if (mMediaPlayer == null) {
            synchronized (MediaPlayer.class) {

                if (mMediaPlayer == null) {

                    mMediaPlayer = new MediaPlayer();

                }

            }

        }

        return mMediaPlayer;

    }


    private void initMedia() {


    }

    public void finialize() {

    }

}
