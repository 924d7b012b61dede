/*
 * Base event object for the WebRTC conference flow: an int type from WebRTCEventType, a time
 * value, an untyped payload, a message and a cancel flag. Subclasses such as the exit event fix
 * the type in their constructor. As a Parcelable it writes and reads the type and the time, in
 * that order.
 */
package com.calviren.event;

import android.os.Parcel;
import android.os.Parcelable;

public class WebRTCConferenceEvent implements Parcelable {
    private int eventType;
    private long time;
    /**
     * Untyped payload; consumers must cast it to whatever type the sender stored.
     */
    private Object data;
    private String msg;
    private boolean isSenNeedCancel;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getMsg() {
        return msg == null ? "" : msg;
    }

    public boolean isSenNeedCancel() {
        return isSenNeedCancel;
    }

    public void setSenNeedCancel(boolean senNeedCancel) {
        isSenNeedCancel = senNeedCancel;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public WebRTCConferenceEvent() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them: the int type first, then the long
     * time.
     */
    protected WebRTCConferenceEvent(Parcel in) {
        eventType = in.readInt();
        time = in.readLong();
    }

    public static final Creator<WebRTCConferenceEvent> CREATOR = new Creator<WebRTCConferenceEvent>() {
        @Override
        public WebRTCConferenceEvent createFromParcel(Parcel in) {
            return new WebRTCConferenceEvent(in);
        }

        @Override
        public WebRTCConferenceEvent[] newArray(int size) {
            return new WebRTCConferenceEvent[size];
        }
    };

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        // Prints only the type and the time, so the payload and the message do not show in logs.
        return "WebRTCConferenceEvent{" +
                "eventType=" + eventType +
                ", time=" + time +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(eventType);
        dest.writeLong(time);
    }
}
