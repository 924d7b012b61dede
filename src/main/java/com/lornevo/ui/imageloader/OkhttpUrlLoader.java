/*
 * A Glide ModelLoader declared for GlideUrl models that yield InputStreams. Its handles method
 * returns false for every url, so Glide never selects this loader.
 */
package com.lornevo.ui.imageloader;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;

import java.io.InputStream;

public class OkhttpUrlLoader implements ModelLoader<GlideUrl, InputStream> {
    @Override
    public LoadData<InputStream> buildLoadData(GlideUrl glideUrl, int i, int i1,
                                               Options options) {
        return null;
    }

    @Override
    public boolean handles(GlideUrl glideUrl) {
        return false;
    }
}
