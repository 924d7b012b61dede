package com.lornevo.new_im;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One daemon timer thread for the retry and expiry tasks of the IM channel.
 */
public class TimerEx {
    private static final Timer timer = new Timer("new_im.TimerEx", true);

    public static void schedule(TimerTask task, long delay) {
        timer.schedule(task, delay);
    }
}
