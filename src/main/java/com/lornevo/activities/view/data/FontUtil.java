/*
 * Reads the chat font-size preference once, at construction, through the command center and maps
 * it to a fixed text size in sp, which setFontSize then applies to any TextView passed in.
 */
package com.lornevo.activities.view.data;

import android.util.TypedValue;
import android.widget.TextView;

import com.lornevo.activities.ChatSettingActivity;

import org.dradeza.CommandCenter;
import org.exception.MException;

public class FontUtil {

	private final int FONTSIZE_SMALL = 11;//11

	private final int FONTSIZE_MEDIUM = 17;//17

	private final int FONTSIZE_LARGE = 25;//25

	/**
	 * Stays medium (17) when the preference matches none of the three settings or the command
	 * throws MException.
	 */
	private int viewFontSize = FONTSIZE_MEDIUM;
	
	public FontUtil(){
		init();
	}

	private void init() {
		try {
			Integer chatFontSize = (Integer) CommandCenter.getInstance().executeCommand("/lornevo/IPreferenceModule/getChatFontSize");
			if(chatFontSize.equals(ChatSettingActivity.CHAT_FONT_SIZE_MEDIUM)){
				viewFontSize = FONTSIZE_MEDIUM;
			}else if(chatFontSize.equals(ChatSettingActivity.CHAT_FONT_SIZE_LARGE)){
				viewFontSize = FONTSIZE_LARGE;
			}else if(chatFontSize.equals(ChatSettingActivity.CHAT_FONT_SIZE_SMALL)){
				viewFontSize = FONTSIZE_SMALL;
			}
		} catch (MException e) {
			e.printStackTrace();
		}
	}

	public void setFontSize(TextView view) {
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, viewFontSize);
	}

}
