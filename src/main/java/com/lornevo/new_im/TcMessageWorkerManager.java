/*
 * Lazily created singleton holding one TCMessageWorker on the inherited executor.
 * addMessageToQueue enqueues and starts it, and handleResult marks whatever the worker is sending
 * as sent.
 */
package com.lornevo.new_im;

import com.lornevo.mesagemana.WorkerManager;
import com.lornevo.new_im.transport.tcp.data.Data;

public class TcMessageWorkerManager extends WorkerManager {
    private TCMessageWorker mTCMessageWorker;
    private static volatile TcMessageWorkerManager mTcMessageWorkerManager;

    private TcMessageWorkerManager() {

    }

    /**
     * Double-checked locking on a volatile field, so only one instance is created.
     */
    public static TcMessageWorkerManager getInstance() {
        if (mTcMessageWorkerManager == null)
            synchronized (TcMessageWorkerManager.class) {
                if (mTcMessageWorkerManager == null)
                    mTcMessageWorkerManager = new TcMessageWorkerManager();
            }
        return mTcMessageWorkerManager;
    }

    /**
     * Synchronized so concurrent first calls create a single worker.
     */
    public synchronized void addMessageToQueue(Data data) {
        if (mTCMessageWorker == null)
            mTCMessageWorker = new TCMessageWorker(mExecutorService);
        mTCMessageWorker.addIncomingData(data);
        mTCMessageWorker.ensureStart(mExecutorService);
    }

    /**
     * The sendResult argument is not read. Passing the current item makes the id check in
     * notifySendMessage pass unless the item changes in between.
     */
    public void handleResult(String sendResult) {
        if(mTCMessageWorker!=null){
            Data currentSengdingData = mTCMessageWorker.getCurrentSengdingData();
            if(currentSengdingData!=null)
                mTCMessageWorker.notifySendMessage(TCMessageWorker.Message_STATUS_SENT,currentSengdingData);
        }
    }
}
