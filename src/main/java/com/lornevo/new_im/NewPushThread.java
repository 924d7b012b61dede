/*
 * Keeps one push channel alive on its own thread and reconnects with a growing delay after it
 * closes. The run loop creates the given channel class by reflection, passing the service as its
 * Context, starts it, then waits on lock until the channel's close listener clears the reference
 * and notifies. At the top of each pass, the recorded close cause sets the next delay or ends the
 * thread. startPush, stopChannel and terminate run on other threads; they reset the delay and
 * notify lock so the loop reacts at once.
 */
package com.lornevo.new_im;

import android.content.Context;

import com.orhanobut.logger.Logger;

public class NewPushThread<T extends NewPushChannel> extends Thread {

    private BaseService mService;
    private T pushChannel;

    private int status = PushThreadStatus.STATUS_IDLE;
    /**
     * Zero-length array used only as the monitor for wait and notifyAll between the loop and the
     * control methods.
     */
    private final int [] lock = new int[0];
    /**
     * Consecutive connect failures; shiftIdleTimes uses it as a one-based index into idleTimes.
     */
    private int count = 0;
    private int RETRY_TIME = 300;

    private Class<T> pushChannelClass;

    /**
     * Backoff delays in milliseconds, from RETRY_TIME (300) up to ten minutes.
     */
    private final long[] idleTimes = new long[]{RETRY_TIME, 5000, 6000, 7000, 8000, 9000, 10 * 1000, 20 * 1000, 30 * 1000, 45 * 1000, 60 * 1000, 10 * 60 * 1000};
    /**
     * Written by the close listener; handleLastCause reads it and sets it to zero, so each cause
     * is acted on once.
     */
    private int lastCause;
    private long idleTime = 0;

    NewPushThread(Context context, Class<T> pushChannelClass) {
        super("PushThread");
        this.mService = (BaseService) context;
        this.pushChannelClass = pushChannelClass;
    }

    @Override
    public synchronized void start() {
        // Blocked so the thread can only start through startPush, which sets the status before it
        // calls super.start.
        throw new IllegalStateException("User startPush instead to start PushThread.");
    }

    /**
     * From idle, marks the thread started and starts it. While started with no channel, clears the
     * backoff and wakes the loop so it reconnects now. A terminated thread is left as it is, and
     * the resulting status is returned.
     */
    int startPush() {
        if (this.status == PushThreadStatus.STATUS_IDLE) {
            this.status = PushThreadStatus.STATUS_STARTED;
            if (!this.isAlive()) {
                super.start();
            }
        } else if (this.status == PushThreadStatus.STATUS_STARTED) {
            if (this.pushChannel == null) {
                synchronized (lock) {
                    idleTime = 0;
                    count = 0;
                    lock.notifyAll();
                }
            }
        }
        return status;
    }

    /**
     * The status is kept, so a started loop finds no channel and, with idleTime reset to 0, opens
     * a new one without waiting.
     */
    public void stopChannel(){
        Logger.t("Conference").i("stopChannel");
        if (pushChannel != null) {
            pushChannel.stop();
            pushChannel = null;
        }
        synchronized (lock) {
            idleTime = 0;
            count = 0;
            lock.notifyAll();
        }
    }

    void terminate() {
        if (this.status == PushThreadStatus.STATUS_TERMINATED) return;
        // Set before notifying, so the woken loop fails its status check and exits.
        this.status = PushThreadStatus.STATUS_TERMINATED;

        if (pushChannel != null) {
            pushChannel.stop();
        }
        synchronized (lock) {
            idleTime = 0;
            count = 0;
            lock.notifyAll();
        }
    }

    /**
     * Example: count 1 gives 300 ms, 2 gives 5000, 12 gives ten minutes, and any higher count
     * stays at ten minutes.
     */
    private void shiftIdleTimes() {
        if (count < Integer.MAX_VALUE) count++;
        if (count > idleTimes.length) {
            idleTime = idleTimes[idleTimes.length - 1];
        } else {
            idleTime = idleTimes[count - 1];
        }
    }

    private void resetIdelTimes() {
        count = 0;
        idleTime = RETRY_TIME;
    }

    /**
     * Connect failures lengthen the delay. A kick-out resets it and terminates the thread. Other
     * causes, and 0, leave idleTime as it was.
     */
    private void handleLastCause() {
        switch (lastCause) {
            case OkWebSocketTcpPushChannel.CauseClosed.CAUSE_CONNECT_FAILED:
                this.shiftIdleTimes();
                break;
            case OkWebSocketTcpPushChannel.CauseClosed.CAUSE_KICK_OUT:
                this.resetIdelTimes();
                this.terminate();
                break;
        }
        lastCause = 0;
    }

    @Override
    public void run() {
        super.run();
        while (status == PushThreadStatus.STATUS_STARTED) {
            try {
                handleLastCause();

                if (pushChannel == null) {
                    synchronized (lock) {
                        try {
                            // An idleTime of 0 means no wait, and a notifyAll can end the wait
                            // early.
                            if (idleTime > 0) {
                                Logger.t("Conference").i("=================== wait idleTime    " + idleTime + "=============================");
                                lock.wait(idleTime);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            Logger.t("Conference").e(e, e.getMessage());
                        }
                    }
                    //非在线状态取消创建pushChannel
                    if (status != PushThreadStatus.STATUS_STARTED || pushChannelClass == null) {
                        continue;
                    }
                    // The channel class needs a public constructor taking a Context. If creation
                    // fails, the outer catch handles it and the next pass tries again.
                    pushChannel = pushChannelClass.getConstructor(Context.class).newInstance(mService);
                    // Runs on the channel's own thread. Clearing the reference and notifying lets
                    // the loop handle the cause on its next pass.
                    pushChannel.setChannelClosedListener(cause -> {
                        lastCause = cause;
                        pushChannel = null;
                        Logger.t("Conference").i("pushChannel finished by cause " + cause+", idleTime "+idleTime);
                        synchronized (lock) {
                            lock.notifyAll();
                        }
                    });
                    if (pushChannel != null) {
                        pushChannel.start();
                    }
                    continue;
                }
                synchronized (lock) {
                    try {
                        // Checked under the lock, so a close that already happened does not leave
                        // the loop waiting.
                        if (pushChannel != null) {
                            lock.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Logger.t("Conference").i("PushControl thread wake up for creating new channel " + pushChannel);

            } catch (Exception e) {
                e.printStackTrace();
                Logger.t("Conference").e(e, "push thread");
            }
        }
    }


    @Override
    public String toString() {
        return getName() + "|status:" + status + "|count:" + count;
    }

    T getPushChannel() {
        return pushChannel;
    }



    /**
     * Only channels created after this call receive the new service.
     */
    public void setService(BaseService service) {
        this.mService = service;
    }

    int getStatus() {
        return status;
    }
}
