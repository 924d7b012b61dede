/*
 * Event holder for a list of Img files, a file path and a caption. The path and caption getters
 * return "" instead of null, but the image list comes back as stored and may be null. toString
 * prints the raw fields, so unset ones show as null.
 */
package com.lornevo.ui.photoviewer.event;

import com.cjt2325.cameralibrary.Img;

import java.util.List;

public class ImageEvent {
    private List<Img> fileImages;

    public List<Img> getFileImages() {
        return fileImages;
    }

    public void setFileImages(List<Img> fileImages) {
        this.fileImages = fileImages;
    }

    private String filePath;

    public String getFilePath() {
        return filePath==null?"":filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }


    private String caption;

    public String getCaption() {
        return caption==null?"":caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    @Override
    public String toString() {
        return "ImageEvent{" +
                "filePath='" + filePath + '\'' +
                ", caption='" + caption + '\'' +
                '}';
    }
}
