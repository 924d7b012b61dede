/*
 * Plays a single 100 ms vibration after cancelling any vibration already in progress; nothing
 * happens if there is no vibrator service or hardware.
 */
package com.lornevo.view.manager;

import android.content.Context;
import android.os.Vibrator;

public class VibratorManage {


    public static void vibrator(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // 判断是否有振动器组件
            if (vibrator.hasVibrator()) {
                /* Cancel the Vibration if it is playing */
                vibrator.cancel();
                vibrator.vibrate(100);
            }
        }
    }
}
