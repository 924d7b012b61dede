package com.lornevo.http.fetch;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The first messages of a chat, fetched before it is opened: the chat itself (as sent in events)
 * and its message objects.
 */
public class PrefetchTopicEntityResponce {
    @SerializedName(value = "te", alternate = {"topicEntity"})
    private JsonObject topicEntity;
    private List<JsonObject> topics;

    public JsonObject getTopicEntity() {
        return topicEntity;
    }

    public List<JsonObject> getTopics() {
        return topics;
    }
}
