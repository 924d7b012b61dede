/*
 * Sends chat topics and handles the server's acknowledgement of a sent topic, as a process-wide
 * singleton. New topics go straight to MessageWorkerManager's queue. The deque path works
 * differently: a worker loop sends the newest entry through HailStormService, then pauses on a
 * shared monitor for up to an idle timeout. When an acknowledgement arrives, its cid is matched
 * first against the runtime's multi-select sending map and otherwise against the newest deque
 * entry. The server's id, sequence and create time are copied onto that local topic, and
 * dealWithTopic swaps the stored record, refreshes the session and broadcasts the change.
 */
package com.lornevo.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.data.msgs.TextTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.hailstorm.HailStormService;
import com.lornevo.hailstorm.data.SocketBackTopic;
import com.lornevo.mesagemana.MessageWorkerManager;
import com.lornevo.messagecenter.EventManager;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.messagecenter.event.SessionChangedEvent;
import com.lornevo.runtime.Runtime;
import com.lornevo.storage.dao.DAOException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;

public class TopicSendHelper {
    private static final String TAG = "TopicSendHelper";

    private AtomicBoolean mAtomicBoolean;


    /**
     * Pending topics; the worker loop, removeLastTask and the acknowledgement handler all work on
     * the last element, so the newest entry is the one treated as in flight.
     */
    private LinkedBlockingDeque<Topic> myQeen;

    /**
     * True from the moment the loop sends a topic until its timed wait ends; removeLastTask,
     * removeTask and clearAllTask also reset it so the loop can pick the next entry.
     */
    private boolean isDoingTask;
    /**
     * Set just before the loop blocks with no timeout.
     */
    private boolean isWaiting;
    private static String NOTYFY_TYPE_ADDTASK = "addTask";
    private static String NOTYFY_TYPE_AFTERDEALBACKT = "afterDealBackT";
    /**
     * Zero-length array used only as a monitor object for the loop's synchronized block and its
     * wait calls.
     */
    private final int[] lock;

    /**
     * Milliseconds the loop waits after sending one topic; the timed wait and the reset of
     * isDoingTask happen only when this is above 0.
     */
    private int SINGLETASK_IDLETIME;
    private int ADDTASK_NOTIFY_SPLITETIME;
    /**
     * Logged by the loop and reset to 0 whenever the deque is emptied, its tail removed, or the
     * loop goes to sleep.
     */
    private int idelCounts;
    private long latestAddTime;

    public TopicSendHelper() {
        this.mAtomicBoolean = new AtomicBoolean(false);

        this.myQeen = new LinkedBlockingDeque<>();

        this.isDoingTask = false;
        this.isWaiting = false;
        this.lock = new int[0];

        this.SINGLETASK_IDLETIME = 3000;
        this.ADDTASK_NOTIFY_SPLITETIME = 1000;
        this.idelCounts = 0;
        this.latestAddTime = 0;

    }

    /**
     * Holder idiom: the instance is created once, lazily, when SingletonHodler is first loaded,
     * and class initialization makes that creation thread-safe.
     */
    public static TopicSendHelper getInstance() {
        return TopicSendHelper.SingletonHodler.instance;
    }

    private static class SingletonHodler {
        private static final TopicSendHelper instance = new TopicSendHelper();
    }

    /**
     * Hands the topic to MessageWorkerManager rather than to myQeen, so none of this class's deque
     * state changes here.
     */
    public void addTask(final Topic topic) {
        MessageWorkerManager.getInstance().addMessageToQueue(topic);
    }


    @Deprecated
    private void removeLastTask(Topic topic) {
        LogEx.d(TAG, "removeLastTask: ");
        if (null == topic) {
            return;
        }

        if (!myQeen.isEmpty()) {
            Topic lastTopic = myQeen.getLast();
            if (lastTopic != null && lastTopic.getCid().equals(topic.getCid())) {
                myQeen.removeLast();
                isDoingTask = false;
                idelCounts = 0;
                LogEx.d(TAG, "removeLastTask: myQeen.removeLast() tcId == " + topic.getCid());
            }
        }
    }

    @Deprecated
    public void removeTask(Topic topic) {
        LogEx.d(TAG, "removeTask: ");
        try {
            if (!myQeen.isEmpty()) {
                if (myQeen.contains(topic)) {
                    if (myQeen.size() == 1) {
                        isDoingTask = false;
                        idelCounts = 0;
                    }
                    myQeen.remove(topic);
                    LogEx.d(TAG, "removeTask: successed");
                }
            }
        } catch (Exception e) {
            LogEx.d(TAG, "removeTask: error == " + e.getMessage());
        }

    }

    @Deprecated
    public void clearAllTask() {
        LogEx.d(TAG, "clearAllTask: ");
        try {
            if (!myQeen.isEmpty()) {
                myQeen.clear();
                isDoingTask = false;
                idelCounts = 0;
            }
        } catch (Exception e) {
            LogEx.d(TAG, "clearAllTask: error == " + e.getMessage());
        }

    }

    @Deprecated
    private Topic getLastTask() {
        LogEx.d(TAG, "getLastTask: ");
        if (!myQeen.isEmpty()) {
            return myQeen.getLast();
        }

        return null;
    }

    @Deprecated
    private void sendTopicLogical(final Topic topic) {
        LogEx.d(TAG, "sendTopicLogical: ");
        if (null == topic) {
            return;
        }
        String sendContent = TopicSendUtil.getSendTopicJson(topic);
        logTopicInfo("sendTopicLogical", topic);
        HailStormService hailStormService = (HailStormService) Runtime.getInstance().getServiceContext();
        if (hailStormService != null) {
            hailStormService.sendDataByPushThread(sendContent, topic);
        }

    }

    @Deprecated
    private void logTopicInfo(String typeStr, Topic targetTopic) {
        if (targetTopic instanceof TextTopic) {
            Log.d(TAG, typeStr + ": content == " + ((TextTopic) targetTopic).getText() + "  getTopicEntityId == " + targetTopic.getTopicEntityId());
        } else {
            LogEx.d(TAG, typeStr + ":  tcid == " + targetTopic.getCid());
        }
    }

    @Deprecated
    class MyThread extends Thread {
        @Override
        public void run() {

            while (true) {

                synchronized (lock) {
                    if (!isDoingTask) {
                        if (!myQeen.isEmpty()) {
                            Topic topic = myQeen.getLast();
                            if (null != topic) {
                                logTopicInfo("run ", topic);
                                LogEx.d(TAG, "run: qeen size == " + myQeen.size());
                                isDoingTask = true;
                                sendTopicLogical(topic);
                            }
                            try {
                                if (SINGLETASK_IDLETIME > 0) {
                                    LogEx.d(TAG, "thread will wait idleTime idelCounts == " + idelCounts);
                                    // wait releases the monitor while sleeping and returns after
                                    // the timeout or an earlier notify on lock; an
                                    // InterruptedException skips the flag reset.
                                    lock.wait(SINGLETASK_IDLETIME);
                                    isDoingTask = false;
                                    LogEx.d(TAG, "thread end wait idleTime idelCounts == " + idelCounts);
                                }

                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                    LogEx.d(TAG, "run: befor cheeck if need thread sleep isDoingTask == " + isDoingTask + " myQeen.isEmpty() == " + myQeen.isEmpty());
                    // Blocks with no timeout only when nothing is in flight and the deque is
                    // empty; only a notify on lock resumes the loop.
                    if (!isDoingTask && myQeen.isEmpty()) {
                        try {
                            LogEx.d(TAG, "topic send thread is sleeping ");
                            idelCounts = 0;
                            isWaiting = true;
                            lock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }
    }

    @Deprecated
    private void notifyTheThread(String type) {
    }

    @Deprecated
    public void dealWithSocketBackTopic(SocketBackTopic backTopic) {
        LogEx.d(TAG, "SocketBack: backT tcid == " + (backTopic != null ? backTopic.getCid() : null));
        try {
            if (backTopic != null && Runtime.getInstance().getMultiSelectSendingTopic() != null && Runtime.getInstance().getMultiSelectSendingTopic().containsKey(backTopic.getCid())) {
                Topic selectSendingTopic = Runtime.getInstance().getMultiSelectSendingTopic().get(backTopic.getCid());

                if (null == selectSendingTopic) {
                    return;
                }

                // The local id is captured before setId overwrites it; dealWithTopic needs it to
                // delete the stored row, drop the sending entry and rekey the topic map.
                String oldId = selectSendingTopic.getId();

                selectSendingTopic.setId(backTopic.getId());
                selectSendingTopic.setSequence(backTopic.getSeq());
                selectSendingTopic.setCreateTime(backTopic.getCreateTime());
                selectSendingTopic.setSendingSeq(AcuServerConstant.DEFAULT_SENDINGSEQ);
                dealWithTopic(selectSendingTopic, oldId, backTopic.getCid());
            } else {
                Topic lastTopic = getInstance().getLastTask();
                LogEx.d(TAG, "SocketBack: lastT lastcid == " + (lastTopic != null ? lastTopic.getCid() : null));

                if (lastTopic != null && lastTopic.getCid() != null && backTopic != null && lastTopic.getCid().equals(backTopic.getCid())) {
                    String oldId = lastTopic.getId();
                    // Removal goes by cid, which the updates below leave unchanged.
                    removeLastTask(lastTopic);
                    LogEx.d(TAG, "SocketBack: get the back topic and will remove it from qeen");
                    lastTopic.setId(backTopic.getId());
                    lastTopic.setSequence(backTopic.getSeq());
                    lastTopic.setCreateTime(backTopic.getCreateTime());
                    lastTopic.setSendingSeq(AcuServerConstant.DEFAULT_SENDINGSEQ);
                    dealWithTopic(lastTopic, oldId, null);

                }
            }
        } catch (Exception e) {
            Log.d(TAG, "SocketBack: error == " + e.getMessage());
        } finally {
            notifyTheThread(NOTYFY_TYPE_AFTERDEALBACKT);
        }
    }

    @Deprecated
    private void dealWithTopic(Topic topic, String oldId, String selectMsgTopicCid) {
        // Fetched before any change; when no in-memory map exists for the session, only storage
        // and the sending maps are updated and no UI event or broadcast goes out.
        SortedTopicMap<String, Topic> topicMap = Runtime.getInstance().getActiveTopicEntitiess().get(topic.getTopicEntityId());
        try {
            ChatUtils.deleteTopic(oldId);
            ChatUtils.saveTopic(topic);
        } catch (DAOException e) {
            e.printStackTrace();
        }
        boolean hasUnsendMsg2Me = DataUtil.judgeNeedUpdateNotifyAfterSendTopic(topic.getTopicEntityId());
        ChatUtils.dealWithTempUrneadAfterSendTopicAndBeforUpdate2TeInSilence(topic);
        try {
            ChatUtils.updateSessionForNewTopic(topic, true, true);
        } catch (DAOException e) {
            e.printStackTrace();
        }
        if (hasUnsendMsg2Me) {
            DataUtil.updateNotifyAfterSendTopic();
        }
        // The sending map is keyed by the local id, so the old id is used to remove the entry.
        if (Runtime.getInstance().getSendingTopic().containsKey(oldId)) {
            Runtime.getInstance().getSendingTopic().remove(oldId);
        }
        if (!TextUtils.isEmpty(selectMsgTopicCid)) {
            if (Runtime.getInstance().getMultiSelectSendingTopic() != null && Runtime.getInstance().getMultiSelectSendingTopic().containsKey(selectMsgTopicCid)) {
                Runtime.getInstance().getMultiSelectSendingTopic().remove(selectMsgTopicCid);
            }
        }

        if (null != topicMap) {
            // replaceByKey moves the entry from the local id to the server id; when the old id is
            // absent the topic is added under its new id.
            if (topicMap.containsKey(oldId)) {
                topicMap.replaceByKey(oldId, topic.getId(), topic);
            } else {
                topicMap.put(topic.getId(), topic);
            }
            // The session event carries action code 100 with the old id as its object; a local
            // broadcast then carries the updated topic under socketlastT with type
            // SOCKET_SENDTOPIC_SUCCESS_BACK.
            List<Event> uiEventList4OneSessionChanged = new ArrayList<>(1);
            SessionChangedEvent sessionChangedEvent = new SessionChangedEvent();
            sessionChangedEvent.setSessionId(topic.getTopicEntityId());
            sessionChangedEvent.setActionCode(100);
            sessionChangedEvent.setObj(oldId);
            uiEventList4OneSessionChanged.add(sessionChangedEvent);
            EventManager.getInstance().processUIEvents(uiEventList4OneSessionChanged);
            Context context = Runtime.getInstance().getContext();
            Intent intent = new Intent(AppBuffer.SESSIONRECEIVER_ACTION);
            intent.putExtra("type", AppBuffer.SOCKET_SENDTOPIC_SUCCESS_BACK);
            intent.putExtra("socketlastT", topic);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        LogEx.d(TAG, "dealWithTopic: end deal with the backT tcid == " + topic.getCid());

    }
}
