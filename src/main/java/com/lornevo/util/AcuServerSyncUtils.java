package com.lornevo.util;

import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.messagecenter.event.AddTopicEntityEvent;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.messagecenter.event.UpdateTopicEntityEvent;
import com.lornevo.runtime.Runtime;

import org.util.SortedMap;

/**
 * Joins the chats of a sync with the local ones: a chat read further on this device than the
 * server knows keeps its local read mark, and that mark is collected to be sent to the server.
 */
public class AcuServerSyncUtils {

    private AcuServerSyncUtils() {
    }

    public static void dealWithServerTeAndLocalTeAfterSync(Event[] events, SortedMap<String, Long> readMsgMaxSeqMap) {
        if (events == null) {
            return;
        }
        SortedMap<String, TopicEntity> local = Runtime.getInstance().getAllTopicEntity();
        for (Event e : events) {
            String teId;
            Long serverCur;
            if (e instanceof AddTopicEntityEvent && ((AddTopicEntityEvent) e).getTopicEntity() != null) {
                TopicEntity te = ((AddTopicEntityEvent) e).getTopicEntity();
                teId = te.getId();
                serverCur = te.getCurrentSequence();
            } else if (e instanceof UpdateTopicEntityEvent) {
                teId = ((UpdateTopicEntityEvent) e).teId;
                serverCur = ((UpdateTopicEntityEvent) e).currentSequence;
            } else {
                continue;
            }
            TopicEntity localTe = local == null || teId == null ? null : local.get(teId);
            Long localCur = localTe == null ? null : localTe.getCurrentSequence();
            if (localCur == null || (serverCur != null && serverCur >= localCur)) {
                continue;
            }
            readMsgMaxSeqMap.put(teId, localCur);
            if (e instanceof AddTopicEntityEvent) {
                ((AddTopicEntityEvent) e).getTopicEntity().setCurrentSequence(localCur);
            } else {
                ((UpdateTopicEntityEvent) e).currentSequence = localCur;
            }
        }
    }
}
