/*
 * Reads a media file's duration in milliseconds and formats millisecond values as elapsed-time
 * strings.
 */
package com.lornevo.mediascan;

import android.media.MediaMetadataRetriever;
import android.text.format.DateUtils;

public class DurationUtils {

    /**
     * 获取播放时长，毫秒
     */
    public static long getDuration(String path) {

        long duration = 0;

        MediaMetadataRetriever retriever = null;
        try {

            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            // A bad path, or missing metadata that makes parseLong receive null, throws here and
            // leaves the result at 0.
            duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

        } catch (Exception ex) {

        } finally {
            if (null != retriever) {
                try {
                    retriever.release();
                } catch (java.io.IOException ignored) {
                    // release throws IOException from SDK 29 on
                }
            }
        }

        return duration;

    }

    //long->string 时间格式
    public static String format(long time) {
        // Whole seconds only: 1500 ms becomes 1 s, "00:01"; 61000 ms becomes "01:01"; 0–999 ms are
        // shown as one second.
        long ds = time / 1000;
        // 不足一秒按一秒显示
        if (ds == 0) {
            ds += 1;
        }
        return DateUtils.formatElapsedTime(ds);
    }

}
