package com.lornevo.conference.type;

import android.media.AudioManager;

/**
 * 声音状态
 */
public @interface RingerMode {
    /**
     * 静音
     */
    int SILENT = AudioManager.RINGER_MODE_SILENT;
    /**
     * 震动
     */
    int VIBRATE = AudioManager.RINGER_MODE_VIBRATE;
    /**
     * 正常
     */
    int NORMAL = AudioManager.RINGER_MODE_NORMAL;
}
