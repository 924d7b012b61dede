/*
 * Static helpers for dp-to-pixel conversion from display density, and audio-route checks using the
 * AudioManager of the context held by TCContexRuntime.
 */
package com.calviren.views.util;

import android.content.Context;
import android.media.AudioManager;

import com.calviren.modules.util.TCContexRuntime;

public class Utils {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScale(Context context) {
        // Density rounded to the nearest integer, so 1.5 becomes 2.
        return (int) (context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isHaveHeadsetOn() {
        AudioManager audioManager = (AudioManager) TCContexRuntime.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
        boolean wiredHeadsetOn = audioManager.isWiredHeadsetOn();
        boolean bluetoothA2dpOn = audioManager.isBluetoothA2dpOn();
        // Only wired and A2DP routes count; Bluetooth SCO is not checked.
        return wiredHeadsetOn || bluetoothA2dpOn;
    }

    public static boolean isBluetoothON() {
        AudioManager audioManager = (AudioManager) TCContexRuntime.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
        return audioManager.isBluetoothA2dpOn();
    }
}
