// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), which no registry serves:
// the app's own folder for cached videos ("video-cache" in its cache directory), made if absent.
package com.shuyu.gsyvideoplayer.utils;

import android.content.Context;

import java.io.File;

public class StorageUtils {

    public static File getIndividualCacheDirectory(Context context) {
        File directory = new File(context.getCacheDir(), "video-cache");
        directory.mkdirs();
        return directory;
    }
}
