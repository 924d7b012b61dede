/*
 * Mutable holder for one media download: the storage path, source URL, message type and the
 * related MediaTopic.
 */
package com.lornevo.activities.manager.dummy.util;

import com.lornevo.data.msgs.MediaTopic;

public class MediaDownloadInfo {

    private String storePath;
    private String curUrl;
    private String msgType;
    private MediaTopic mMediaTopic;

    public MediaDownloadInfo() {
        super();
    }

    /**
     * The string getters return an empty string instead of null, so callers can use them without a
     * null check.
     */
    public String getStorePath() {
        return (this.storePath == null) ? "" : this.storePath;
    }

    public void setStorePath(String aStorePath) {
        this.storePath = aStorePath;
    }

    public String getCurUrl() {
        return (this.curUrl == null) ? "" : this.curUrl;
    }

    public void setCurUrl(String aCurUrl) {
        this.curUrl = aCurUrl;
    }

    public String getMsgType() {
        return (this.msgType == null) ? "" : this.msgType;
    }

    public void setMsgType(String aMsgType) {
        this.msgType = aMsgType;
    }

    /**
     * Unlike the string getters, this one may return null when no topic was set.
     */
    public MediaTopic getMediaTopic() {
        return (this.mMediaTopic);
    }

    public void setMediaTopic(MediaTopic aMediaTopic) {
        this.mMediaTopic = aMediaTopic;
    }


    @Override
    public String toString() {
        // Reads the raw fields, so an unset value prints as null here even though its getter
        // returns an empty string.
        return "MediaDownloadInfo{" +
                "storePath='" + storePath + '\'' +
                ", curUrl='" + curUrl + '\'' +
                ", msgType='" + msgType + '\'' +
                ", mMediaTopic=" + mMediaTopic +
                '}';
    }
}
