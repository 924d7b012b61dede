/*
 * Handles the five resolution buttons of a video quality popup. Each click is deferred through a
 * Handler, which deselects the previously selected button, dismisses the popup and dispatches on
 * the clicked id. Each handler records a quality level on the room state listener, from 4 for the
 * 1920x1080 button down to 0 for the 640x360 button. Only a moderator also sends the room a
 * change-size command carrying width and height as JSON.
 */
package com.oblerex.conference7;

import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.lornevo.R;
import com.oblerex.conference7.util.ConfConstValueDefine.commd_id;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class ConfVideoQualityBtnListener implements View.OnClickListener {
	private MainActivity mActivity = null;
	private PopupWindow mParent = null;
	/**
	 * Set only from outside via setLastSelected. This class clears its selected state on the next
	 * click but never assigns a new one.
	 */
	private ImageButton mLastSelectedBtn = null;

	public ConfVideoQualityBtnListener(MainActivity activity, PopupWindow parent) {
		mActivity = activity;
		mParent = parent;
	}
	public void setLastSelected(ImageButton btn) {
		mLastSelectedBtn = btn;
	}
	protected void on1920x1080Clicked() {
		JSONObject cmdJSON = new JSONObject();
		cmdJSON.put("video_width", 1920);
		cmdJSON.put("video_height", 1080);

		// The level is updated locally even for non-moderators; only the command is gated.
		mActivity.getRoomStateListener().updateVideoQuality(4);

		// Example payload: {"video_width":1920,"video_height":1080}.
		if (mActivity.IsModerator())
			mActivity.SendCommand(commd_id.cmd_change_room_video_size, JSONValue.toJSONString(cmdJSON));
	}

	protected void on1280x720Clicked() {
		JSONObject cmdJSON = new JSONObject();
		cmdJSON.put("video_width", 1280);
		cmdJSON.put("video_height", 720);

		mActivity.getRoomStateListener().updateVideoQuality(3);

		if (mActivity.IsModerator())
			mActivity.SendCommand(commd_id.cmd_change_room_video_size, JSONValue.toJSONString(cmdJSON));
	}

	protected void on960x540Clicked() {
		JSONObject cmdJSON = new JSONObject();
		cmdJSON.put("video_width", 960);
		cmdJSON.put("video_height", 720);

		mActivity.getRoomStateListener().updateVideoQuality(2);

		if (mActivity.IsModerator())
			mActivity.SendCommand(commd_id.cmd_change_room_video_size, JSONValue.toJSONString(cmdJSON));
	}

	protected void on800x450Clicked() {
		JSONObject cmdJSON = new JSONObject();
		cmdJSON.put("video_width", 800);
		cmdJSON.put("video_height", 600);

		mActivity.getRoomStateListener().updateVideoQuality(1);

		if (mActivity.IsModerator())
			mActivity.SendCommand(commd_id.cmd_change_room_video_size, JSONValue.toJSONString(cmdJSON));
	}

	protected void on640x360Clicked() {
		JSONObject cmdJSON = new JSONObject();
		cmdJSON.put("video_width", 640);
		cmdJSON.put("video_height", 480);

		mActivity.getRoomStateListener().updateVideoQuality(0);

		if (mActivity.IsModerator())
			mActivity.SendCommand(commd_id.cmd_change_room_video_size, JSONValue.toJSONString(cmdJSON));
	}

	@Override
	public void onClick(final View v) {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if (mLastSelectedBtn != null) {
					mLastSelectedBtn.setSelected(false);
					mLastSelectedBtn.refreshDrawableState();
				}
				mParent.dismiss();
				// An id outside the five leaves the popup dismissed and the old selection cleared,
				// with no quality change.
				int id = v.getId();
				if (id == R.id.video_1920x1080) {
					on1920x1080Clicked();
				} else if (id == R.id.video_1280x720) {
					on1280x720Clicked();
				} else if (id == R.id.video_960x540) {
					on960x540Clicked();
				} else if (id == R.id.video_800x450) {
					on800x450Clicked();
				} else if (id == R.id.video_640x360) {
					on640x360Clicked();
				}
			}
		});
	}
}
