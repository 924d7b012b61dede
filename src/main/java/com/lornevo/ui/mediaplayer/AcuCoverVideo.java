/*
 * A video player view built on StandardGSYVideoPlayer with its own cover layout. It keeps the
 * thumbnail cover shown until the video surface first updates. It records in byStartedClick
 * whether the user tapped or began dragging the seek bar since the UI last returned to normal. It
 * shows a toast on playback errors, and in locked fullscreen a tap only reveals the lock button.
 * Instead of the base Wi-Fi prompt, it starts playback directly whenever a network is available.
 */
package com.lornevo.ui.mediaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import com.lornevo.R;
import com.orhanobut.logger.Logger;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.utils.NetworkUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class AcuCoverVideo extends StandardGSYVideoPlayer {
    private static final String TAG = "AcuCoverVideo";

    String mCoverOriginUrl;
    int mDefaultRes =
            android.R.drawable.ic_lock_idle_alarm;
    /**
     * Set true by a UI tap or a seek drag and reset to false in changeUiToNormal; subclasses can
     * read it.
     */
    protected boolean byStartedClick;



    public AcuCoverVideo(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public AcuCoverVideo(Context context) {
        super(context);
    }

    public AcuCoverVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.acu_video_layout_cover;
    }

    @Override
    public void onError(int what, int extra) {
        // The base handling runs first; then every error is logged and a short res_not_exist toast
        // is shown.
        super.onError(what, extra);
        Logger.t(TAG).d("what:" + what + "extra:" + extra);
        Toast.makeText(mContext, R.string.res_not_exist, Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    protected void init(Context context) {
        super.init(context);
    }

    @Override
    public void onSurfaceUpdated(Surface surface) {
        super.onSurfaceUpdated(surface);
        // Hides the cover directly with setVisibility, because setViewShowState below refuses to
        // hide it.
        if (mThumbImageViewLayout != null &&
                mThumbImageViewLayout.getVisibility() == VISIBLE) {
            mThumbImageViewLayout.setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void setViewShowState(View view, int visibility) {
        // Drops every request to hide the thumbnail layout, so base-class UI changes can show the
        // cover but never hide it.
        if (view == mThumbImageViewLayout && visibility != VISIBLE) {
            return;
        }
        super.setViewShowState(view, visibility);
    }

    @Override
    protected void onClickUiToggle() {
        Log.d(TAG, "onClickUiToggle: ");
        // In fullscreen with the screen locked and lock support on, a tap only reveals the lock
        // button and skips the base toggle, so byStartedClick stays unchanged.
        if (mIfCurrentIsFullscreen && mLockCurScreen && mNeedLockFull) {
            setViewShowState(mLockScreen, VISIBLE);
            return;
        }
        byStartedClick = true;
        super.onClickUiToggle();
    }

    @Override
    protected void changeUiToNormal() {
        Log.d(TAG, "changeUiToNormal: ");
        // Runs after super so the bottom controls stay visible even if the base normal-state UI
        // hid them.
        super.changeUiToNormal();
        byStartedClick = false;
        setViewShowState(mBottomContainer, VISIBLE);
    }

    @Override
    protected void changeUiToPreparingShow() {
        Log.d(TAG, "changeUiToPreparingShow: ");
        super.changeUiToPreparingShow();
        Debuger.printfLog("Sample changeUiToPreparingShow");
    }

    @Override
    protected void showWifiDialog() {
        // Replaces the base Wi-Fi dialog. With no network a long toast is shown and nothing
        // starts; otherwise playback starts without any prompt.
        if (!NetworkUtils.isAvailable(mContext)) {
            Toast.makeText(mContext, getResources().getString(R.string.no_net_1), Toast.LENGTH_LONG)
                    .show();
            return;
        }
        startPlayLogic();
    }

    @Override
    protected void changeUiToPlayingBufferingShow() {
        Log.d(TAG, "changeUiToPlayingBufferingShow: ");
        super.changeUiToPlayingBufferingShow();
        Debuger.printfLog("Sample changeUiToPlayingBufferingShow");
    }

    @Override
    protected void changeUiToPlayingShow() {
        Log.d(TAG, "changeUiToPlayingShow: ");
        super.changeUiToPlayingShow();
        Debuger.printfLog("Sample changeUiToPlayingShow");
    }

    @Override
    public void startAfterPrepared() {
        super.startAfterPrepared();
        Log.d(TAG, "startAfterPrepared: ");
        Debuger.printfLog("Sample startAfterPrepared");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Log.d(TAG, "onStartTrackingTouch: ");
        // Set before super, so the flag is already true while the base class handles the drag.
        byStartedClick = true;
        super.onStartTrackingTouch(seekBar);
    }



    public void loadCoverImage(String url, final int res) {
    }
}
