package com.lornevo.data.image;

/**
 * 存储图片信息
 */

public class ImageInfo {
    private String savePath;
    private String caption;

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    /**
     * Never returns null: an unset caption reads as an empty string, though toString still prints
     * the raw null.
     */
    public String getCaption() {
        return caption == null ? "" : caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    @Override
    public String toString() {
        return "ImageInfo{" +
                "savePath='" + savePath + '\'' +
                ", caption='" + caption + '\'' +
                '}';
    }
}
