/*
 * Pairs a cover View with its ImageView; both stay null unless passed to the constructor or
 * assigned directly.
 */
package com.lornevo.data;

import android.view.View;
import android.widget.ImageView;

public class RtcCover {

    public View coverView;

    public ImageView coverIv;

    public RtcCover() {
    }

    public RtcCover(View coverView, ImageView coverIv) {
        this.coverView = coverView;
        this.coverIv = coverIv;
    }

}
