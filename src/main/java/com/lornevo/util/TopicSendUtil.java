/*
 * Builds the socket payload for an outgoing topic and announces failed socket sends inside the
 * app. getSendTopicJson wraps the topic's fields in an object under a "topic" key;
 * sendMsg4SendTopicFailedBySocket posts a local broadcast carrying the failed topic.
 */
package com.lornevo.util;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.data.msgs.TextTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.VoipTopic;
import com.lornevo.runtime.Runtime;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

public class TopicSendUtil {

    private static final String TAG = "TopicSendUtil";

    /**
     * Always writes cid, teid and type, and writes la and lo only when non-null. Text and VoIP
     * content goes out as a JSON string, any other content as the JSON element itself. Example: a
     * text topic with cid c1 gives {"topic":{"cid":"c1","teid":...,"type":...,"content":"..."}}.
     */
    public static String getSendTopicJson(Topic topic) {
        JsonObject topicObj = new JsonObject();
        topicObj.addProperty("cid", topic.getCid());
        topicObj.addProperty("teid", topic.getTopicEntityId());
        topicObj.addProperty("type", topic.getContentType());
        if (topic.getLa() != null) {
            topicObj.addProperty("la", topic.getLa());
        }
        if (topic.getLo() != null) {
            topicObj.addProperty("lo", topic.getLo());
        }
        if (topic instanceof TextTopic || topic instanceof VoipTopic) {
            topicObj.addProperty("content", topic
                    .toContentJsonElement().getAsString());
            if (topic instanceof TextTopic) {
                List<String> atList = ((TextTopic) topic)
                        .getUidList();
                if (atList != null && atList.size() > 0) {
                    JsonParser parser = new JsonParser();
                    JsonElement e;
                    JsonArray array = new JsonArray();
                    for (String s : atList) {
                        // Each uid entry is parsed as JSON, so it must already be valid JSON text
                        // such as a number or a quoted string.
                        e = parser.parse(s);
                        array.add(e);
                    }
                    topicObj.add("at", array);
                }
                if (topic.toReserveString() != null) {
                    topicObj.addProperty("reserve", topic

                            .toReserveString());
                }
            }
        } else {
            topicObj.add("content", topic.toContentJsonElement());
        }
        if (topic.getRepliedMsg() != null) {
            topicObj.addProperty("rmsg",
                    topic.toReplyMsgSeq());
        }
        // JsonObject.add replaces an existing key, so a non-null result here overwrites the "at"
        // array built from the uid list.
        JsonArray ats = topic.toAtsJsonObject();
        if (ats != null) {
            topicObj.add("at", ats);
        }

        JsonObject jobj = new JsonObject();
        jobj.add("topic", topicObj);
        LogEx.d(TAG, "getSendTopicJson jObj == " + jobj.toString());
        return jobj.toString();
    }

    public static void sendMsg4SendTopicFailedBySocket(Topic topic) {
        LogEx.d(TAG, "sendMsg4SendTopicFailedBySocket: ");
        // Nothing is broadcast for a null topic or for one without an entity id.
        if(null == topic || topic.getTopicEntityId() == null){
            return;
        }
        Context context = Runtime.getInstance().getContext();
        Intent intent = new Intent(AppBuffer.SESSIONRECEIVER_ACTION);
        intent.putExtra("type", AppBuffer.SOCKET_SENDTOPIC_FAILED_BACK);
        intent.putExtra("socketFailedT", topic);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
