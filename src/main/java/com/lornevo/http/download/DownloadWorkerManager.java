/*
 * Keeps at most one StickerSuitDownLoadWorker per sticker suit id in a singleton, so callers can
 * poll a suit's progress or ask whether it is downloading. AddTask and removeWorker lock the
 * instance, while the read methods rely only on the concurrent map.
 */
package com.lornevo.http.download;

import com.lornevo.data.StickerSuit;
import com.lornevo.mesagemana.WorkerManager;

import java.util.concurrent.ConcurrentHashMap;

public class DownloadWorkerManager extends WorkerManager<StickerSuit> {

    private static volatile DownloadWorkerManager mDownloadWorkerManager;
    private ConcurrentHashMap<String, StickerSuitDownLoadWorker> mWorkerConcurrentHashMap = new ConcurrentHashMap<>();
    private DownloadWorkerManager(){}

    /**
     * Double-checked locking; the volatile field makes a fully built instance visible to threads
     * that skip the lock.
     */
    public static DownloadWorkerManager getInstance(){
        if (mDownloadWorkerManager == null){
            synchronized (DownloadWorkerManager.class){
                if (mDownloadWorkerManager == null){
                    mDownloadWorkerManager = new DownloadWorkerManager();
                }
            }
        }
        return mDownloadWorkerManager;
    }

    @Override
    public synchronized void AddTask(StickerSuit stickerSuit, String localPath) {
        super.AddTask(stickerSuit, localPath);

        if (mWorkerConcurrentHashMap.keySet().contains(stickerSuit.getId())){
            return;
        }

        StickerSuitDownLoadWorker worker = new StickerSuitDownLoadWorker(mExecutorService);
        worker.setWorkerId(stickerSuit.getId());
        worker.addTask(stickerSuit, localPath);

        mWorkerConcurrentHashMap.putIfAbsent(stickerSuit.getId(), worker);

        worker.ensureStart();
    }

    /**
     * Returns 0 for any id that has no worker in the map.
     */
    public int progress(String suitId){
        StickerSuitDownLoadWorker worker = mWorkerConcurrentHashMap.get(suitId);

        if (worker != null){
            return worker.getProgress();
        }

        return 0;
    }

    public boolean isDownloading(String suitId) {
        return mWorkerConcurrentHashMap.keySet().contains(suitId);
    }

    /**
     * Once removed, the id reads as not downloading with progress 0, and a new AddTask starts a
     * fresh worker.
     */
    synchronized void removeWorker(StickerSuitDownLoadWorker worker) {
        if ((worker != null) && worker.getWorkerId() != null){
            mWorkerConcurrentHashMap.remove(worker.getWorkerId());
        }
    }

}
