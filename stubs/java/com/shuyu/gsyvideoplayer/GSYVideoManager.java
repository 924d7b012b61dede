// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), which no registry serves:
// knows the player that plays now (one at a time) so that releaseAllVideos can stop it, and
// empties the video cache folder.
package com.shuyu.gsyvideoplayer;

import android.content.Context;

import com.shuyu.gsyvideoplayer.utils.StorageUtils;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

import java.io.File;
import java.lang.ref.WeakReference;

public class GSYVideoManager {

    private static final GSYVideoManager INSTANCE = new GSYVideoManager();

    private WeakReference<GSYBaseVideoPlayer> current = new WeakReference<>(null);

    public static GSYVideoManager instance() {
        return INSTANCE;
    }

    /** The player that starts stops the one that played before it. */
    public synchronized void setCurrentPlayer(GSYBaseVideoPlayer player) {
        GSYBaseVideoPlayer previous = current.get();
        current = new WeakReference<>(player);
        if (previous != null && previous != player) {
            previous.onVideoReset();
        }
    }

    /** Stops the player that plays now and puts it back to its first state. */
    public static void releaseAllVideos() {
        GSYBaseVideoPlayer player;
        synchronized (INSTANCE) {
            player = INSTANCE.current.get();
            INSTANCE.current = new WeakReference<>(null);
        }
        if (player != null) {
            player.onVideoReset();
        }
    }

    /** Stops the given player if it is the one that plays now. */
    public void releaseIfCurrent(GSYBaseVideoPlayer player) {
        synchronized (this) {
            if (current.get() != player) {
                return;
            }
        }
        releaseAllVideos();
    }

    /** Deletes every file of the video cache folder. */
    public void clearAllDefaultCache(Context context) {
        File[] files = StorageUtils.getIndividualCacheDirectory(context).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
