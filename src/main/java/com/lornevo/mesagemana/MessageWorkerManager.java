/*
 * Routes outgoing topics to one MessageWorker per session id and relays socket results and
 * connection changes to them. addMessageToQueue creates or reuses the session's worker, records
 * the topic's client id against its session in id2Tid, queues the topic and starts the worker;
 * handleResult and handleResultError later use that map to find the worker and hand it the reply.
 * The connected flag, toggled by the TCP callbacks, decides whether new workers start
 * disconnected, and workers leave the map through removeWorker once their queue drains.
 */
package com.lornevo.mesagemana;

import com.lornevo.data.msgs.Topic;
import com.lornevo.hailstorm.data.SocketBackError;
import com.lornevo.hailstorm.data.SocketBackTopic;
import com.lornevo.util.LoggerEx;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MessageWorkerManager extends WorkerManager {

    private static volatile MessageWorkerManager mMessageWorkerManager;
    /**
     * Session id to worker; addMessageToQueue and removeWorker share this object's lock, so a
     * worker is not removed while a topic is being queued on it.
     */
    private ConcurrentHashMap<String, Worker> mStringWorkerMap = new ConcurrentHashMap<>();
    /**
     * An entry is removed as soon as a result for that client id arrives, whether or not a worker
     * is found.
     */
    private ConcurrentHashMap<String, String> id2Tid = new ConcurrentHashMap<>();// k:消息的 client_id	v:消息所属的session id
    private boolean connected = false;
    /**
     * Five threads shared by all message workers; a running handle holds its thread while waiting,
     * so at most five sessions send at the same time.
     */
    private final ExecutorService mExecutorService = Executors.newFixedThreadPool(5);

    private MessageWorkerManager() {

    }

    public static MessageWorkerManager getInstance() {
        if (null == mMessageWorkerManager) {
            synchronized (MessageWorkerManager.class) {
                if (null == mMessageWorkerManager) {
                    mMessageWorkerManager = new MessageWorkerManager();
                }
            }
        }
        return mMessageWorkerManager;
    }

    public synchronized void addMessageToQueue(Topic topic) {
        Worker worker = mStringWorkerMap.get(topic.getTopicEntityId());
        if (worker == null) {
            worker = new MessageWorker(mExecutorService);
            MessageWorker messageWorker = (MessageWorker)worker;
            // A worker created while the link is down exits handle at once and keeps its queue
            // until connectedToTcp clears the flag and restarts it.
            messageWorker.setDisconnected(!connected);
            messageWorker.setTopicEntityId(topic.getTopicEntityId());
            // putIfAbsent keeps whichever worker was registered first for the session.
            Worker existingWorker = mStringWorkerMap.putIfAbsent(topic.getTopicEntityId(), worker);
            if (existingWorker != null) {
                worker = existingWorker;
            }
        }
        id2Tid.put(topic.getCid(), topic.getTopicEntityId());// debug 记录 消息的 client_id 与 所属session id 的关系
        ((MessageWorker) worker).addMessage(topic);
        LoggerEx.network(this, "added message", topic);
        worker.ensureStart(mExecutorService);
    }

    /**
     * Error replies are looked up by their forId as a client id; the worker receives its own
     * current topic together with the reply, and the mapping is dropped even when no worker or
     * topic is found.
     */
    public void handleResultError(SocketBackError socketBackError) {
        String teId = id2Tid.get(socketBackError.getForId());
        id2Tid.remove(socketBackError.getForId());
        if (teId != null) {
            Worker worker = mStringWorkerMap.get(teId);
            if (worker != null) {
                Topic topic = ((MessageWorker) worker).getTopic();
                if (topic != null) {
                    ((MessageWorker) worker).notifySendMessage(MessageWorker.TOPIC_STATUS_ERROR, topic, socketBackError);
                    LoggerEx.network(this, "topic result", socketBackError, "on worker", worker, "teId", teId);
                    return;
                }

                LoggerEx.network(this, "topic not found for SocketBackTopic", socketBackError, "on worker", worker, "teId", teId);
                // can't be a popular case
                return;
            }
            LoggerEx.network(this, "worker not found for SocketBackTopic", socketBackError, "teId", teId);
            // can't be a popular case
            return;
        }

        LoggerEx.network(this, "teId not found for SocketBackTopic", socketBackError);
    }

    /**
     * Same lookup as handleResultError, keyed by the reply's cid, but reports SENT with the
     * SocketBackTopic.
     */
    public void handleResult(SocketBackTopic socketBackTopic) {
        String teId = id2Tid.get(socketBackTopic.getCid());
        id2Tid.remove(socketBackTopic.getCid());// debug 发送确认完成后，删除维护的关系
        if (teId != null) {
            Worker worker = mStringWorkerMap.get(teId);
            if (worker != null) {
                Topic topic = ((MessageWorker) worker).getTopic();
                if (topic != null) {
                    ((MessageWorker) worker).notifySendMessage(MessageWorker.TOPIC_STATUS_SENT, topic, socketBackTopic);
                    LoggerEx.network(this, "topic result", socketBackTopic, "on worker", worker, "teId", teId);
                    return;
                }

                LoggerEx.network(this, "topic not found for SocketBackTopic", socketBackTopic, "on worker", worker, "teId", teId);
                // can't be a popular case
                return;
            }
            LoggerEx.network(this, "worker not found for SocketBackTopic", socketBackTopic, "teId", teId);
            // can't be a popular case
            return;
        }
        LoggerEx.network(this, "teId not found for SocketBackTopic", socketBackTopic);
    }

    /**
     * Marks the worker's current topic FAILED, so handle sends it again after the shorter 1 s
     * wait.
     */
    public void sendFailed(Topic topic) {
        Worker worker = mStringWorkerMap.get(topic.getTopicEntityId());
        if (worker != null) {
            Topic workerTopic = ((MessageWorker) worker).getTopic();
            if (workerTopic != null) {
                ((MessageWorker) worker).notifySendMessage(MessageWorker.TOPIC_STATUS_FAILED, workerTopic);
                LoggerEx.network(this, "Topic send failed", topic, "on worker", worker, "teId", topic.getTopicEntityId());
                return;
            }

            LoggerEx.network(this, "topic not found for sending topic", topic, "on worker", worker, "teId", topic.getTopicEntityId());
            // can't be a popular case
            return;
        }
        LoggerEx.network(this, "worker not found for sending topic", topic, "teId", topic.getTopicEntityId());
        // can't be a popular case
    }

    /**
     * Only flags workers and wakes them; each worker's loop then stops at its next check.
     */
    public void disconnectedFromTcp() {
        LoggerEx.network(this);
        connected = false;

        for (Map.Entry<String, Worker> entry : mStringWorkerMap.entrySet()) {
            ((MessageWorker)entry.getValue()).notifySendMessage(MessageWorker.TOPIC_STATUS_DISCONNECT);
        }
    }

    public void connectedToTcp() {
        LoggerEx.network(this);
        connected = true;

        // Each worker is woken in case it is waiting, then restarted, since a loop that ended on
        // disconnect does not restart itself.
        for (Map.Entry<String, Worker> entry : mStringWorkerMap.entrySet()) {
            MessageWorker messageWorker = (MessageWorker)entry.getValue();
            messageWorker.notifySendMessage(MessageWorker.TOPIC_STATUS_CONNECTED);
            messageWorker.ensureStart(mExecutorService);
        }
    }

    /**
     * The two-argument remove drops the entry only if it still maps to this worker, so a newer
     * worker for the same session is kept.
     */
    synchronized void removeWorker(MessageWorker messageWorker) {
        if (messageWorker != null && messageWorker.getTopicEntityId() != null) {
            if (mStringWorkerMap.remove(messageWorker.getTopicEntityId(), messageWorker)) {
                LoggerEx.network(this, "MessageWorker is removed, topicEntityId", messageWorker.getTopicEntityId(), "messageWorker", messageWorker);
            } else {
                // not expected
                LoggerEx.network(this, "MessageWorker not found, topicEntityId", messageWorker.getTopicEntityId(), "messageWorker", messageWorker);
            }
        }
    }
}
