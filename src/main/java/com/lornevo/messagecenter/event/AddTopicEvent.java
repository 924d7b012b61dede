/*
 * Event that adds a topic. Parsing picks the Topic subclass from the 'contentType' of key 't', and
 * fills it only when 'content' is present and not JSON null. If the topic names a reply message,
 * that message is fetched and linked before the topic is stored.
 */
package com.lornevo.messagecenter.event;

import com.lornevo.data.msgs.Topic;
import com.lornevo.modules.net.impl.GetReplyMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class AddTopicEvent extends Event {

    private static final long serialVersionUID = -8417597534148174589L;
    private static final String FIELD_ADDTOPICEVENT_TOPIC = "t";

    private Topic topic;
    /**
     * Defaults to true; only the setter turns notification off.
     */
    private boolean needNotify = true;

    public AddTopicEvent() {
        super();
        setType(TYPE_ADDTOPIC);
    }

    public Topic getTopic() {
        return topic;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }

    public boolean isNeedNotify() {
        return needNotify;
    }

    public void setNeedNotify(boolean needNotify) {
        this.needNotify = needNotify;
    }

    @Override
    public void fromJsonObject(JsonObject jo) {
        if (jo == null || !jo.isJsonObject()) return;
        super.fromJsonObject(jo);

        JsonElement topicJson = jo.get(FIELD_ADDTOPICEVENT_TOPIC);
        if (topicJson != null) {
            JsonObject jsonTopic = topicJson.getAsJsonObject();
            String contentType = jsonTopic.get("contentType").getAsString();
            JsonElement contentElement = jsonTopic.get("content");
            if (contentElement != null && !contentElement.isJsonNull()) {
                Topic topic = Topic.createInstanceByContentType(contentType);
                topic.fromJsonObject(jsonTopic);

                // A non-null reply id triggers a lookup by the topic's entity id and that single
                // message id.
                if (topic.getRmsgL() != null) {
                    GetReplyMessage getReplyMessage = new GetReplyMessage();
                    ArrayList<Long> queryReplyMsgIds = new ArrayList<Long>();
                    queryReplyMsgIds.add(topic.getRmsgL());
                    try {
                        List<Topic> replyTopics = getReplyMessage.getReplyMsg(topic.getTopicEntityId(), queryReplyMsgIds);
                        // Linked only when exactly one message comes back; zero or several results
                        // leave the topic unlinked.
                        if (replyTopics.size() == 1)
                            getReplyMessage.processReplyMsg(topic, replyTopics.get(0));

                    } catch (Exception e) {
                        // A failed lookup is printed and swallowed, so the topic is still stored
                        // without its reply.
                        e.printStackTrace();
                        this.topic = topic;
                    }
                }
                this.topic = topic;
            }
        }
    }
}
