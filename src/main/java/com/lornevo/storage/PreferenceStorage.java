/*
 * Keeps the sound, vibration and chat font size settings in the "sysprefer" SharedPreferences file
 * and answers intercepted storage calls for them. handleCommand picks a branch by a substring
 * match on the called method's name and commits each write at once. It also mirrors sound and
 * vibration into the Runtime's in-memory map. Names that match no branch go to acuMethod.invoke.
 * The enable, disable and reset paths put into that map without creating it, so
 * loadSoundPrefer2Runtime, which creates the map when absent, must run first.
 */
package com.lornevo.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.lornevo.activities.ChatSettingActivity;
import com.lornevo.intercepter.StorageIntercepter;

import java.util.HashMap;
import java.util.Map;

import org.exception.MException;

public class PreferenceStorage extends SharePreferenceStorage {

	/**
	 * Both fields are overwritten on each call rather than cached, and prefer is reloaded at the
	 * start of every handleCommand.
	 */
	SharedPreferences.Editor preferEditor = null;
	SharedPreferences prefer = null;

	@Override
	public Object handleCommand(Object proxy, StorageIntercepter.AcuMethod acuMethod, Object[] args) throws Throwable {
		String methodName = acuMethod.getName();
		prefer = getPrefer();
		// Branches are tested in order with contains, so a name that merely includes one of these
		// words takes the first branch it matches.
		if (methodName.contains("enableSound")) {
			preferEditor = getPreferEditor();
			preferEditor.putBoolean(KEY_SOUND, true);
			preferEditor.commit();
			com.lornevo.runtime.Runtime.getInstance().getPreference().put(KEY_SOUND, Boolean.TRUE);
			return null;
		} else if (methodName.contains("disableSound")) {
			preferEditor = getPreferEditor();
			preferEditor.putBoolean(KEY_SOUND, false);
			preferEditor.commit();
			com.lornevo.runtime.Runtime.getInstance().getPreference().put(KEY_SOUND, false);
			return null;
		} else if (methodName.contains("enableVibration")) {
			preferEditor = getPreferEditor();
			preferEditor.putBoolean(KEY_VIBRATION, true);
			preferEditor.commit();
			com.lornevo.runtime.Runtime.getInstance().getPreference().put(KEY_VIBRATION, Boolean.TRUE);
			return null;
		} else if (methodName.contains("disableVibration")) {
			preferEditor = getPreferEditor();
			preferEditor.putBoolean(KEY_VIBRATION, false);
			preferEditor.commit();
			com.lornevo.runtime.Runtime.getInstance().getPreference().put(KEY_VIBRATION, false);
			return null;
		} else if (methodName.contains("loadSoundPrefer2Runtime")) {
			Map<String, Boolean> preference = com.lornevo.runtime.Runtime.getInstance().getPreference();
			if (preference == null) {
				preference = new HashMap<String, Boolean>();
				com.lornevo.runtime.Runtime.getInstance().setPreference(preference);
			}
			// Missing keys read as true, so sound and vibration start out on until something
			// stores false.
			preference.put(KEY_SOUND, prefer.getBoolean(KEY_SOUND, true));
			preference.put(KEY_VIBRATION, prefer.getBoolean(KEY_VIBRATION, true));
			return null;
		} else if (methodName.contains("setChatFontSize")) {// supported sizes are 1 to 3
			int fontSize = ((Integer) args[0]).intValue();
			// The check runs before the editor is opened, so a value such as 0 or 4 throws with
			// code 40001 and leaves the stored size unchanged, while 2 passes and is stored as it
			// is.
			if (fontSize < 1 || fontSize > 3)
				throw new MException(40001, "Unsupport font size,must be ChatSettingActivity.CHAT_FONT_SIZE_NORMAL OR ChatSettingActivity.CHAT_FONT_SIZE_BIG OR ChatSettingActivity.CHAT_FONT_SIZE_LARGE");
			preferEditor = getPreferEditor();
			preferEditor.putInt(KEY_CHAT_FONT_SIZE, fontSize);
			preferEditor.commit();
			return null;
		} else if (methodName.contains("getChatFontSize")) {
			// This returns CHAT_FONT_SIZE_MEDIUM until setChatFontSize has stored a value.
			return prefer.getInt(KEY_CHAT_FONT_SIZE, ChatSettingActivity.CHAT_FONT_SIZE_MEDIUM);
		}
		return acuMethod.invoke(proxy, args);
	}

	@Override
	public void reset() {
		// Only sound and vibration go back to true, both on disk and in the runtime map, and the
		// chat font size is left as stored.
		preferEditor = getPreferEditor();
		preferEditor.putBoolean(KEY_SOUND, true);
		preferEditor.putBoolean(KEY_VIBRATION, true);
		preferEditor.commit();
		com.lornevo.runtime.Runtime.getInstance().getPreference().put(KEY_SOUND, Boolean.TRUE);
		com.lornevo.runtime.Runtime.getInstance().getPreference().put(KEY_VIBRATION, Boolean.TRUE);
	}

	private SharedPreferences.Editor getPreferEditor() {
		return com.lornevo.runtime.Runtime.getInstance().getContext().getSharedPreferences(SHAREDPREFERENCES_NAME_SYSPREFER, Context.MODE_PRIVATE).edit();
	}

	private SharedPreferences getPrefer() {
		return com.lornevo.runtime.Runtime.getInstance().getContext().getSharedPreferences(SHAREDPREFERENCES_NAME_SYSPREFER, Context.MODE_PRIVATE);
	}
}
