/*
 * Handles taps on the conference-mode buttons of a popup. The work is posted to a Handler: the
 * popup is closed, the previous selection is cleared, and the tapped button's id picks one of four
 * modes. Each mode handler sends a change-mode command to the activity, carrying JSON with a
 * "mode" key, and then updates the mediator with the same mode.
 */
package com.oblerex.conference7.util;

import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.lornevo.R;
import com.oblerex.conference7.MainActivity;
import com.oblerex.conference7.util.ConfConstValueDefine.ConfMode;
import com.oblerex.conference7.util.ConfConstValueDefine.commd_id;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class ConfModeBtnListener implements View.OnClickListener
{
	private MainActivity	mActivity = null;
	private PopupWindow		mParent	  = null;
	
	/**
	 * Set from outside through setLastSelected. It is only deselected here and never replaced, so
	 * the caller must record the new selection.
	 */
	ImageButton		mLastSelected = null;

	public void setLastSelected(ImageButton p) {
		this.mLastSelected = p;
	}
	public ConfModeBtnListener(MainActivity a, PopupWindow p) 
	{
		this.mActivity = a;
		this.mParent   = p;
	}
	
	protected void OnLectureClicked() 
	{
		JSONObject obj = new JSONObject();
			
		// Example: a tap on lecture_mode sends {"mode": CONFMODE_HOST_CONTROL} as
		// cmd_change_conf_mode.
		obj.put("mode", ConfMode.CONFMODE_HOST_CONTROL);
		
		this.mActivity.SendCommand(commd_id.cmd_change_conf_mode,
									JSONValue.toJSONString(obj));
    	
		mActivity.getMediator().UpdateConfMode(ConfMode.CONFMODE_HOST_CONTROL);
	}
	
	protected void OnInteractClicked()
	{
		JSONObject obj = new JSONObject();
		
		obj.put("mode", ConfMode.CONFMODE_INTERACTIVE);
		
		this.mActivity.SendCommand(commd_id.cmd_change_conf_mode, JSONValue.toJSONString(obj));
    	
		this.mActivity.getMediator().UpdateConfMode(ConfMode.CONFMODE_INTERACTIVE);
	}
	
	protected void OnBigconfClicked() 
    {
		JSONObject obj = new JSONObject();
		
		obj.put("mode", ConfMode.CONFMODE_BIG_CONFERENCE);
		
		this.mActivity.SendCommand(commd_id.cmd_change_conf_mode, JSONValue.toJSONString(obj));
    	
		this.mActivity.getMediator().UpdateConfMode(ConfMode.CONFMODE_BIG_CONFERENCE);
    }
	
	protected void OnVideoConfClicked()
	{
		JSONObject obj = new JSONObject();
		
		obj.put("mode", ConfMode.CONFMODE_VIDEO_CONF);
		
		this.mActivity.SendCommand(commd_id.cmd_change_conf_mode, JSONValue.toJSONString(obj));
    	
		mActivity.getMediator().UpdateConfMode(ConfMode.CONFMODE_VIDEO_CONF);
	}

	@Override
	public void onClick(final View view) 
	{
		// A Handler made with no arguments binds to the calling thread's looper, so the work runs
		// on that thread after onClick returns.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			public void run() {
				mParent.dismiss();
				
				if (mLastSelected != null) {
					mLastSelected.setSelected(false);
					mLastSelected.refreshDrawableState();
				}
				
				// Ids other than the four mode buttons still close the popup and clear the
				// selection, but send no command.
				int id = view.getId();
				if (id == R.id.lecture_mode) {
					OnLectureClicked();
				}
				else if (id == R.id.interact_mode) {
					OnInteractClicked();
				}
				else if (id == R.id.big_conf_mode) {
					OnBigconfClicked();
				}
				else if (id == R.id.video_conf_mode) {
					OnVideoConfClicked();
				}
			}
		});
	}
}
