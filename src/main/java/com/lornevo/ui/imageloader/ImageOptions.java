/*
 * Carries one image request's settings from callers to the loader strategy. Callers fill a Builder
 * and call build, which copies each builder field once, so later builder changes do not reach an
 * object already built. Only the disk cache type and the animation flag can be changed afterwards,
 * through setters. GlideImageLoaderStrategy reads the url before the file, so setting a url makes
 * the file ignored.
 */
package com.lornevo.ui.imageloader;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestListener;

import java.io.File;

public class ImageOptions {
    private ImageView view;
    private String url;
    private File file;
    private int placeHodler;
    private int error;
    private boolean isWithCustomHeader;
    private RequestListener<Drawable> requestListener;
    private MyRequestListener myRequestListener;
    /**
     * Holds one of the ImageDiskCacheType constants, where 0 is RESOURCE.
     */
    @ImageDiskCacheType.diskStrategy
    private int diskCacheType;
    private boolean dontAnimate;



    /**
     * Private, so instances come only from Builder.build.
     */
    private ImageOptions(Builder builder){
        view = builder.view;
        url = builder.url;
        file = builder.file;
        placeHodler = builder.placeHodler;
        error = builder.error;
        isWithCustomHeader = builder.isWithCustomHeader;
        requestListener = builder.requestListener;
        myRequestListener = builder.myRequestListener;
        diskCacheType = builder.diskCacheType;
        dontAnimate = builder.dontAnimate;
    }

    public ImageView getImageView() {
        return view;
    }

    public String getUrl() {
        return url;
    }

    public File getFile() {
        return file;
    }

    public int getPlaceHodler() {
        return placeHodler;
    }

    public int getError() {
        return error;
    }

    public boolean isWithCustomHeader() {
        return isWithCustomHeader;
    }

    public RequestListener<Drawable> getRequestListener() {
        return requestListener;
    }

    public MyRequestListener getMyRequestListener() {
        return myRequestListener;
    }

    public int getDiskCacheType() {
        return diskCacheType;
    }

    /**
     * Changes an already built object; the new value applies to the next loadImage call that uses
     * it.
     */
    public void setDiskCacheType(int diskCacheType) {
        this.diskCacheType = diskCacheType;
    }

    public boolean isDontAnimate() {
        return dontAnimate;
    }

    public void setDontAnimate(boolean dontAnimate) {
        this.dontAnimate = dontAnimate;
    }

    /**
     * Defaults: no view, url or file; header flag false; disk cache 0 (RESOURCE); animation off;
     * placeholder and error 0.
     */
    public static class Builder{
        private ImageView view = null;
        private String url = null;
        private File file = null;
        private int placeHodler;
        private int error;
        private boolean isWithCustomHeader = false;
        private RequestListener<Drawable> requestListener = null;
        private MyRequestListener myRequestListener = null;
        @ImageDiskCacheType.diskStrategy
        private int diskCacheType = 0;
        private boolean dontAnimate = true;

        public Builder targetView(ImageView view){
            this.view = view;
            return this;
        }
        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder file(File file) {
            this.file = file;
            return this;
        }

        public Builder placeHodler(int placeHodler) {
            this.placeHodler = placeHodler;
            return this;
        }

        public Builder error(int error) {
            this.error = error;
            return this;
        }

        /**
         * When true and a url is set, the strategy sends the url with DataUtil's custom headers.
         * It has no effect on file loads.
         */
        public Builder withCustomHeader(boolean isWithCustomHeader) {
            this.isWithCustomHeader = isWithCustomHeader;
            return this;
        }

        /**
         * Stores a raw Glide RequestListener. This is separate from requestListener, which takes
         * the MyRequestListener that the strategy wraps.
         */
        public Builder listener(RequestListener<Drawable> requestListener) {
            this.requestListener = requestListener;
            return this;
        }

        /**
         * The strategy calls this listener on success and on HTTP 404 failures.
         */
        public Builder requestListener(MyRequestListener requestListener) {
            this.myRequestListener = requestListener;
            return this;
        }

        public Builder diskCacheType(@ImageDiskCacheType.diskStrategy int diskCacheType) {
            this.diskCacheType = diskCacheType;
            return this;
        }

        public Builder dontAnimate(boolean dontAnimate) {
            this.dontAnimate = dontAnimate;
            return this;
        }

        /**
         * Each call yields a new ImageOptions, so one builder can produce several requests.
         */
        public ImageOptions build(){
            return new ImageOptions(this);
        }
    }
}
