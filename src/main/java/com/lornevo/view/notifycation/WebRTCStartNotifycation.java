/*
 * Payload for the WEBRTC_START event, with the same callType, videoChat and senderId fields as the
 * video-call payload. It differs in having no title and in storing a long expireTime instead of
 * expireType. The constructor fixes the event type, and the string getters map null to "".
 */
package com.lornevo.view.notifycation;

import androidx.annotation.NonNull;

public class WebRTCStartNotifycation extends BaseNotifycation {

    private String callType;
    private String videoChat;
    private String senderId;
    /**
     * Defaults to 0 when nothing sets it. No unit or range is checked anywhere in this class.
     */
    private long expireTime;

    public WebRTCStartNotifycation() {
        setEventType(NotifycationEvent.WEBRTC_START);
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

    public String getSenderId() {
        return (senderId == null) ? "" : senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    /**
     * Returned exactly as stored, with no conversion or expiry check made here.
     */
    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    @NonNull
    @Override
    public String toString() {
        return "WebRTCStartNotifycation{" +
                "callType='" + callType + '\'' +
                ", videoChat='" + videoChat + '\'' +
                ", senderId='" + senderId + '\'' +
                ", expireTime=" + expireTime +
                '}';
    }
}
