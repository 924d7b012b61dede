/*
 * Lazily created singleton that wraps the system AudioManager and reports the current ringer mode
 * as a RingerMode value.
 */
package com.calviren.views.util;

import android.content.Context;
import android.media.AudioManager;

import com.calviren.views.type.RingerMode;

public class AudioRingManager {

    private static AudioRingManager ourInstance;
    private final AudioManager mAudioManager;

    public static AudioRingManager getInstance(Context context) {
        // Only the context from the first call is used; later contexts are ignored once the
        // instance exists.
        if (ourInstance == null)
            ourInstance = new AudioRingManager(context);
        return ourInstance;
    }

    private AudioRingManager(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public @RingerMode
    int getRingMode() {
        return mAudioManager.getRingerMode();
    }

}
