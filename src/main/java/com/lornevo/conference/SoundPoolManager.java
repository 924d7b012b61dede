package com.lornevo.conference;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.lornevo.R;

/**
 * Plays the incoming-call ring (raw/voip_calling) in a loop from when it is loaded until
 * releaseDefault().
 */
public class SoundPoolManager {

    private final SoundPool mSoundPool;
    private int mDefaultStreamId;
    private boolean mDefaultReleased;

    /**
     * @param maxStreams how many sounds may play at once
     * @param streamType the AudioManager stream the sounds play on (STREAM_RING for a ring)
     */
    public SoundPoolManager(int maxStreams, int streamType) {
        mSoundPool = new SoundPool.Builder()
                .setMaxStreams(maxStreams)
                .setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(streamType).build())
                .build();
    }

    public SoundPoolManager loadDefault(Context context) {
        mSoundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> {
            if (status == 0 && !mDefaultReleased) {
                mDefaultStreamId = soundPool.play(sampleId, 1f, 1f, 1, -1, 1f);
            }
        });
        mSoundPool.load(context, R.raw.voip_calling, 1);
        return this;
    }

    public void releaseDefault() {
        mDefaultReleased = true;
        if (mDefaultStreamId != 0) {
            mSoundPool.stop(mDefaultStreamId);
            mDefaultStreamId = 0;
        }
    }

    public void release() {
        releaseDefault();
        mSoundPool.release();
    }
}
