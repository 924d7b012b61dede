/*
 * Helpers for the video player's disk cache.
 */
package com.lornevo.ui.mediaplayer;

import android.content.Context;

import com.danikula.videocache.file.Md5FileNameGenerator;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.StorageUtils;

import java.io.File;

public class AcuGSYUtil {
    /**
     * Builds the cache path for a url by appending the file name from Md5FileNameGenerator to the
     * individual cache directory. That directory is resolved from the application context.
     */
    public static String getVideoCachePath(Context context, String url) {
        String fileName = (new Md5FileNameGenerator()).generate(url);

        File realPath = StorageUtils.getIndividualCacheDirectory(
                context.getApplicationContext());
        return realPath.getAbsolutePath() + File.separator + fileName;
    }

    public static void clearAllDefaultCache(Context context) {
        GSYVideoManager.instance().clearAllDefaultCache(context);
    }

    public static void clearCacheByUrl(Context context, String url) {
    }
}
