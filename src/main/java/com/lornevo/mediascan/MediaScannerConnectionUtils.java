/*
 * Asks the system media scanner to index files so they show up in media listings. The File and
 * List overloads hand paths to the varargs String version one at a time, so each path triggers a
 * separate scan request.
 */
package com.lornevo.mediascan;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;
import java.util.List;

/**
 * @HelperName MediascannerConnectionUtils
 * @HelperText 资源管理
 */

public class MediaScannerConnectionUtils {

    /**
     * 刷新相册
     *
     * @param context
     * @param paths
     */
    public static void refresh(Context context, String... paths) {
        // With null MIME types and a null listener, types are inferred from the files and no
        // completion callback arrives.
        MediaScannerConnection.scanFile(context.getApplicationContext(), paths, null, null);
    }

    /**
     * 刷新相册
     */
    public static void refresh(Context context, File... files) {
        for (File file : files) {
            refresh(context, file.getAbsolutePath());
        }
    }

    /**
     * 刷新相册
     */
    public static void refresh(Context context, List<String> paths) {
        for (String path : paths) {
            refresh(context, path);
        }
    }

}
