/*
 * A process-wide facade that forwards image loading, and the pausing or resuming of requests, to
 * one swappable strategy, which is Glide by default; callers reach the lazily built singleton
 * through getInstance.
 */
package com.lornevo.ui.imageloader;

import android.content.Context;

public class AcuImageLoader {
    private IBaseImageloaderStrategy mStrategy = new GlideImageLoaderStrategy();
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private volatile static AcuImageLoader instance = null;

    private AcuImageLoader() {

    }
    public static AcuImageLoader getInstance(){
        if (instance == null){
            synchronized (AcuImageLoader.class){
                if (instance == null){
                    instance = new AcuImageLoader();
                }
            }
        }
        return instance;
    }

    public void loadImage(Context context, ImageOptions options){
        mStrategy.loadImage(context, options);
    }

    /**
     * Replaces the strategy for every later call on the shared instance.
     */
    public void setImageLoaderStrategry(IBaseImageloaderStrategy strategy){
        this.mStrategy = strategy;
    }

    public void resumeRequests(Context context){
        mStrategy.resumeRequests(context);
    }

    public void pauseRequests(Context context){
        mStrategy.pauseRequests(context);
    }
}
