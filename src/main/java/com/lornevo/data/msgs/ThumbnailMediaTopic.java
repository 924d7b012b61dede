/*
 * Media message that also holds a local thumbnail path and a compressed-file path. MediaTopic does
 * all the JSON parsing, so these two paths are set only through their setters or copied by
 * toForwardTopic.
 */
package com.lornevo.data.msgs;

import com.google.gson.JsonObject;

import java.io.Serializable;

public class ThumbnailMediaTopic extends MediaTopic implements Serializable {
    private static final long serialVersionUID = 7583621669901110675L;

    private String thumbnailLocalPath;

    protected String compressedPath;

    public String getThumbnailLocalPath() {
        return thumbnailLocalPath;
    }

    public void setThumbnailLocalPath(String thumbnailLocalPath) {
        this.thumbnailLocalPath = thumbnailLocalPath;
    }

    public String getCompressedPath() {
        return compressedPath;
    }

    public void setCompressedPath(String compressedPath) {
        this.compressedPath = compressedPath;
    }

    @Override
    public void fromJsonObject(JsonObject jobj) {
        super.fromJsonObject(jobj);
    }

    @Override
    public Topic toForwardTopic() {
        // super.toForwardTopic builds an instance of this same runtime class, so the cast holds.
        // Both local paths are then copied onto whatever the parent chain already copied.
        ThumbnailMediaTopic rs = (ThumbnailMediaTopic) super.toForwardTopic();
        rs.setThumbnailLocalPath(this.thumbnailLocalPath);
        rs.setCompressedPath(this.compressedPath);
        return rs;
    }
}
