/*
 * Parses a topic update whose payload sits under the "t" key. The nested object's contentType
 * selects a Topic instance through Topic.createInstanceByContentType, and that instance then
 * parses the whole nested object. The topic is set only when the object has a non-null "content".
 */
package com.lornevo.messagecenter.event;

import com.lornevo.data.msgs.Topic;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class UpdateTopicEvent extends Event {

    private static final String FIELD_UPDATETOPICEVENT_TOPIC = "t";
    private static final long serialVersionUID = 7077369305114951219L;
    private Topic topic;

    public UpdateTopicEvent() {
    }

    /**
     * @return the topic
     */
    public Topic getTopic() {
        return topic;

    }

    /**
     * @param topic
     *            the topic to set
     */
    public void setTopic(Topic topic) {
        this.topic = topic;
    }

    /**
     * A present "t" must be an object containing "contentType". Otherwise getAsJsonObject throws,
     * or the chained get(...).getAsString() fails. When "content" is null or absent, topic keeps
     * its previous value.
     */
    @Override
    public void fromJsonObject(JsonObject event) {
        if (event != null && event.isJsonObject()) {
            super.fromJsonObject(event);
            JsonElement e = event.get(FIELD_UPDATETOPICEVENT_TOPIC);
            if (e != null) {
                JsonObject object = e.getAsJsonObject();
                String contentType = object.get("contentType").getAsString();
                JsonElement contentEl = object.get("content");
                if (contentEl != null && !contentEl.isJsonNull()) {

                    Topic topic = Topic.createInstanceByContentType(contentType);
                    topic.fromJsonObject(object);
                    this.topic = topic;
                }
            }
        }
    }
}
