/*
 * Plain holder for the id, name and description of a notification channel. Each getter returns ""
 * in place of null.
 */
package com.lornevo.view.notifycation;

import androidx.annotation.NonNull;

public class NotificationChannelInfo {

    private String channelId;
    private String channelName;
    private String channelDesc;

    /**
     * Because unset values read as "", a caller building a channel from this object passes ""
     * rather than null for a missing id or name.
     */
    public String getChannelId() {
        return (channelId == null) ? "" : channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return (channelName == null) ? "" : channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelDesc() {
        return (channelDesc == null) ? "" : channelDesc;
    }

    public void setChannelDesc(String channelDesc) {
        this.channelDesc = channelDesc;
    }

    @NonNull
    @Override
    public String toString() {
        return "NotificationChannelInfo{" +
                "channelId='" + channelId + '\'' +
                ", channelName='" + channelName + '\'' +
                ", channelDesc='" + channelDesc + '\'' +
                '}';
    }
}
