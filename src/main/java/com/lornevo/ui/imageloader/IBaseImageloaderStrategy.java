/*
 * The contract that AcuImageLoader delegates to, so the loading library can be swapped.
 */
package com.lornevo.ui.imageloader;

import android.content.Context;

public interface IBaseImageloaderStrategy {
    void loadImage(Context context, ImageOptions options);
    void resumeRequests(Context context);

    void pauseRequests(Context context);
}
