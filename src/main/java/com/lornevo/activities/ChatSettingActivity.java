/*
 * Screen where the user picks one of three chat font sizes. initView reads the stored level
 * through the CommandCenter command "getChatFontSize" and shows it in tvFontSize. A click on the
 * font-size row calls showDialog, whose single-choice list updates fontSize and the label and
 * writes the choice back through "setChatFontSize". The fontSize field carries the value between
 * the initial read, the dialog's preselected entry and the save.
 */
package com.lornevo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.runtime.Runtime;
import com.lornevo.ui.util.ProgressDialogUtil;

import org.dradeza.CommandCenter;
import org.exception.MException;

public class ChatSettingActivity extends BaseNewActivity implements View.OnClickListener {

	/**
	 * The dialog lists small, medium and large in that order, so its indexes 0, 1 and 2 map to
	 * these values 1, 2 and 3.
	 */
	public static final Integer CHAT_FONT_SIZE_SMALL = 1;
	public static final Integer CHAT_FONT_SIZE_MEDIUM = 2;
	public static final Integer CHAT_FONT_SIZE_LARGE = 3;
	RelativeLayout fontSizeLayout;
	/**
	 * Stays null if the read command throws MException; in that case the dialog preselects the
	 * first entry, because each equals check against null fails.
	 */
	private Integer fontSize = null;
	private final int DIALOG_SELECT_FONTSIZE = 1;
	private TextView tvFontSize = null;
	String fontSizeTitle = null;

	@Override
	protected void onActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.chat_setting);
		initActionBar();
		initView();
	}
	
	private void initActionBar(){
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null){
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			AppBarNewUtil.setBackgroundDrawable(actionBar, this);
			AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);
			actionBar.setTitle(getString(R.string.acu_set_chatset));
		}
	}

	private void initView() {
		fontSizeLayout = (RelativeLayout) findViewById(R.id.lay_chatsetting_fontsize);
		fontSizeLayout.setOnClickListener(this);
		Runtime.getInstance().getCurrentUser();
		tvFontSize = (TextView) fontSizeLayout.findViewById(R.id.tv_chatsetting_fontsize);
		try {
			// The command result is cast to Integer; on MException the label keeps its layout
			// text.
			fontSize = (Integer) CommandCenter.getInstance().executeCommand("/lornevo/IPreferenceModule/getChatFontSize");
			fontSizeTitle = getString(R.string.chat_setting_fontsize) + ": ";
			if (fontSize.equals(CHAT_FONT_SIZE_SMALL)) {
				tvFontSize.setText(String.format("%s%s", fontSizeTitle, getString(R.string.chat_setting_fontsize_small)));
			} else if (fontSize.equals(CHAT_FONT_SIZE_MEDIUM)) {
				tvFontSize.setText(String.format("%s%s", fontSizeTitle, getString(R.string.chat_setting_fontsize_medium)));
			} else if (fontSize.equals(CHAT_FONT_SIZE_LARGE)) {
				tvFontSize.setText(String.format("%s%s", fontSizeTitle, getString(R.string.chat_setting_fontsize_large)));
			}else {
				tvFontSize.setText(String.format("%s%s", fontSizeTitle, getString(R.string.chat_setting_fontsize_small)));
			}
		} catch (MException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The dialog is built and shown here directly, and the method returns the superclass
		// result instead of the built dialog.
		if (id == DIALOG_SELECT_FONTSIZE) {
			String[] items = new String[] { getString(R.string.chat_setting_fontsize_small),
					getString(R.string.chat_setting_fontsize_medium), getString(R.string.chat_setting_fontsize_large)};
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.chat_setting_fontsize);
			// Example: a stored 2 gives checkItem 1, so medium is highlighted; a null or unknown
			// value leaves 0.
			int checkItem = 0;
			if (CHAT_FONT_SIZE_SMALL.equals(fontSize)) {
				checkItem = 0;
			} else if (CHAT_FONT_SIZE_MEDIUM.equals(fontSize)) {
				checkItem = 1;
			}else if (CHAT_FONT_SIZE_LARGE.equals(fontSize)) {
				checkItem = 2;
			}
			builder.setSingleChoiceItems(items, checkItem, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case 0:
							fontSize = CHAT_FONT_SIZE_SMALL;
							tvFontSize.setText(String.format("%s%s", fontSizeTitle, getString(R.string.chat_setting_fontsize_small)));
							dialog.dismiss();
							break;
						case 1:
							fontSize = CHAT_FONT_SIZE_MEDIUM;
							tvFontSize.setText(String.format("%s%s", fontSizeTitle, getString(R.string.chat_setting_fontsize_medium)));
							dialog.dismiss();
							break;
						case 2:
							fontSize = CHAT_FONT_SIZE_LARGE;
							tvFontSize.setText(String.format("%s%s", fontSizeTitle, getString(R.string.chat_setting_fontsize_large)));
							dialog.dismiss();
							break;
						default:
							break;
						}
						// The save runs after the switch for any index; an index outside 0 to 2
						// writes back the unchanged fontSize.
						try {
							CommandCenter.getInstance().executeCommand("/lornevo/IPreferenceModule/setChatFontSize",  fontSize);
						} catch (MException e) {
							e.printStackTrace();
						}
					}
				});
			final AlertDialog builder1 = builder.create();
			// Cancel only dismisses, so fontSize keeps its value and nothing is saved.
			builder1.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancle), (dialog, which) -> builder1.dismiss());
			builder1.show();
		}
		return super.onCreateDialog(id);
	}

	@Override
	public void onClick(View v) {
		// Only the font-size row is wired to this listener.
		if (v == fontSizeLayout) {
			showDialog(DIALOG_SELECT_FONTSIZE);
		}
	}
	
	protected void showLoadingDialog() {
		ProgressDialogUtil.showLoading(ChatSettingActivity.this,
				dialog -> {
					// Cancelling the loading dialog cancels every command whose path matches
					// "/lornevo/.*", not only the ones this screen started.
					CommandCenter.getInstance().cancelCommand("/lornevo/.*");
					dialog.dismiss();
				});
	}
}
