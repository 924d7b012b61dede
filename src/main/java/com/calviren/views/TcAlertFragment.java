/*
 * An incoming-call alert fragment built from arguments set in newInstance: a call type, a title,
 * an action source and a serialized ConferenceCaller. onViewCreated sets the info text and root
 * background by call type and wires two buttons. Answering sets a shared flag in TCRuntime and
 * disables the answer button, then notifies the hide-alert listener and the answer listener with
 * the conference id. Rejecting sends a reject through the handler held statically in
 * WebRTCConferenceConfig, then notifies the cancel listener.
 */
package com.calviren.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.calviren.cloud.R;
import com.calviren.config.WebRTCConferenceConfig;
import com.calviren.data.ConferenceCaller;
import com.calviren.views.webrtc.TCRuntime;
import com.orhanobut.logger.Logger;

import de.hdodenhof.circleimageview.CircleImageView;

public class TcAlertFragment extends Fragment {

    private static final String ARG_CALL_TYPE = "arg_call_type";
    private static final String ARG_TITLE = "arg_title";
    private int mCallType;
    private String mConnTitle;
    private ConstraintLayout mRootCon;

    private CircleImageView mUserIv;
    private TextView mVoipInfoTv;
    private TextView mUserNameTv;
    private ImageView mVideoCallNoTv;
    private ImageView mVideoCallYesTv;
    private static final String ARG_ACTION_FROM = "arg_action_from";
    private View.OnClickListener mOnCancelClickListener;
    private OnClickAnswerListener mOnClickAnswerListener;
    private HideAlertListener mOnAlertListener;
    private static final String ARG_CALLER_BEAN = "arg_caller_bean";
    private ConferenceCaller mCallerBean;

    /**
     * Lets the host remove the alert; on answer it is called before the answer listener.
     */
    public interface HideAlertListener {
        void hideAlert();
    }


    public TcAlertFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Whenever arguments exist, they must hold the caller bean, because its conference id is
        // logged here and later read by both buttons.
        if (getArguments() != null) {
            mCallType = getArguments().getInt(ARG_CALL_TYPE);
            mConnTitle = getArguments().getString(ARG_TITLE);
            mCallerBean = (ConferenceCaller) getArguments().getSerializable(ARG_CALLER_BEAN);
            Logger.t("Conference").d("onCreate" + mCallerBean.getConferenceId());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_alert, container, false);
    }

    /**
     * The caller bean is stored through putSerializable, and onCreate casts it back to
     * ConferenceCaller.
     */
    public static TcAlertFragment newInstance(int callType, String title, String actionFrom, ConferenceCaller callerBean) {
        TcAlertFragment fragment = new TcAlertFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CALL_TYPE, callType);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_ACTION_FROM, actionFrom);
        args.putSerializable(ARG_CALLER_BEAN, callerBean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mUserIv = view.findViewById(R.id.user_iv);
        mUserNameTv = view.findViewById(R.id.user_name_tv);
        mVoipInfoTv = view.findViewById(R.id.voip_info_tv);
        mVideoCallNoTv = view.findViewById(R.id.video_call_no_tv);
        mVideoCallYesTv = view.findViewById(R.id.video_call_yes_tv);
        mRootCon = view.findViewById(R.id.root_con);

        // Type 1 sets the incoming-voice text and the iv_back drawable; type 2 sets a transparent
        // background and the incoming-video text. Any other type keeps the layout's text and
        // background.
        switch (mCallType) {
            case 1:
                mVoipInfoTv.setText(getString(R.string.incoming_voice_call));
                mRootCon.setBackgroundResource(R.drawable.iv_back);
                break;
            case 2:
                mRootCon.setBackgroundResource(R.drawable.transparent);
                mVoipInfoTv.setText(getString(R.string.incoming_video_call));
                break;
        }
        // The button is disabled before any listener runs, so a second tap cannot answer twice.
        // hideAlert runs before click receives the conference id.
        mVideoCallYesTv.setOnClickListener(v -> {
            mVoipInfoTv.setText(getResources().getString(R.string.conference_connect));
            // Sets the static flag in TCRuntime before the listeners run, so code they trigger can
            // already read it.
            TCRuntime.isClickAnswer = true;
            mVideoCallYesTv.setEnabled(false);
            doAnswerLogical();
            if (mOnAlertListener != null) {
                mOnAlertListener.hideAlert();
            }
            if (mOnClickAnswerListener != null) {
                mOnClickAnswerListener.click(mCallerBean.getConferenceId());
            }
        });
        mUserNameTv.setText(mConnTitle);

        mVideoCallNoTv.setOnClickListener(v -> {
            doRejectLogical();
            if (mOnCancelClickListener != null) {
                mOnCancelClickListener.onClick(v);
            }
        });
    }

    /**
     * Needs mConferenceReject set in WebRTCConferenceConfig beforehand. Without it nothing is sent
     * and only an error is logged, but the cancel listener still runs afterwards.
     */
    private void doRejectLogical() {
        if (WebRTCConferenceConfig.mConferenceReject != null) {
            WebRTCConferenceConfig.mConferenceReject.sendReject(mCallerBean.getConferenceId(), mCallerBean.getCallerId());
        } else {
            Logger.t("Conference").e("doRejectLogical error you must config ConferenceReject");
        }
    }


    /**
     * Package-private, like setOnCancelClickListener, so only classes in this package can register
     * it. A null listener is allowed and is skipped on click.
     */
    void setOnClickAnswerListener(OnClickAnswerListener onClickAnswerListener) {
        this.mOnClickAnswerListener = onClickAnswerListener;
    }

    public interface OnClickAnswerListener {
        void click(String conferenceId);
    }

    void setOnCancelClickListener(View.OnClickListener onCancelClickListener) {
        this.mOnCancelClickListener = onCancelClickListener;
    }

    private void doAnswerLogical() {
    }

    public void setOnAlertListener(HideAlertListener alertListener) {
        this.mOnAlertListener = alertListener;

    }
}
