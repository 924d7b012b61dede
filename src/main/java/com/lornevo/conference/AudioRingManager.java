/*
 * Lazily created singleton that holds the system AudioManager and is used only to read the
 * device's current ringer mode.
 */
package com.lornevo.conference;

import android.content.Context;
import android.media.AudioManager;

public class AudioRingManager {

    private static AudioRingManager ourInstance;
    private final AudioManager mAudioManager;

    /**
     * The context from the first call decides which audio service is kept; contexts passed on
     * later calls are ignored.
     */
    public static AudioRingManager getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new AudioRingManager(context);
        }

        return ourInstance;
    }

    private AudioRingManager(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * 得到系统当前的铃声模式
     * <p>
     * return RINGER_MODE_SILENT //静音
     * RINGER_MODE_VIBRATE //震动
     * RINGER_MODE_NORMAL //正常
     *
     * @return int
     */
    public int getRingMode() {
        return mAudioManager.getRingerMode();
    }

}
