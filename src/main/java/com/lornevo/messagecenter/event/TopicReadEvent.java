/*
 * Wraps a topic read record that is parsed from the same JSON object as the base event and stamped
 * with the event's time.
 */
package com.lornevo.messagecenter.event;

import com.lornevo.data.TopicRead;
import com.google.gson.JsonObject;

public class TopicReadEvent extends Event {
    
    private static final long serialVersionUID = -8417597534148174589L;

    private TopicRead topicRead;

    /**
     * The record is built only after super has parsed the object, because setTime copies getTime()
     * from the base event, so the order of these calls matters.
     */
    @Override
    public void fromJsonObject(JsonObject root) {
        if (root != null && root.isJsonObject()) {
            super.fromJsonObject(root);
            topicRead = new TopicRead();
            topicRead.fromJsonObject(root);
            topicRead.setTime(this.getTime());
        }
    }

    public TopicRead getTopicRead() {
        return topicRead;
    }

    public void setTopicRead(TopicRead topicRead) {
        this.topicRead = topicRead;
    }
    
}
