/*
 * Decides after a sync whether a new-message notification may have been missed. It scans the sync
 * events and checks them against the in-memory topic entities, the current user and the
 * do-not-disturb set. syncNotifyLogical only passes the refresh on to DataUtil.
 */
package com.lornevo.util;

import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.messagecenter.event.AddTopicEvent;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.messagecenter.event.UpdateTopicEntityEvent;

import java.util.Iterator;
import java.util.List;

import org.util.SortedMap;

/**
 * 说明：判断同步是否要刷新通知
 */
public class SyncNotifyUtil {
    public static final String TAG = "SyncNotifyUtil";

    /**
     * 说明: 同步完毕后刷新通知
     */
    public static void syncNotifyLogical() {
        //通知io通知界面
        DataUtil.dealWithRefreshNotify();
    }

    /**
     * 判断是否有遗漏的新消息通知需要处理
     * 根据是是否有AddTopicEvent
     */
    public static boolean isContainsMissedNotifyPreHandleSync(List<Event> events) {
        LogEx.d(TAG, "dealWithNotifyAfterReSync()");
        // 所有TE
        SortedMap<String, TopicEntity> allTopicEntitys = com.lornevo.runtime.Runtime.getInstance().getAllTopicEntity();

        // 判断是否含有AddTopicEvent
        boolean isAddTopicEvent = false;
        // 判断是否有刷新notify数据
        boolean isHaveNewTopic = false;
        // Scans in order and stops at the first decisive event. An AddTopicEvent ends the scan
        // with a false result, and a qualifying update ends it with a true result.
        for (Event event : events) {
            if (event instanceof AddTopicEvent) {
                LogEx.d(TAG, "dealWithNotifyAfterReSync() contains AddTopicEvent will return");
                isAddTopicEvent = true;
                break;
            }
            //判断当前for循环是否是te notifyEvent
            if (event instanceof UpdateTopicEntityEvent) {
                UpdateTopicEntityEvent updateEvent = (UpdateTopicEntityEvent) event;
                String teid = updateEvent.teId;
                // Updates for entities not held locally are skipped, because there is no local
                // latest sequence to compare against.
                if (allTopicEntitys.containsKey(teid)) {
                    TopicEntity topicEntity = allTopicEntitys.get(teid);
                    String userid = null;
                    // Without a current user, userid stays null and the condition below can never
                    // hold.
                    if (com.lornevo.runtime.Runtime.getInstance().getCurrentUser() != null) {
                        userid = com.lornevo.runtime.Runtime.getInstance().getCurrentUser().getId();
                    }
                    // 当notify的新消息不是我发送的
                    if (userid != null && !userid.equals(updateEvent.latestMessageUserId)
                            // 当notifyEvent的lastestSequence大于该客户端自身的te latestSeq序号
                            && (updateEvent.lastestSequence != null && updateEvent.lastestSequence > topicEntity.getLastestSequence())
                            //当该te非免打扰te
                            && !com.lornevo.runtime.Runtime.getInstance().getDoNotDisturbSet().contains(teid)) {
                        // Reached only when another user sent the message, the event's sequence is
                        // strictly newer and the topic is not on do-not-disturb. For example,
                        // event sequence 12 against a local sequence of 10 qualifies, and 10
                        // against 10 does not.
                        LogEx.d(TAG, "dealWithNotifyAfterReSync() hava missed topic will break and will notify later");
                        isHaveNewTopic = true;
                        break;
                    }
                }
            }
        }
        // The result is true only when a qualifying update was found before any AddTopicEvent. An
        // AddTopicEvent later in the list is never reached, because the loop has already stopped.
        LogEx.d(TAG, "dealWithNotifyAfterReSync() isAddTopicEventContain == " + isAddTopicEvent + " isHaveNewMissedTopic == "
                + isHaveNewTopic);
        // 当含有刷新notify的te且没有AddTopicEvent时返回true
        if (!isAddTopicEvent && isHaveNewTopic) {
            return true;
        } else {
            return false;
        }
    }

}
