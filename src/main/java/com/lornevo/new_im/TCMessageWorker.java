/*
 * Sends queued Data strictly one at a time. The handle loop takes the current item, passes it to
 * the service, then waits on the worker's monitor until notifySendMessage reports a status or a
 * timeout passes. It resends the same item until the item is marked sent. addIncomingData only
 * enqueues; ensureStart launches handle on the executor only when it is not already running.
 */
package com.lornevo.new_im;

import com.lornevo.mesagemana.Worker;
import com.lornevo.new_im.transport.tcp.data.Data;
import com.orhanobut.logger.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;

public class TCMessageWorker extends Worker {
    /**
     * Concurrent queue because producers add to it while the handle thread polls.
     */
    private Queue<Data> mData = new ConcurrentLinkedQueue<>();
    private volatile boolean isRunning;


    static final int Message_STATUS_SENT = 1;
    static final int Message_STATUS_FAILED = 2;
    static final int Message_STATUS_SENDING = 3;
    static final int Message_STATUS_DISCONNECT = 4;
    static final int Message_STATUS_CONNECTED = 5;
    static final int Message_STATUS_ERROR = 6;
    /**
     * Written under the worker's monitor by notifySendMessage and read by the handle loop.
     */
    private int messageStaus;

    public ExecutorService getExecutorService() {
        return executorService;
    }

    private ExecutorService executorService;

    public Data getCurrentSengdingData() {
        return currentSengdingData;
    }

    /**
     * Volatile because the manager reads it from other threads. It is cleared only after a SENT
     * status, so a failed or timed-out item is sent again.
     */
    private volatile Data currentSengdingData;


    public TCMessageWorker(ExecutorService executorService) {
        this.executorService=executorService;
    }

    @Override
    protected void handle() {
        while (!mData.isEmpty() || currentSengdingData != null) {
            if (currentSengdingData == null) {
                currentSengdingData = mData.poll();
            }
            if (currentSengdingData == null) break;
            // Reset before each send so a SENT status left over from the previous item cannot skip
            // this item's wait.
            messageStaus = Message_STATUS_SENDING;
            sendMessage(currentSengdingData);
            // Waits 10 s by default but only 1 s once the status is FAILED. For example, with no
            // service instance, sendMessage sets FAILED at once and the same item is retried after
            // 1 s.
            long waitTime = 10 * 1000L;
            synchronized (this) {
                if (messageStaus == Message_STATUS_FAILED) {
                    waitTime = 1 * 1000L;
                }
                Logger.t("Conference").d("sending message data："+currentSengdingData+"wait time:" + waitTime / 1000 + "second");
                try {
                    // Skips waiting if the reply already arrived during sendMessage. A timeout or
                    // an ERROR status leaves the status unset to SENT, so the item is resent.
                    if (messageStaus != Message_STATUS_SENT)
                        wait(waitTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    isRunning = false;
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            if (messageStaus == Message_STATUS_SENT) {
                currentSengdingData=null;
            }

        }
        isRunning = false;
        // Items added after the loop condition failed, while isRunning was still true, made
        // ensureStart skip the launch; this check restarts the worker for them.
        if (!mData.isEmpty()) {
            ensureStart(executorService);
        }
    }

    @Override
    protected void ensureStart(ExecutorService executorService) {
        super.ensureStart(executorService);
        if (!isRunning) {
            synchronized (this) {
                if (!isRunning) {
                    isRunning = true;
                    if (executorService != null)
                        executorService.execute(this::handle);
                }
            }
        }
    }


    /**
     * With no service instance, FAILED is reported at once, so handle uses the short wait.
     */
    private void sendMessage(Data data) {
        if(NewIMHailStormService.getInstance()!=null)
            NewIMHailStormService.getInstance().send(data);
        else
            notifySendMessage(Message_STATUS_FAILED);
    }

    void notifySendMessage(@MESSAGE_STATUS int staus) {
        notifySendMessage(staus, null);
    }

    // Without data the status is applied to whatever is currently being sent.
    void notifySendMessage(@MESSAGE_STATUS int staus, Data data) {
        // Only SENT, FAILED and ERROR wake the loop. A status carrying data whose id differs from
        // the current item's is dropped as stale.
        if ((staus == Message_STATUS_SENT || staus == Message_STATUS_FAILED) || staus == Message_STATUS_ERROR) {
            if (data != null) {
                Data current = currentSengdingData;
                if (current == null || !data.getId().equals(current.getId()))
                    return;
            }
            synchronized (TCMessageWorker.this) {
                messageStaus = staus;
                TCMessageWorker.this.notify();
            }
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface MESSAGE_STATUS {
    }

    public void addIncomingData(Data incomingData) {
        mData.offer(incomingData);
    }
}
