/*
 * Keeps one UploadWorker per session id for media uploads, created on first use and run on a
 * shared pool of five threads. addMediaTopic queues a MediaTopic on its session's worker and
 * starts it; workers leave the map through removeWorker.
 */
package com.lornevo.mesagemana;

import com.lornevo.data.msgs.MediaTopic;
import com.lornevo.util.LoggerEx;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UpLoadWorkerManager extends WorkerManager {

    private static UpLoadWorkerManager mUpLoadWorkerManager;
    private ConcurrentHashMap<String, String> id2Tid = new ConcurrentHashMap<>();// k: 消息的 client_id	v:消息所属的session id
    private ConcurrentHashMap<String, Worker> mStringWorkerMap = new ConcurrentHashMap<>();
    private final ExecutorService mExecutorService = Executors.newFixedThreadPool(5);

    private UpLoadWorkerManager() {

    }

    /**
     * Removes the entry only if it still maps to this worker, leaving any newer worker for the
     * session in place.
     */
    public synchronized void removeWorker(UploadWorker uploadWorker) {
        if (uploadWorker != null && uploadWorker.getTopicEntityId() != null) {
            if (mStringWorkerMap.remove(uploadWorker.getTopicEntityId(), uploadWorker)) {
                LoggerEx.network(this, "MessageWorker is removed, topicEntityId", uploadWorker.getTopicEntityId(), "messageWorker", uploadWorker);
            } else {
                // not expected
                LoggerEx.network(this, "MessageWorker not found, topicEntityId", uploadWorker.getTopicEntityId(), "messageWorker", uploadWorker);
            }
        }
    }

    /**
     * Synchronized with removeWorker, so the worker found here is not removed before the task is
     * queued. The given listener is passed to the session's worker on each call, before the task
     * is added.
     */
    public synchronized void addMediaTopic(MediaTopic mediaTopic, UploadWorker.UploadListener uploadListener) {
        Worker worker = mStringWorkerMap.get(mediaTopic.getTopicEntityId());
        if (worker == null) {
            worker = new UploadWorker(mExecutorService);
            ((UploadWorker)worker).setTopicEntityId(mediaTopic.getTopicEntityId());
            Worker existingWorker = mStringWorkerMap.putIfAbsent(mediaTopic.getTopicEntityId(), worker);
            if (existingWorker != null) {
                worker = existingWorker;
            }
        }
        id2Tid.put(mediaTopic.getCid(), mediaTopic.getTopicEntityId());
        ((UploadWorker) worker).setUploadListener(uploadListener);
        ((UploadWorker) worker).addTask(mediaTopic);
        worker.ensureStart(mExecutorService);
    }

    /**
     * Lazily creates the single instance, checking again under the class lock.
     */
    public static UpLoadWorkerManager getInstance() {
        if (null == mUpLoadWorkerManager) {
            synchronized (UpLoadWorkerManager.class) {
                if (null == mUpLoadWorkerManager) {
                    mUpLoadWorkerManager = new UpLoadWorkerManager();
                }
            }
        }
        return mUpLoadWorkerManager;
    }
}
