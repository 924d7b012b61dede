package com.lornevo.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;

import com.lornevo.R;

import java.util.HashMap;

public class SoundHelper {

	public static final String SOUND_VOIP_DISCONNECT = "voip_disconnect";

	private static final String TAG = "SoundHelper";

	private static SoundHelper instance;

	private SoundPool pool;
	private AudioManager audioManager;
	private HashMap<String, Object> poolResMap = new HashMap<>();
	private boolean isOpen;

	private SoundHelper() {
	}

	// To Initial
	public static SoundHelper getInstance() {
		// Lazily creates the single instance under the class lock.
		synchronized (SoundHelper.class) {
			if (instance == null) {
				instance = new SoundHelper();
			}
		}
		return instance;
	}

	// To Initial the SoundPool to Play the Short Sound
	public void initPool() {
		// Can be called repeatedly. pool, audioManager and the sound are set up once, and
		// setOpen(true) turns playback back on.
		Context context = com.lornevo.runtime.Runtime.getInstance().getContext();
		setOpen(true);
		if (pool == null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				AudioAttributes audioAttributes = new AudioAttributes.Builder()
						.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
						.setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
						.build();
				// One stream, so only one sound plays at a time.
				pool = new SoundPool.Builder()
						.setMaxStreams(1)
						.setAudioAttributes(audioAttributes)
						.build();
			} else {
				pool = new SoundPool(1, AudioManager.STREAM_VOICE_CALL, 0);
			}
		}
		if (audioManager == null) {
			audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		}

		// load is asynchronous and the stored value is the sound ID, so playing before loading
		// finishes may be silent.
		if (!poolResMap.containsKey(SOUND_VOIP_DISCONNECT)) {
			poolResMap.put(SOUND_VOIP_DISCONNECT, pool.load(context, R.raw.voip_disconnect, 0));
		}
	}

	// To See If the Sound is Open or not
	public boolean isOpen() {
		return isOpen;
	}

	// To Set the Sound Open or not
	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}

	// To play Sound
	public void playVoice(String soundKey) {
		Log.d(TAG, "playVoice() called with: soundKey = [" + soundKey + "]");
		if (poolResMap != null && poolResMap.containsKey(soundKey)) {
			if (isOpen()) {
				if (pool != null) {
					// Unboxes the Integer stored by initPool. The call uses volume 0.5 on both
					// channels, priority 1, no loop and normal rate.
					int id = (int) poolResMap.get(soundKey);
					pool.play(id, 0.5f, 0.5f, 1, 0, 1);
					Log.d(TAG, "playVoice: done");
				}
			} else {
				Log.d(TAG, "playVoice: ===========语音提示关闭");
			}
		}
	}

	// To Release Sound
	public void releseAllVoice() {
		// After this, playVoice does nothing until initPool runs again and builds a new pool.
		if (poolResMap != null) {
			poolResMap.clear();
		}
		if (pool != null) {
			pool.release();
			pool = null;
		}
		if (audioManager != null) {
			audioManager = null;
		}
	}

}
