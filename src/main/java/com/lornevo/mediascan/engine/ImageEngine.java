package com.lornevo.mediascan.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

/**
 * Desc 使用接口，开放加载图片方法
 **/
public interface ImageEngine {

    /**
     * 显示预览图界面
     *
     * @param context   上下文
     * @param uri       预览图地址
     * @param imageView 目标View
     */
    void loadPhoto(Context context, Uri uri, ImageView imageView);

    /**
     * 加载gif
     *
     * @param context   上下文
     * @param uri       预览图地址
     * @param imageView 目标View
     */
    void loadGif(Context context, Uri uri, ImageView imageView);

    /**
     * 文件列表GIF静态展示
     * @param context   上下文
     * @param uri       预览图地址
     * @param imageView 目标View
     */
    void loadGifAsBitmap(Context context, Uri uri, ImageView imageView);


    /**
     * Declares a checked Exception, so every caller must catch or propagate failure; resizeX and
     * resizeY give the requested bitmap size.
     */
    Bitmap getCacheBitmap(Context context, Uri uri, int resizeX, int resizeY) throws Exception;
}
