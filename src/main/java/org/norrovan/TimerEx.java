/*
 * Static wrappers around one shared java.util.Timer that schedule TimerTask objects once or at a
 * fixed rate, and cancel them without letting an exception escape.
 */
package org.norrovan;

import java.util.Timer;
import java.util.TimerTask;

import org.mivetra.Logger;

/**
 * 
 * 定时器，每隔一段时间执行一个任务。
 * 
 */
public final class TimerEx
{

    private static final Logger logger = Logger.getLogger("TIMEEX");

    /**
     * Every task runs on this one Timer's background thread, so a slow task delays the others.
     */
    private static Timer timer = new Timer();

    /**
     * cancel
     * <br/>
     * @param timerTask
     */
    public static void cancelTask(TimerTask timerTask)
    {
        if (timerTask == null)
        {
            return;
        }
        try
        {
            timerTask.cancel();
        }
        catch (Exception e)
        {
            logger.ERROR("cancel task failed: " + e.getMessage());
        }
    }

    /**
     * startTimer
     * <br/>
     * 
     * @param timerTask
     * @param firstTime
     */
    public static void startTimer(TimerTask timerTask, long firstTime)
    {
        // The delay is in milliseconds from now and the task runs once.
        timer.schedule(timerTask, firstTime);
    }

    /**
     * startTimer
     * <br/> 
     * @param timerTask
     * @param firstTime 检测时间
     * @param secondTime 下次检测时间
     */
    public static void startTimer(TimerTask timerTask, long firstTime, long secondTime)
    {
        // Fixed-rate scheduling times each run from the first start, so after a late run the Timer
        // runs the task again quickly to catch up.
        timer.scheduleAtFixedRate(timerTask, firstTime, secondTime);
    }

    private TimerEx()
    {
        // forbidden Constructor
    }

}
