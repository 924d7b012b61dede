/*
 * Payload for the VIDEO_CALL_START event. The constructor fixes the event type, and the object
 * carries the call's title, callType, videoChat value, sender id and an expireType number. The
 * string getters return "" for unset fields, while toString prints the raw fields, which may be
 * null.
 */
package com.lornevo.view.notifycation;

import androidx.annotation.NonNull;

public class VideoCalllStartNotifycation extends BaseNotifycation {

    private String title;
    private String callType;
    private String videoChat;
    private String senderId;
    /**
     * A long that defaults to 0 when nothing sets it, and neither the setter nor the getter
     * changes or checks its value.
     */
    private long expireType;


    /**
     * Setting the event type here means a freshly built or deserialized instance always reports
     * VIDEO_CALL_START, unless setEventType changes it later.
     */
    public VideoCalllStartNotifycation() {
        setEventType(NotifycationEvent.VIDEO_CALL_START);
    }

    public String getTitle() {
        return (title == null) ? "" : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCallType() {
        return (callType == null) ? "" : callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public String getVideoChat() {
        return (videoChat == null) ? "" : videoChat;
    }

    public void setVideoChat(String videoChat) {
        this.videoChat = videoChat;
    }

    /**
     * As with the other string getters, an unset senderId gives "" rather than null, so comparing
     * it to an id does not throw.
     */
    public String getSenderId() {
        return (senderId == null) ? "" : senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public long getExpireType() {
        return expireType;
    }

    public void setExpireType(long expireType) {
        this.expireType = expireType;
    }

    @NonNull
    @Override
    public String toString() {
        return "VideoCalllStartNotifycation{" +
                "title='" + title + '\'' +
                ", callType='" + callType + '\'' +
                ", videoChat='" + videoChat + '\'' +
                ", senderId='" + senderId + '\'' +
                ", expireType=" + expireType +
                '}';
    }
}
