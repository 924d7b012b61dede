/*
 * Holds a list of ImageEditInfo; the getter returns a new empty list when none is set, so it never
 * returns null.
 */
package com.lornevo.ui.photoviewer.event;

import java.util.ArrayList;
import java.util.List;

import me.alnerix.imaging.core.ImageEditInfo;

public class ImageEditEvent {
    private List<ImageEditInfo> mImageEditInfos;

    public List<ImageEditInfo> getImageEditInfos() {
        return mImageEditInfos==null?new ArrayList<>():mImageEditInfos;
    }

    public void setImageEditInfos(List<ImageEditInfo> imageEditInfos) {
        mImageEditInfos = imageEditInfos;
    }
}
