/*
 * Common base for every notification payload. It holds the topic id and the integer event type,
 * and it declares the allowed event codes as an annotation. Most subclasses set their event code
 * in their own constructor, so the subclass type and eventType agree from the moment the object is
 * built.
 */
package com.lornevo.view.notifycation;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class BaseNotifycation {

    /**
     * With SOURCE retention this IntDef exists only for compile-time and lint checks: an int
     * annotated with it is flagged when it is not one of the listed constants, and nothing of it
     * remains at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({NotifycationEvent.ADD_TOPIC, NotifycationEvent.ADD_URL_ENTITY, NotifycationEvent.ADD_NOTE_TOPIC, NotifycationEvent.ADD_NOTE_COMMENT,
            NotifycationEvent.ClEAR_NOTIFY, NotifycationEvent.SHARE_LOCATION, NotifycationEvent.VIDEO_CALL_START,
            NotifycationEvent.START_CONFERENCE, NotifycationEvent.WEBRTC_START,NotifycationEvent.ClEAR_NOTIFYCATION})
    public @interface NotifycationEvent {

        int ADD_TOPIC = 11;
        int ADD_URL_ENTITY = 51;
        int ADD_NOTE_TOPIC = 82;
        int ADD_NOTE_COMMENT = 83;
        int ClEAR_NOTIFY = 21;
        int SHARE_LOCATION = 42;
        int VIDEO_CALL_START = 91;
        int START_CONFERENCE = 111;
        int WEBRTC_START = 201;

        int ClEAR_NOTIFYCATION = 102;//清空通知列表
    }

    /**
     * Gson writes this field under the key "topicId". When reading, it also accepts "id" or
     * "topicEntityId", so payloads that use any of the three keys fill the same field.
     */
    @SerializedName(alternate = {"id", "topicEntityId"}, value = "topicId")
    private String topicEntityId;
    /**
     * A plain int with no check on assignment. Any value can be stored through setEventType, and
     * it stays 0 if nothing sets it.
     */
    private int eventType;

    /**
     * An unset topic id reads back as "" rather than null.
     */
    public String getTopicEntityId() {
        return (topicEntityId == null) ? "" : topicEntityId;
    }

    public void setTopicEntityId(String topicEntityId) {
        this.topicEntityId = topicEntityId;
    }


    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    @NonNull
    @Override
    public String toString() {
        return "BaseNotifycation{" +
                "topicEntityId='" + topicEntityId + '\'' +
                ", eventType=" + eventType +
                '}';
    }
}
