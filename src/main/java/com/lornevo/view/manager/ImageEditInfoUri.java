/*
 * Mutable holder that pairs an image Uri with its caption and an optional save path;
 * RxCompressPhotoManagerForUri takes it as input.
 */
package com.lornevo.view.manager;

import android.net.Uri;

public class ImageEditInfoUri {

    private Uri mUri;

    private String caption;

    private String savePath;

    public ImageEditInfoUri(Uri uri, String caption) {
        mUri = uri;
        this.caption = caption;
    }


    public Uri getFileUri() {
        return mUri;
    }

    /**
     * Null is returned as an empty string. getCaption does the same, but toString prints the raw
     * fields, so null shows there as "null".
     */
    public String getSavePath() {
        return savePath == null ? "" : savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setFileUri(Uri uri) {
        mUri = uri;
    }

    public String getCaption() {
        return caption == null ? "" : caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }


    /**
     * Prints the Uri under the label filePath.
     */
    @Override
    public String toString() {
        return "ImageEditInfo{" +
                "filePath='" + mUri + '\'' +
                ", caption='" + caption + '\'' +
                ", savePath='" + savePath + '\'' +
                '}';
    }
}
