/*
 * Sends the topics of one session one at a time, waiting for each result before taking the next.
 * Topics are queued with addMessage and the loop is started with ensureStart; handle runs on the
 * executor, sends the current topic and blocks on this object's monitor until notifySendMessage
 * records a result or the wait times out. A SENT result rewrites the topic with the server's id,
 * sequence and time and updates storage, session and UI through dealWithTopic, while a failure or
 * timeout keeps the topic for another send.
 */
package com.lornevo.mesagemana;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.hailstorm.HailStormService;
import com.lornevo.hailstorm.data.SocketBack;
import com.lornevo.hailstorm.data.SocketBackError;
import com.lornevo.hailstorm.data.SocketBackTopic;
import com.lornevo.messagecenter.EventManager;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.messagecenter.event.SessionChangedEvent;
import com.lornevo.runtime.Runtime;
import com.lornevo.storage.dao.DAOException;
import com.lornevo.util.AcuServerConstant;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.ChatUtils;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.LoggerEx;
import com.lornevo.util.SortedTopicMap;
import com.lornevo.util.TopicSendUtil;
import com.orhanobut.logger.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;

public class MessageWorker extends Worker {

    private static final String TAG = "MessageWorker";
    /**
     * Pending topics, filled from other threads through addMessage and drained only by handle; a
     * concurrent queue lets both sides work without the worker's lock.
     */
    private Queue<Topic> mTopics = new ConcurrentLinkedQueue<Topic>();
    /**
     * Set to SENDING by handle before each send and overwritten under this object's lock by
     * notifySendMessage; handle reads it after its wait to choose the next step.
     */
    @TOPIC_STATUS
    private int topicStatus;
    /**
     * Topic now being sent; it stays set across passes until a SENT, an ERROR with a reply, or an
     * unknown status clears it, so a failed or timed-out topic is sent again before any queued
     * one.
     */
    private Topic mTopic;
    /**
     * When true, handle stops after its current pass and does not restart itself; set by the
     * manager at creation and by CONNECTED and DISCONNECT notifications.
     */
    private boolean disconnected = false;
    private String topicEntityId;
    private ExecutorService executorService;
    /**
     * Status codes passed to notifySendMessage and stored in topicStatus; the IntDef below
     * restricts annotated ints to these six values at compile time only, since its retention is
     * SOURCE.
     */
    static final int TOPIC_STATUS_SENT = 1;
    static final int TOPIC_STATUS_FAILED = 2;
    static final int TOPIC_STATUS_SENDING = 3;
    static final int TOPIC_STATUS_DISCONNECT = 4;
    static final int TOPIC_STATUS_CONNECTED = 5;
    static final int TOPIC_STATUS_ERROR = 6;
    private boolean isRunning;

    @IntDef({TOPIC_STATUS_SENT, TOPIC_STATUS_FAILED, TOPIC_STATUS_SENDING, TOPIC_STATUS_DISCONNECT, TOPIC_STATUS_CONNECTED, TOPIC_STATUS_ERROR})
    @Retention(RetentionPolicy.SOURCE)
    @interface TOPIC_STATUS {

    }

    MessageWorker(ExecutorService executorService) {
        this.executorService = executorService;
    }

    public Queue<Topic> getTopics() {
        return mTopics;
    }

    public String getTopicEntityId() {
        return topicEntityId;
    }

    public void setTopicEntityId(String topicEntityId) {
        this.topicEntityId = topicEntityId;
    }

    public boolean isDisconnected() {
        return disconnected;
    }

    void setDisconnected(boolean disconnected) {
        this.disconnected = disconnected;
    }

    public boolean isRunning() {
        return isRunning;
    }

    @Override
    protected void handle() {
        while (true) {
            if (disconnected || (mTopics.isEmpty() && mTopic == null)) {
                break;
            }

            if (mTopic == null) {
                mTopic = mTopics.poll();
                if (mTopic == null) {
                    break;
                }
            }

            // Reset before sending, so if no result arrives within the wait the switch below sees
            // SENDING and treats it as a timeout.
            topicStatus = TOPIC_STATUS_SENDING;
            sendMessage(mTopic);

            // 10 s is the normal wait for a reply. When no service is running, sendMessage reports
            // failure at once and FAILED is already set here, so the wait drops to 1 s and the
            // same topic is sent again after about 1 s instead of 10.
            long timeout = 10000;
            synchronized (this) {
                if (topicStatus == TOPIC_STATUS_FAILED) {
                    timeout = 1000; // reduce delay to send again
                }
                try {
                    LoggerEx.network(this, "sendTopic", mTopic, "wait", timeout / 1000, "seconds for result", "topicEntityId", topicEntityId);
                    // Releases this object's lock so notifySendMessage can record a status and
                    // notify; returns on that notify or after the timeout, and an interrupt is
                    // only logged.
                    wait(timeout);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Logger.t(TAG).e(e, "");
                }
            }

            switch (topicStatus) {
                // Connection changes only wake the loop; the topic stays current, and a disconnect
                // ends the loop at the check below.
                case TOPIC_STATUS_CONNECTED:
                    break;

                case TOPIC_STATUS_DISCONNECT:
                    break;

                // The server accepted the topic; its temporary id is kept in oid so dealWithTopic
                // can delete and replace the stored and cached copies held under it.
                case TOPIC_STATUS_SENT:
                    if (mTopic != null && topicBack != null) {
                        SocketBackTopic socketBackTopic = (SocketBackTopic) topicBack;
                        String oid = mTopic.getId();
                        mTopic.setId(socketBackTopic.getId());
                        mTopic.setSequence(socketBackTopic.getSeq());
                        mTopic.setCreateTime(socketBackTopic.getCreateTime());
                        mTopic.setSendingSeq(AcuServerConstant.DEFAULT_SENDINGSEQ);// 置为默认值
                        dealWithTopic(mTopic, oid, socketBackTopic.getCid());
                    }
                    LoggerEx.network(this, "topic sent", mTopic, "topicEntityId", topicEntityId);
                    mTopic = null;
                    // reset the topic
                    break;

                // Any reply object clears the topic; a SocketBackError reply also removes it from
                // the sending set and posts a SessionChangedEvent with action code 13 and the
                // topic id. Without a reply object the topic is kept and sent again.
                case TOPIC_STATUS_ERROR:
                    Logger.t(TAG).e("TOPIC_STATUS_ERROR");
                    if (mTopic != null && topicBack != null) {
                        if (topicBack instanceof SocketBackError) {
                            SocketBackError socketBackError = (SocketBackError) topicBack;
                            TopicEntity topicEntity = Runtime.getInstance().getAllTopicEntity().get(mTopic.getTopicEntityId());
                            Runtime.getInstance().getSendingTopic().remove(mTopic.getId());
                            List<Event> list = new ArrayList<>(1);
                            SessionChangedEvent sce = new SessionChangedEvent();
                            sce.setSessionId(mTopic.getTopicEntityId());
                            sce.setActionCode(13);
                            sce.setObj(mTopic.getId());
                            list.add(sce);
                            EventManager.getInstance().processUIEvents(list);
                        }
                        LoggerEx.network(this, "topic sent error", mTopic, "topicEntityId", topicEntityId);
                        mTopic = null;
                        // reset the topic
                    }
                    break;

                case TOPIC_STATUS_FAILED:
                    // action: keep the topic for resending after all
                    LoggerEx.network(this, "sendTopic failed", mTopic, "will continue sending", "topicEntityId", topicEntityId);
                    break;

                // No result within the wait: the topic stays current, so the next pass sends it
                // again instead of moving on to the queue.
                case TOPIC_STATUS_SENDING:
                    LoggerEx.network(this, "topic still sending", mTopic, "waited", (timeout / 1000), "seconds, the topic still not be sent", "topicEntityId", topicEntityId);
                    // action: continue waiting for result of the sending topic, no need to keep to send others at the same time
                    break;

                default:
                    LoggerEx.network(this, "Unexpected topic status", topicStatus, "topic", mTopic, "topic = null at the end", "topicEntityId", topicEntityId);
                    mTopic = null;
                    break;
            }

            if (disconnected) {
                break;
            }
        }

        // Cleared before the queue check so ensureStart below can schedule a fresh run when topics
        // arrived during the last pass.
        isRunning = false;

        if (!disconnected && !mTopics.isEmpty()) {
            ensureStart(executorService);
            LoggerEx.network(this, "Queue is not empty, continue sending topics, queue size", mTopics.size(), "topicEntityId", topicEntityId);
        } else {
            LoggerEx.network(this, "Worker is done by queue size is empty:", mTopics.size(), "or disconnected", disconnected, "topicEntityId", topicEntityId);
            // Checked under the manager's lock, which addMessageToQueue holds while queuing, so a
            // topic queued here meanwhile keeps this worker registered.
            synchronized (MessageWorkerManager.getInstance()) {
                if (mTopics.isEmpty()) {
                    MessageWorkerManager.getInstance().removeWorker(this);
                }
            }
        }
    }

    /**
     * Checked again inside this object's lock, so two callers that both pass the first check
     * submit handle only once between them.
     */
    @Override
    protected void ensureStart(ExecutorService executorService) {
        if (!isRunning) {
            synchronized (this) {
                if (!isRunning) {
                    isRunning = true;
                    if (executorService != null) {
                        executorService.execute(this::handle);
                    }
                }
            }
        }
    }

    /**
     * Serializes the topic to JSON and hands it to the service's push thread; the outcome arrives
     * separately through notifySendMessage. With no service the send is reported failed at once.
     */
    public void sendMessage(Topic topic) {
        if (topic != null) {
            String json = TopicSendUtil.getSendTopicJson(topic);
            HailStormService hailStormService = (HailStormService) Runtime.getInstance().getServiceContext();
            if (hailStormService != null) {
                hailStormService.sendDataByPushThread(json, topic);
            } else {
                MessageWorkerManager.getInstance().sendFailed(topic);
            }
        }
    }

    void notifySendMessage(@TOPIC_STATUS int status) {
        notifySendMessage(status, null, null);
    }

    void notifySendMessage(@TOPIC_STATUS int status, Topic topic) {
        notifySendMessage(status, topic, null);
    }

    /**
     * Finishes a sent topic: re-stores it under the server id, updates session and notification
     * state, drops the old id from the sending maps and, when the session's topics are loaded,
     * swaps the cached entry and notifies the UI. The local mTopics here is the session's
     * SortedTopicMap, not the worker's queue.
     */
    private void dealWithTopic(Topic topic, String oId, String cid) {
        SortedTopicMap<String, Topic> mTopics = Runtime.getInstance().getActiveTopicEntitiess().get(topic.getTopicEntityId());
        try {
            // A DAO failure here is only printed; the session update and UI steps below still run.
            ChatUtils.deleteTopic(oId);
            if ("audio".equals(topic.getContentType())) {
                DataUtil.reNameLocalFileByTopic(topic);
            }
            ChatUtils.saveTopic(topic);
        } catch (DAOException e) {
            e.printStackTrace();
        }

        // Computed before the session update below, so the check sees the session as it was before
        // this topic is applied.
        boolean needUpdateNotify = DataUtil.judgeNeedUpdateNotifyAfterSendTopic(topic.getTopicEntityId());
        ChatUtils.dealWithTempUrneadAfterSendTopicAndBeforUpdate2TeInSilence(topic);

        try {
            ChatUtils.updateSessionForNewTopic(topic, true, true);
        } catch (DAOException e) {
            e.printStackTrace();
        }

        if (needUpdateNotify) {
            DataUtil.updateNotifyAfterSendTopic();
        }
        Runtime.getInstance().getSendingTopic().remove(oId);
        if (!TextUtils.isEmpty(cid)) {
            if (Runtime.getInstance().getMultiSelectSendingTopic() != null) {
                if (Runtime.getInstance().getMultiSelectSendingTopic().containsKey(cid)) {
                    Runtime.getInstance().getMultiSelectSendingTopic().remove(cid);
                }
            }
        }
        if (mTopics != null) {
            if (mTopics.containsKey(oId)) {
                // replace the temporary id with the id returned by the server
                mTopics.replaceByKey(oId, topic.getId(), topic);
            } else {
                mTopics.put(topic.getId(), topic);
            }

            List<Event> eventList = new ArrayList<Event>(1);
            SessionChangedEvent sce = new SessionChangedEvent();
            sce.setSessionId(topic.getTopicEntityId());
            sce.setActionCode(100);

            sce.setObj(oId);// 传入发送后替换的旧 id

            eventList.add(sce);
            EventManager.getInstance().processUIEvents(eventList);

            Context context = Runtime.getInstance().getContext();
            Intent sessionReceiverIntent = new Intent(AppBuffer.SESSIONRECEIVER_ACTION);
            sessionReceiverIntent.putExtra("type", 93);
            sessionReceiverIntent.putExtra("socketlastT", topic);
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
            localBroadcastManager.sendBroadcast(sessionReceiverIntent);
        }
        LogEx.d(TAG, "dealWithTopic: end deal with the backT tcid == " + topic.getCid());
    }

    /**
     * Reply object from the last SENT, ERROR or FAILED notification, set together with topicStatus
     * under this object's lock and read by handle after its wait.
     */
    private SocketBack topicBack;

    /**
     * Records a send outcome and wakes handle. CONNECTED and DISCONNECT apply to whatever is in
     * flight and also set disconnected; SENT, ERROR and FAILED apply only when the given topic has
     * the same cid as the worker's current topic, and are otherwise logged and dropped. SENDING is
     * ignored.
     */
    void notifySendMessage(@TOPIC_STATUS int status, Topic topic, SocketBack topicBack) {
        switch (status) {
            case TOPIC_STATUS_CONNECTED:
                synchronized (this) {
                    disconnected = false;
                    LoggerEx.network(this, "Network connected for sending topic", mTopic, "topicEntityId", topicEntityId);
                    topicStatus = TOPIC_STATUS_CONNECTED;
                    notify();
                }
                break;

            case TOPIC_STATUS_DISCONNECT:
                synchronized (this) {
                    disconnected = true;
                    LoggerEx.network(this, "Network disconnected while sending topic", mTopic, "topicEntityId", topicEntityId);
                    topicStatus = TOPIC_STATUS_DISCONNECT;
                    notify();
                }
                break;

            case TOPIC_STATUS_ERROR:
            case TOPIC_STATUS_SENT:
            case TOPIC_STATUS_FAILED:
                Topic current = mTopic;
                if (topic != null) {
                    if (current != null && topic.getCid().equals(current.getCid())) {
                        synchronized (this) {
                            topicStatus = status;
                            this.topicBack = topicBack;
                            notify();
                        }
                    } else {
                        // The queue status or worker's topic must be wrong in this case
                        Logger.e("");
                    }
                }
                break;

            case TOPIC_STATUS_SENDING:
                break;

            default:
                Logger.e("");
                break;
        }
    }

    /**
     * Only queues; the caller must call ensureStart for the topic to be sent.
     */
    void addMessage(Topic topic) {
        mTopics.offer(topic);
    }

    public Topic getTopic() {
        return mTopic;
    }
}
