/*
 * Handles taps on the video mode, conference mode and video quality buttons of a menu bar popup.
 * onClick defers each tap through a Handler post and dispatches on the view id. A video mode tap
 * toggles between HD and standard stream in place. The other two taps dismiss the bar and open a
 * second popup whose buttons report to ConfModeBtnListener or ConfVideoQualityBtnListener, after
 * the button for the current mode or quality has been marked selected. The toggle state and the
 * display metrics live in fields set once at construction.
 */
package com.oblerex.conference7;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lornevo.R;
import com.oblerex.conference7.util.ConfConstValueDefine.ConfMode;
import com.oblerex.conference7.util.ConfConstValueDefine.VIDEO_STREAM_QUALITY;
import com.oblerex.conference7.util.ConfModeBtnListener;

public class MoreButtonListener implements View.OnClickListener{

    private MainActivity mActivity       = null;
    private PopupWindow  mMainButtonBar  = null;
    /**
     * 0 means standard stream and 1 means HD. It is seeded from the activity's HD flag, so the
     * first tap always switches away from the mode currently in use.
     */
    private int          mVideoStdClicked= 0;
    /**
     * Filled once in the constructor, so popup offsets use the display height as it was at that
     * moment.
     */
    private DisplayMetrics mDisplay = new DisplayMetrics();
    private View            mRootView =null;

    public MoreButtonListener(MainActivity activity, PopupWindow menuBar, View rootView)
    {
        mActivity = activity;
        mMainButtonBar = menuBar;
        mVideoStdClicked = mActivity.IsHDMode()?1:0;
        mRootView = rootView;
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(mDisplay);
    }
    /**
     * Dismisses the menu bar at once, then posts the toggle to run on a later pass of the thread's
     * message queue. The button is found through v itself, since findViewById returns v when v
     * carries the video_mode id. The label is searched in v first and then in the root view.
     */
    protected void OnVideoModeClicked(final View v)
    {
        mMainButtonBar.dismiss();
        Handler myHandler = new Handler();
        myHandler.post(new Runnable() {
            public void run()
            {
                ImageButton btn = (ImageButton)v.findViewById(R.id.video_mode);
                TextView    tv  = (TextView)v.findViewById(R.id.text_video_mode);
                if(null==tv && null!=mRootView)tv= (TextView)mRootView.findViewById(R.id.text_video_mode);
                // Example: starting at 0 (standard), a tap sets the HD label and the button_sd_c
                // image, flips the field to 1 and switches the activity to HD. The next tap
                // reverses every one of these steps.
                if(0==mVideoStdClicked)
                {
                    if(tv!=null)tv.setText(R.string.rev_video_quality_hd);
                    btn.setImageResource(R.drawable.button_sd_c);
                    v.refreshDrawableState();
                    mVideoStdClicked = 1;
                    mActivity.SetHDMode(true);
                    mActivity.ChangeVideoStreamQuality(VIDEO_STREAM_QUALITY.HD); // HD stream
                }
                else
                {

                    if(tv!=null)tv.setText(R.string.rev_video_quality_standard);
                    btn.setImageResource(R.drawable.button_sd);
                    mActivity.ChangeVideoStreamQuality(VIDEO_STREAM_QUALITY.SD); // standard stream
                    mVideoStdClicked = 0;
                    v.refreshDrawableState();
                    mActivity.SetHDMode(false);
                }
            }
        });
    }
    /**
     * Marks the button for the activity's current conference mode as selected and registers it
     * with the listener as the last selection. refreshDrawableState makes the selector image
     * update immediately. A mode matching none of the four constants selects nothing and leaves
     * the listener untouched.
     */
    protected void SelectCurrConfMode(View v,ConfModeBtnListener listener)
    {

        int currMode = mActivity.GetConfMode();


        ImageButton btn;
        if(ConfMode.CONFMODE_HOST_CONTROL ==currMode )
        {
            btn = (ImageButton)v.findViewById(R.id.lecture_mode);
            btn.setSelected(true);
            btn.refreshDrawableState();
            listener.setLastSelected(btn);
        }
        else if(ConfMode.CONFMODE_INTERACTIVE ==currMode )
        {
            btn = (ImageButton)v.findViewById(R.id.interact_mode);
            btn.setSelected(true);
            btn.refreshDrawableState();
            listener.setLastSelected(btn);

        }
        else if(ConfMode.CONFMODE_BIG_CONFERENCE ==currMode )
        {
            btn = (ImageButton)v.findViewById(R.id.big_conf_mode);
            btn.setSelected(true);
            btn.refreshDrawableState();
            listener.setLastSelected(btn);

        }
        else if(ConfMode.CONFMODE_VIDEO_CONF ==currMode  )
        {
            btn = (ImageButton)v.findViewById(R.id.video_conf_mode);
            btn.setSelected(true);
            btn.refreshDrawableState();
            listener.setLastSelected(btn);
        }




    }
    /**
     * Replaces the menu bar with a conference mode popup anchored to the activity's ButtonBar
     * view.
     */
    protected void OnConfModeClicked(View v)
    {
        mMainButtonBar.dismiss();
        LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View confMenu =  inflater.inflate(R.layout.conf_mode_view, null);
        View parent = mActivity.findViewById(R.id.ButtonBar);
        if(null==confMenu)return;

        // Measuring with zero specs (unspecified) gives the menu's natural size. That width is
        // reused for the separator line and for the popup, overriding the MATCH_PARENT passed to
        // the constructor.
        confMenu.measure(0,0);
        View separatorLine = confMenu.findViewById(R.id.conf_mode_separator_line);
        separatorLine.setMinimumWidth(confMenu.getMeasuredWidth());
        // The final true makes the popup focusable.
        PopupWindow popWindow = new PopupWindow(confMenu,WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,true);

         popWindow.setWidth(confMenu.getMeasuredWidth());
        ConfModeBtnListener btnListener = new ConfModeBtnListener(mActivity, popWindow);

        // The current mode is selected before the listeners are attached, so the listener already
        // holds that button when the user first clicks.
        SelectCurrConfMode(confMenu, btnListener);



        confMenu.findViewById(R.id.interact_mode).setOnClickListener(btnListener);
        confMenu.findViewById(R.id.lecture_mode).setOnClickListener(btnListener);
        confMenu.findViewById(R.id.big_conf_mode).setOnClickListener(btnListener);
        confMenu.findViewById(R.id.video_conf_mode).setOnClickListener(btnListener);

        popWindow.setAnimationStyle(R.style.conf_anim_menu_bar);
        popWindow.setTouchable(true);
        popWindow.setOutsideTouchable(true);                  /// if touch out side the dialog, dismiss dialog
        // An empty bitmap drawable is set as the background because PopupWindow's outside-touch
        // dismissal works through a background drawable.
        popWindow.setBackgroundDrawable(new BitmapDrawable(mActivity.getResources(), (Bitmap) null));
        popWindow.getContentView().setFocusableInTouchMode(true);
        popWindow.getContentView().setFocusable(true);
        // With Gravity.BOTTOM the y value is measured up from the bottom edge. Example: a 1920 px
        // display and a 600 px menu give y = 660, leaving 660 px above and below, so the menu is
        // centred. A menu taller than the display gives a negative offset.
        popWindow.showAtLocation(parent, Gravity.BOTTOM, 0, (mDisplay.heightPixels-confMenu.getMeasuredHeight())/2 );


    }
    /**
     * Follows the same pattern as SelectCurrConfMode for the quality level reported by the room
     * state listener. 4 selects the 1920x1080 button and 0 selects the 640x360 button. Any value
     * outside 0 to 4 selects nothing.
     */
    protected void SelectCurrConfVideoQuality(View v,ConfVideoQualityBtnListener listener)
    {
        int currQuality = mActivity.getRoomStateListener().getCurVideoQuality();

        ImageButton btn;
        switch(currQuality)
        {
            case 4:
                btn = (ImageButton)v.findViewById(R.id.video_1920x1080);
                btn.setSelected(true);
                btn.refreshDrawableState();
                listener.setLastSelected(btn);
                break;
            case 3:
                btn = (ImageButton)v.findViewById(R.id.video_1280x720);
                btn.setSelected(true);
                btn.refreshDrawableState();
                listener.setLastSelected(btn);
                break;
            case 2:
                btn = (ImageButton)v.findViewById(R.id.video_960x540);
                btn.setSelected(true);
                btn.refreshDrawableState();
                listener.setLastSelected(btn);
                break;
            case 1:
                btn = (ImageButton)v.findViewById(R.id.video_800x450);
                btn.setSelected(true);
                btn.refreshDrawableState();
                listener.setLastSelected(btn);
                break;
            case 0:
                btn = (ImageButton)v.findViewById(R.id.video_640x360);
                btn.setSelected(true);
                btn.refreshDrawableState();
                listener.setLastSelected(btn);
                break;
        }



    }
    /**
     * Builds and shows the video quality popup the same way OnConfModeClicked builds the mode
     * popup, with all five quality buttons sharing one ConfVideoQualityBtnListener.
     */
    protected void OnConfVideoQualityClicked(View v)
    {
        mMainButtonBar.dismiss();LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View confVideoQuMenu =  inflater.inflate(R.layout.conf_video_quality_view, null);
        View parent = mActivity.findViewById(R.id.ButtonBar);
        if(null==confVideoQuMenu)return;

        confVideoQuMenu.measure(0,0);
        View separatorLine = confVideoQuMenu.findViewById(R.id.conf_quality_separator_line);
        separatorLine.setMinimumWidth(confVideoQuMenu.getMeasuredWidth());
        PopupWindow popWindow = new PopupWindow(confVideoQuMenu,WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,true);
        popWindow.setWidth(confVideoQuMenu.getMeasuredWidth());

        ConfVideoQualityBtnListener btnListener = new ConfVideoQualityBtnListener(mActivity, popWindow);
        SelectCurrConfVideoQuality(confVideoQuMenu,btnListener);

        confVideoQuMenu.findViewById(R.id.video_1920x1080).setOnClickListener(btnListener);
        confVideoQuMenu.findViewById(R.id.video_1280x720).setOnClickListener(btnListener);
        confVideoQuMenu.findViewById(R.id.video_960x540).setOnClickListener(btnListener);
        confVideoQuMenu.findViewById(R.id.video_800x450).setOnClickListener(btnListener);
        confVideoQuMenu.findViewById(R.id.video_640x360).setOnClickListener(btnListener);


        popWindow.setAnimationStyle(R.style.conf_anim_menu_bar);
        popWindow.setTouchable(true);
        popWindow.setOutsideTouchable(true);                  /// if touch out side the dialog, dismiss dialog
        popWindow.setBackgroundDrawable(new BitmapDrawable(mActivity.getResources(), (Bitmap) null));
        popWindow.getContentView().setFocusableInTouchMode(true);
        popWindow.getContentView().setFocusable(true);
        popWindow.showAtLocation(parent, Gravity.BOTTOM, 0, (mDisplay.heightPixels-confVideoQuMenu.getMeasuredHeight())/2 );
    }
    /**
     * The dispatch is posted rather than run inside the click callback. A no-argument Handler
     * binds to the calling thread's looper, which for a click is the UI thread. Ids other than the
     * three checked here are ignored.
     */
    @Override
    public void onClick(final View v)
    {

        Handler myHandler = new Handler();
        myHandler.post(new Runnable() {
            public void run()
            {
                int id  = v.getId();
                if(id==R.id.video_mode)
                 {
                    OnVideoModeClicked(v);
                }
                else if(id==R.id.conf_mode)
                {
                    OnConfModeClicked(v);
                }
                else if(id==R.id.video_quality)
                 {
                    OnConfVideoQualityClicked(v);
                }

            }
        });

    }
}
