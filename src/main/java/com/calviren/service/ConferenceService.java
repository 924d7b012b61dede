/*
 * Media browser service that owns a MediaSessionCompat for media-button intents, creating it in
 * onCreate and releasing it in onDestroy. onGetRoot returns null, which the framework treats as
 * refusing browse connections, and onLoadChildren sends no result.
 */
package com.calviren.service;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

import androidx.media.MediaBrowserServiceCompat;

import java.util.List;

public class ConferenceService extends MediaBrowserServiceCompat {
    private static final String TAG = "ConferenceService";
    private MediaSessionCompat mediaSession;
    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        return null;
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        mediaSession = new MediaSessionCompat(getApplicationContext(), TAG);
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                String intentAction = mediaButtonEvent.getAction();
                // A media-button intent without a KeyEvent extra returns false; every other
                // intent, whatever its action, returns true and so is reported as handled.
                if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
                    KeyEvent event = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                    if (event == null) {
                        return false;
                    }

                    event.getKeyCode();
                }

                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        // Frees the session's resources; this needs onCreate to have run, since mediaSession is
        // null before it.
        mediaSession.release();
        super.onDestroy();
    }
}
