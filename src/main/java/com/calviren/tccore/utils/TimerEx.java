package com.calviren.tccore.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Responsible for scheduling tasks
 */

public class TimerEx {

    /**
     * A {@link ScheduledExecutorService} for scheduling tasks based on time.
     */
    static private ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(3);

    /**
     * This method executes passed runnable task after passed amount of time in seconds.
     *
     * @param runnableTask  the task to be executed by the {@link TimerEx}
     * @param delay         the task will start after delay amount of time in seconds
     *
     * @return ScheduledFuture
     */
    static public ScheduledFuture<?> scheduleInSeconds(Runnable runnableTask, long delay){
        // Runs once on one of three threads shared by every caller, so a long task holds up the
        // others. The delay is counted in seconds.
        return scheduledExecutorService.schedule(runnableTask, delay, TimeUnit.SECONDS) ;
    }

    /**
     * This method executes passed runnable task after passed delay amount of seconds. Repeat it
     * periodically at the period of passed interval in seconds.
     *
     * @param runnableTask the task to be executed by the {@link TimerEx}
     * @param delay        the task will start after delay amount of time in seconds
     * @param period       the task will run after this period to schedule future task
     *
     * @return ScheduledFuture
     */
    static public ScheduledFuture<?> scheduleInSeconds(Runnable runnableTask, long delay, long period){
        // At a fixed rate, a run that outlasts the period makes the next one start late, never
        // overlapping. A run that throws stops all later runs.
        return scheduledExecutorService.scheduleAtFixedRate(runnableTask, delay, period, TimeUnit.SECONDS) ;
    }
}
