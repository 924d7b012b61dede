/*
 * Abstraction over loading images into an ImageView from a URI or resource id, with Glide
 * RequestOptions or rounded corners, so callers need not depend on one loader.
 */
package com.calviren.views.util;

import android.content.Context;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;

public interface ImageLoaderStrategy {
    /**
     * 普通加载
     */
    void showImage(ImageView imageView, Context context,String uri, boolean corner, int roundPixels, ViewPropertyAnimator view);

    /**
     * 加载网络图片
     */
    void showImage(ImageView imageview, String uri, RequestOptions mOptions);

    void showImage(ImageView imageView, int res, RequestOptions options);
}
