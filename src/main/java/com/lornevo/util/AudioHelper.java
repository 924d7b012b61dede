/*
 * Requests and releases transient audio focus on the music stream through a single lazily created
 * instance. requestAudioFocus fetches the AudioManager, builds a listener that only logs focus
 * changes, and then asks for focus. abandonAudioFocus gives the focus back and drops both objects,
 * so the next request starts fresh. Both methods return at once on SDK 7 or lower.
 */
package com.lornevo.util;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

public class  AudioHelper {
	private static final String TAG = "AudioHelper";
    private AudioManager mAudioMgr;
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = null;

    private AudioHelper() {}

    public static AudioHelper getInstance() {
        return AudioHelperHolder.instance;
    }

    private void initAudioFocusChangeListener() {
    	// Audio focus and its listener arrived with SDK 8, which is why this method and both
    	// callers check for a version above 7.
    	if(Build.VERSION.SDK_INT > 7) {
			mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
				@Override
				public void onAudioFocusChange(int focusChange) {
					if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
					    LogEx.d(TAG, "onAudioFocusChange: AUDIOFOCUS_LOSS");
					} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
					    LogEx.d(TAG, "onAudioFocusChange: AUDIOFOCUS_GAIN");
					} else if(focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) {
					    LogEx.d(TAG, "onAudioFocusChange: AUDIOFOCUS_GAIN_TRANSIENT");
					}
				}
			};
		}
    }

    public void requestAudioFocus() {
		if (Build.VERSION.SDK_INT <= 7) return;

		if (mAudioMgr == null)
			mAudioMgr = (AudioManager) com.lornevo.runtime.Runtime.getInstance().getContext()
					.getSystemService(Context.AUDIO_SERVICE);
		if (mAudioFocusChangeListener == null) {
			initAudioFocusChangeListener();
		}

		if (mAudioMgr != null) {
			LogEx.i(TAG, "Request audio focus");
			// AUDIOFOCUS_GAIN_TRANSIENT asks for focus only for a short time. A result other than
			// AUDIOFOCUS_REQUEST_GRANTED is logged and nothing else changes.
			int result = mAudioMgr.requestAudioFocus(mAudioFocusChangeListener,
						AudioManager.STREAM_MUSIC,
						AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
				LogEx.i(TAG, "request audio focus fail. " + result);
		}
	}

	public void abandonAudioFocus() {
		if (Build.VERSION.SDK_INT <= 7) return;

		// Does nothing unless a request has set both fields, so calling it before any request, or
		// calling it twice, has no effect.
		if (mAudioMgr != null && mAudioFocusChangeListener != null) {
			LogEx.i(TAG, "Abandon audio focus");
			mAudioMgr.abandonAudioFocus(mAudioFocusChangeListener);
			mAudioMgr = null;
			mAudioFocusChangeListener = null;
		}
	}

    /**
     * LazyLoad static内部类实现单例
     */
    private static class AudioHelperHolder {
        /**
         * The JVM initializes this holder class once, on the first call to getInstance, and only
         * then creates the instance.
         */
        private static AudioHelper instance = new AudioHelper();
    }
}
