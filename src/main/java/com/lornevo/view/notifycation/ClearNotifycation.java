/*
 * Payload used to clear notifications. Unlike the other subclasses it has no constructor, so
 * eventType keeps its default of 0 until setEventType is called. It offers only getters for
 * eventTime and eventUid, and no code in this class assigns them.
 */
package com.lornevo.view.notifycation;

import androidx.annotation.NonNull;

/**
 * 清除通知专用
 */
public class ClearNotifycation extends BaseNotifycation {

    private long eventTime;
    private String eventUid;

    public long getEventTime() {
        return eventTime;
    }

    public String getEventUid() {
        return (eventUid == null) ? "" : eventUid;
    }

    @NonNull
    @Override
    public String toString() {
        return "ClearNotifycation{" +
                "eventTime=" + eventTime +
                ", eventUid='" + eventUid + '\'' +
                '}';
    }
}
