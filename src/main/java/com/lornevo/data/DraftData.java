/*
 * Keeps a message draft, made of a teId and its text, along with an optional reply draft and a
 * list of mention drafts. Only teId and text pass through fromJsonObject and toJsonObject. The
 * reply and mention parts live only in memory, so anything that persists this object through these
 * methods loses them. ReplyInfoDraft stores the replied-to topic as a Gson JSON tree rather than
 * as a Topic.
 */
package com.lornevo.data;

import com.lornevo.Json;
import com.lornevo.data.msgs.Topic;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * 草稿数据
 */

public class DraftData {


    public static final String FIELD_TEID = "teId";

    public static final String FIELD_TEXT = "text";

    private String teId;

    private String text;

    /**
     * Not part of the manual JSON form, so it is kept only while this object lives.
     */
    private ReplyInfoDraft mReplyInfoDraft;

    private List<AtPeopleDraft> mAtPeopleDrafts;

    public DraftData() {

    }

    public ReplyInfoDraft getReplyInfoDraft() {
        return mReplyInfoDraft;
    }

    public void setReplyInfoDraft(ReplyInfoDraft mReplyInfoDraft) {
        this.mReplyInfoDraft = mReplyInfoDraft;
    }

    public List<AtPeopleDraft> getAtPeopleDrafts() {
        return mAtPeopleDrafts;
    }

    public void setAtPeopleDrafts(List<AtPeopleDraft> mAtPeopleDrafts) {
        this.mAtPeopleDrafts = mAtPeopleDrafts;
    }

    /**
     * Reads the two keys only when they are present. Reply and mention drafts are left unchanged.
     */
    public void fromJsonObject(JsonObject jsonTopicEntity) {
        if (jsonTopicEntity != null && jsonTopicEntity.isJsonObject()) {
            JsonElement teId_e = jsonTopicEntity.get(FIELD_TEID);

            if (teId_e != null) {
                teId = teId_e.getAsString();
            }

            JsonElement text_e = jsonTopicEntity.get(FIELD_TEXT);
            if (text_e != null) {
                text = text_e.getAsString();
            }


        }
    }

    /**
     * Omits null fields, so an empty draft produces {}.
     */
    public JsonObject toJsonObject() {
        JsonObject jsonObject = new JsonObject();

        if (teId != null) {
            jsonObject.addProperty(FIELD_TEID, teId);
        }

        if (text != null) {
            jsonObject.addProperty(FIELD_TEXT, text);
        }


        return jsonObject;
    }

    public String getTeId() {
        return teId;
    }

    public void setTeId(String teId) {
        this.teId = teId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }


    /**
     * Holds the details of the message being replied to. The topic is stored as a JsonObject, so
     * getTopic returns a tree and not a Topic.
     */
    public static class ReplyInfoDraft {
        private String contentType;
        private String ats;
        private RepliedMsg.User mUser;
        private JsonObject mTopic;

        public RepliedMsg.User getUser() {
            return mUser;
        }

        public void setUser(RepliedMsg.User user) {
            mUser = user;
        }

        public String getContentType() {
            return contentType;
        }

        public void setContentType(String contentType) {
            this.contentType = contentType;
        }

        public String getAts() {
            return ats;
        }

        public void setAts(String ats) {
            this.ats = ats;
        }

        public JsonObject getTopic() {
            return mTopic;
        }

        /**
         * Converts the topic by serializing it to a string with the shared Json instance and then
         * parsing that string back into a JsonObject. Later changes to the Topic are not reflected
         * in the stored tree.
         */
        public void setTopic(Topic topic) {
            String topicJsonString = Json.getInstance().toJson(topic);
            mTopic = Json.getInstance().fromJson(topicJsonString, JsonObject.class);
        }
    }

}
