/*
 * Shows the call control buttons over a ConferenceActivity, forwards each tap to that activity,
 * and redraws the button icons from state the activity reports. The view is inflated and wired
 * once, then returned again whenever the fragment's view is recreated. onActivityCreated brings
 * the icons in line with the activity's speaker, camera and mute state. showOrHide slides the top
 * and bottom control bars out or in, and each time they appear it starts a one-second RxJava
 * interval that hides them once the tick count reaches hideTimeOut. Button taps go through
 * addTimer, which pushes that deadline back, so curTimer, hideTimeOut and mSubscribe are shared
 * between the timer and the click handlers.
 */
package com.calviren.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.calviren.cloud.R;
import com.calviren.tccore.utils.LoggerEx;
import com.calviren.views.util.Utils;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class ChatControlRoomFragment extends Fragment {
    /**
     * Set in onAttach by casting the host activity, so the fragment only works inside a
     * ConferenceActivity; any other host throws ClassCastException there.
     */
    private ConferenceActivity activity;
    private View rootView;
    /**
     * Local copy of the mic state: flipped by the mute tap and overwritten by toggleMic and
     * toggleMicView.
     */
    private boolean enableMic = true;
    private boolean enableCamera = true;
    /**
     * Device kinds passed to changeDevice together with 1 (open) or 2 (mute/close).
     */
    private static String Audio = "audio";
    private static String Video = "video";

    private TextView wr_switch_mute;
    private TextView wr_switch_hang_up;
    private ImageView wr_switch_camera;
    private TextView wr_hand_free;
    private TextView wr_open_camera;
    private TextView tvShowTime;

    /**
     * Read from the arguments, defaulting to 1; setCallType hides the switch-camera button for 1
     * and shows it for 2.
     */
    private int mCallType;

    private ConstraintLayout mTopControl , mBottomControl ;

    /**
     * The running auto-hide countdown; it is disposed when the bars are hidden by hand, when the
     * countdown fires, and in onDestroyView.
     */
    private Disposable mSubscribe;
    /**
     * True between onAttach and onDetach; showOrHide does nothing outside that window.
     */
    private boolean isAttach;

    /**
     * Countdown length in seconds; showOrHide resets it to 5 on every show and addTimer raises it.
     */
    private long hideTimeOut = 5;
    /**
     * Last tick index seen by the countdown filter; reset to 0 whenever the bars are toggled or
     * hidden.
     */
    private long curTimer = 0;

    public static ChatControlRoomFragment newInstance(int callType, boolean isConnectedHeadset) {
        ChatControlRoomFragment fragment = new ChatControlRoomFragment();
        Bundle args = new Bundle();
        args.putInt("callType", callType);
        args.putBoolean("isConnectedHeadset", isConnectedHeadset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (ConferenceActivity) getActivity();
        isAttach = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isAttach = false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only once; on recreation the cached view is returned without
        // re-binding, which is why onDestroyView detaches it from its old parent.
        if(rootView == null) {
            rootView = onInitLoadView(inflater, container);
            initView(rootView);
            initListener();
        }
        return rootView;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the views exist; toggleMic here also calls
        // activity.toggleMic, pushing the activity's mute state back into it.
        toggleSpeaker(activity.getSpeakerStatus());
        toggleOpenCamera1(activity.getCameraStatus());
        toggleMic(activity.isMuteEnable());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            mCallType = getArguments().getInt("callType", 1);
        }
    }

    private View onInitLoadView(LayoutInflater inflater, ViewGroup container){
        return inflater.inflate(R.layout.wr_fragment_room_control_p2p, container, false);
    }

    private void initView(View rootView) {
        wr_switch_mute        = rootView.findViewById(R.id.wr_switch_mute);
        wr_switch_hang_up     = rootView.findViewById(R.id.wr_switch_hang_up);
        wr_switch_camera      = rootView.findViewById(R.id.wr_switch_camera);
        wr_hand_free          = rootView.findViewById(R.id.wr_hand_free);
        wr_open_camera        = rootView.findViewById(R.id.wr_open_camera);
        tvShowTime            = rootView.findViewById(R.id.tv_show_time);

        mTopControl           = rootView.findViewById(R.id.top_control);
        mBottomControl        = rootView.findViewById(R.id.bottom_control);

        rootView.findViewById(R.id.iv_add_mem).setOnClickListener(v-> {
            addTimer();
            activity.addMember();
        });
        rootView.findViewById(R.id.voip_minz_iv).setOnClickListener(v-> {
            addTimer();
            // On API 26 and above the activity enters picture-in-picture; below that it requests a
            // permission and finishes the activity.
            if (Build.VERSION.SDK_INT >= 26) {
                activity.enterPIP();
            } else {
                activity.requestPermission();
                activity.finish();
            }
        });

        // toggleSpeaker ignores its argument and reads activity.isSpeakerOn(), so the speaker icon
        // ends up matching the activity whatever setCallType passed.
        setCallType(mCallType);
         toggleSpeaker(activity.isSpeakerOn());
    }

    /**
     * Only extends the countdown once it has passed three ticks: with hideTimeOut 5 and curTimer
     * 3, a tap makes it 7, so the bars hide at tick 6 (seven seconds after showing) instead of
     * tick 4. Taps before tick 3 change nothing.
     */
    private void addTimer(){
        if(curTimer >= 3){
            hideTimeOut +=2 ;
        }
    }

    /**
     * The null check covers calls that arrive before onCreateView has bound the view.
     */
    void showTime(String timeStr) {
        if (tvShowTime != null) {
            tvShowTime.setText(timeStr);
        }
    }

    private void initListener() {
        wr_switch_mute.setOnClickListener(v -> {
            addTimer();
            enableMic = !enableMic;
            // 1 = open, 2 = mute
            int change = enableMic ? 1 : 2;
            activity.changeDevice(Audio, change);
        });

        wr_switch_hang_up.setOnClickListener(v -> {
            addTimer();
            LoggerEx.info("wr_switch_hang_up.setOnClickListener to hangup");
            activity.hangUp(true);
        });

        wr_switch_camera.setOnClickListener( v -> {
            addTimer();
            activity.switchCamera();
        });

        wr_hand_free.setOnClickListener( v -> {
            if (this.activity.isConnectedHeadset) {//插入耳机时按钮无效
                return;
            }
            addTimer();
            // The activity flips the speaker first, and the redraw then reads the new state back
            // from it; the argument passed to toggleSpeaker is not used.
            activity.toggleSpeaker(!activity.isSpeakerOn());
            toggleSpeaker(!activity.isSpeakerOn());
        });

        wr_open_camera.setOnClickListener(v -> {
            addTimer();
            // The new state comes from whether the local video track is visible, not from
            // enableCamera, so each tap requests the opposite of what the activity currently
            // shows.
            enableCamera = !activity.getLocalTrackVisible();
            int change = enableCamera ? 1 : 2;
            activity.changeDevice(Video, change);
        });
    }

    /**
     * Only redraws the mute icon; toggleMic does the same after also telling the activity. The
     * drawable gets explicit 60dp bounds because setCompoundDrawables draws with the bounds
     * already set on the drawable.
     */
    void toggleMicView(boolean isEnableMic) {
        enableMic = isEnableMic;
        if (isEnableMic) {
            Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.voip_voice_ban_on);
            if (null != drawable)
                drawable.setBounds(0, 0, Utils.dip2px(activity, 60), Utils.dip2px(activity, 60));
            wr_switch_mute.setCompoundDrawables(null, drawable, null, null);
        } else {
            Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.voip_voice_ban_off);
            if (null != drawable)
                drawable.setBounds(0, 0, Utils.dip2px(activity, 60), Utils.dip2px(activity, 60));
            wr_switch_mute.setCompoundDrawables(null, drawable, null, null);
        }
    }

    /**
     * Pushes the state to the activity first, then redraws the same icon as toggleMicView.
     */
    void toggleMic(boolean isEnableMic) {
        activity.toggleMic(isEnableMic);
        enableMic = isEnableMic;
        if (isEnableMic) {
            Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.voip_voice_ban_on);
            if (null != drawable)
                drawable.setBounds(0, 0, Utils.dip2px(activity, 60), Utils.dip2px(activity, 60));
            wr_switch_mute.setCompoundDrawables(null, drawable, null, null);
        } else {
            Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.voip_voice_ban_off);
            if (null != drawable)
                drawable.setBounds(0, 0, Utils.dip2px(activity, 60), Utils.dip2px(activity, 60));
            wr_switch_mute.setCompoundDrawables(null, drawable, null, null);
        }
    }

    /**
     * Returns the bottom edge of the switch-camera button within its parent, not this fragment's
     * top.
     */
    public int getTop(){
        return wr_switch_camera.getBottom() ;
    }

    /**
     * isOpen is ignored: the activity's current speaker state is written back through
     * setSpeakerStatus and selects the icon, with speaker on showing voip_speaker_off. The null
     * check lets it run before onAttach.
     */
    void toggleSpeaker(boolean isOpen) {
        if(activity != null) {
            activity.setSpeakerStatus(activity.isSpeakerOn());
            if (activity.isSpeakerOn()) {
                Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.voip_speaker_off);
                if (null != drawable)
                    drawable.setBounds(0, 0, Utils.dip2px(activity, 60), Utils.dip2px(activity, 60));
                wr_hand_free.setCompoundDrawables(null, drawable, null, null);
            } else {
                Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.voip_speaker_on);
                if (null != drawable)
                    drawable.setBounds(0, 0, Utils.dip2px(activity, 60), Utils.dip2px(activity, 60));
                wr_hand_free.setCompoundDrawables(null, drawable, null, null);
            }
        }
    }


    /**
     * Redraws the camera button only: camera on shows the close-camera label and makes the
     * switch-camera button visible, camera off hides that button.
     */
    private void toggleOpenCamera1(boolean isEnableCamera) {
        if (isEnableCamera) {//打开摄像头
            Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.voip_video_off);
            if (null != drawable)
                drawable.setBounds(0, 0, Utils.dip2px(activity, 60), Utils.dip2px(activity, 60));
            wr_open_camera.setCompoundDrawables(null, drawable, null, null);
            wr_open_camera.setText(R.string.webrtc_close_camera);
            wr_switch_camera.setVisibility(View.VISIBLE);
        } else {//关闭摄像头
            Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.voip_video_on);
            if (null != drawable)
                drawable.setBounds(0, 0, Utils.dip2px(activity, 60), Utils.dip2px(activity, 60));
            wr_open_camera.setCompoundDrawables(null, drawable, null, null);
            wr_open_camera.setText(R.string.webrtc_open_camera);
            wr_switch_camera.setVisibility(View.GONE);
        }
    }

    /**
     * Same redraw as toggleOpenCamera1, without telling the activity.
     */
    void toggleOpenCameraView(boolean isEnableCamera) {
        if (isEnableCamera) {//打开摄像头
            Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.voip_video_off);
            if (null != drawable)
                drawable.setBounds(0, 0, Utils.dip2px(activity, 60), Utils.dip2px(activity, 60));
            wr_open_camera.setCompoundDrawables(null, drawable, null, null);
            wr_open_camera.setText(R.string.webrtc_close_camera);
            wr_switch_camera.setVisibility(View.VISIBLE);
        } else {//关闭摄像头
            Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.voip_video_on);
            if (null != drawable)
                drawable.setBounds(0, 0, Utils.dip2px(activity, 60), Utils.dip2px(activity, 60));
            wr_open_camera.setCompoundDrawables(null, drawable, null, null);
            wr_open_camera.setText(R.string.webrtc_open_camera);
            wr_switch_camera.setVisibility(View.GONE);
        }
    }

    /**
     * Tells the activity to turn the camera on or off, then does the same redraw as
     * toggleOpenCameraView.
     */
    void toggleOpenCamera(boolean isEnableCamera) {
        activity.toggleCamera(isEnableCamera);
        if (isEnableCamera) {//打开摄像头
            Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.voip_video_off);
            if (null != drawable)
                drawable.setBounds(0, 0, Utils.dip2px(activity, 60), Utils.dip2px(activity, 60));
            wr_open_camera.setCompoundDrawables(null, drawable, null, null);
            wr_open_camera.setText(R.string.webrtc_close_camera);
            wr_switch_camera.setVisibility(View.VISIBLE);
        } else {//关闭摄像头
            Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.voip_video_on);
            if (null != drawable)
                drawable.setBounds(0, 0, Utils.dip2px(activity, 60), Utils.dip2px(activity, 60));
            wr_open_camera.setCompoundDrawables(null, drawable, null, null);
            wr_open_camera.setText(R.string.webrtc_open_camera);
            wr_switch_camera.setVisibility(View.GONE);
        }
    }

    void showOrHide(){
        if(!isAttach){
            return ;
        }
        // Resetting here means a tap straight after a toggle does not extend the new countdown.
        curTimer = 0 ;
        if(mTopControl.getVisibility() == View.VISIBLE){
            // The pending countdown is cancelled before a manual hide so it cannot fire later
            // against hidden bars.
            if(mSubscribe != null && !mSubscribe.isDisposed()){
                mSubscribe.dispose();
            }
            if(getActivity() != null){
                mTopControl.setAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.tc_animator_slide_top_out));
                mBottomControl.setAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.tc_animator_bottom_out));
                mTopControl.setVisibility(View.GONE);
                mBottomControl.setVisibility(View.GONE);
            }
        }else{
            if(getActivity() != null) {
                mTopControl.setAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.tc_animator_slide_top_in));
                mBottomControl.setAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.tc_animator_bottom_in));
                mBottomControl.setVisibility(View.VISIBLE);
                mTopControl.setVisibility(View.VISIBLE);
                // Each show starts from a fresh five-second timeout, discarding extensions from
                // the previous show.
                hideTimeOut = 5;
                // interval emits 0, 1, 2… one per second; the filter records each tick and passes
                // once tick >= hideTimeOut - 1, so with 5 the first pass is tick 4, five seconds
                // after showing. hideTimeOut is read on every tick, so addTimer changes take
                // effect at once.
                mSubscribe = Observable.interval(1, TimeUnit.SECONDS).filter(aLong -> {
                    Logger.d(aLong);
                    curTimer = aLong ;
                    return aLong >= hideTimeOut - 1;
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> {
                    if(getActivity() != null) {
                        // Disposing on the first pass makes the hide run once rather than on every
                        // later tick.
                        if (mSubscribe != null && !mSubscribe.isDisposed()) {
                            mSubscribe.dispose();
                        }
                        curTimer = 0 ;
                        // Hides only if the bars are still visible.
                        if (mTopControl.getVisibility() == View.VISIBLE) {
                            mTopControl.setAnimation(AnimationUtils.loadAnimation(getActivity(),
                                    R.anim.tc_image_fade_out));
                            mBottomControl.setAnimation(AnimationUtils.loadAnimation(getActivity(),
                                    R.anim.tc_image_fade_out));
                            mTopControl.setVisibility(View.GONE);
                            mBottomControl.setVisibility(View.GONE);
                        }
                    }
                },throwable -> {
                    // Errors are only logged; the bars stay in whatever state they were in.
                    Logger.e(throwable, "");
                });
            }
        }
    }

    private void setCallType(int callType) {
        // Any call type other than 1 or 2 leaves the switch-camera visibility and speaker icon
        // unchanged.
        switch (callType) {
            case 1:{
                wr_switch_camera.setVisibility(View.GONE);
                toggleSpeaker(false);
                break;
            }
            case 2: {
                wr_switch_camera.setVisibility(View.VISIBLE);
                toggleSpeaker(true);
                break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached rootView must leave its old parent before onCreateView returns it again,
        // since adding a view that already has a parent throws IllegalStateException.
        if(rootView != null){
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if(parent != null){
                parent.removeView(rootView);
            }
        }
        // Stops the countdown so it cannot touch views after they are destroyed.
        if(mSubscribe != null && !mSubscribe.isDisposed()){
            mSubscribe.dispose();
        }
    }

    /**
     * The false is ignored by toggleSpeaker, so this simply redraws the speaker icon from the
     * activity's current state.
     */
    public void refreshSpeakerView(){
        toggleSpeaker(false);
    }
}
