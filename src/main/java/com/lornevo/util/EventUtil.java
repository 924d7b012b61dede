package com.lornevo.util;

import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.messagecenter.event.AddTopicEntityEvent;
import com.lornevo.messagecenter.event.DeleteTopicEntityEvent;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.messagecenter.event.UpdateTopicEntityEvent;

/**
 * Reads the chat that a chat event is about.
 */
public class EventUtil {

    private EventUtil() {
    }

    public static TopicEntity getTopicEntityFromEvent(Event event) {
        return event instanceof AddTopicEntityEvent ? ((AddTopicEntityEvent) event).getTopicEntity() : null;
    }

    public static String getTopicEntityIDFromEvent(Event event) {
        if (event instanceof UpdateTopicEntityEvent) {
            return ((UpdateTopicEntityEvent) event).teId;
        }
        if (event instanceof DeleteTopicEntityEvent) {
            return ((DeleteTopicEntityEvent) event).getTeId();
        }
        TopicEntity te = getTopicEntityFromEvent(event);
        return te == null ? null : te.getId();
    }

    /** The latest sequence that an update event carries (0 when it has none). */
    public static long getTopicEntityIDFromEventS(Event event) {
        if (event instanceof UpdateTopicEntityEvent && ((UpdateTopicEntityEvent) event).lastestSequence != null) {
            return ((UpdateTopicEntityEvent) event).lastestSequence;
        }
        TopicEntity te = getTopicEntityFromEvent(event);
        return te == null || te.getLastestSequence() == null ? 0 : te.getLastestSequence();
    }
}
