package com.lornevo.mediascan.album.entity;

import android.net.Uri;

/**
 * A picked picture: its file path and the Uri it is read from (after an edit, the edited file).
 */
public class Photo {
    public String path;
    public Uri uri;

    public Photo(String path, Uri uri) {
        this.path = path;
        this.uri = uri;
    }
}
