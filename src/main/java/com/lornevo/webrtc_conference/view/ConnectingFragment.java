/*
 * A fragment showing a connecting screen for a call, with a title, a state label and a cancel
 * button. newInstance packs the call type and title into the argument bundle, and onCreate reads
 * them back. onCreateView then inflates the layout, and onViewCreated binds the views, so the
 * arguments are read before the views are styled. A cancel click is forwarded to whatever listener
 * setOnCancelClickListener holds at the moment of the click. An audio call gets the video
 * background drawable, while a video call gets a transparent one.
 */
package com.lornevo.webrtc_conference.view;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lornevo.R;
import com.lornevo.webrtc_conference.type.WebRTCCallType;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ConnectingFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ConnectingFragment extends Fragment {
    /**
     * newInstance writes and onCreate reads under these same keys, so the two must stay in step.
     */
    private static final String ARG_CALL_TYPE = "param1";
    private static final String ARG_TITLE = "param2";

    private int                         mCallType;
    private String                      mConnTitle;
    private LinearLayout                mPopRoot;
    private TextView                    mConnectTitleTv;
    private TextView                    mConnectStateTv;
    private TextView                    mConnectCancelTv;
    private View.OnClickListener        mOnCancelClickListener;

    private OnFragmentInteractionListener mListener;

    public ConnectingFragment() {
        // Required empty public constructor
    }

    public static ConnectingFragment newInstance(int callType, String title) {
        ConnectingFragment fragment = new ConnectingFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CALL_TYPE, callType);
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, as with the plain constructor, mCallType stays 0 and mConnTitle stays
        // null, so initView sets no background and shows an empty title.
        if (getArguments() != null) {
            mCallType = getArguments().getInt(ARG_CALL_TYPE);
            mConnTitle = getArguments().getString(ARG_TITLE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    /**
     * This may be called before or after the view exists, and null makes the cancel button do
     * nothing.
     */
    public void setOnCancelClickListener(View.OnClickListener onCancelClickListener) {
        mOnCancelClickListener = onCancelClickListener;
    }

    private void initView(View view) {
        mPopRoot = view.findViewById(R.id.pop_root);
        mConnectTitleTv = view.findViewById(R.id.connect_title_tv);
        mConnectStateTv = view.findViewById(R.id.connect_state_tv);
        mConnectCancelTv = view.findViewById(R.id.connect_cancel_tv);
        // The listener is read on each click rather than captured here, so setting it after the
        // view is created still takes effect.
        mConnectCancelTv.setOnClickListener(v -> {
            if(mOnCancelClickListener != null) mOnCancelClickListener.onClick(v);
        });

        // Values other than the two call types, such as the default 0, leave the layout's own
        // background unchanged.
        switch (mCallType) {
            case WebRTCCallType.AUDIO_CALL:
                mPopRoot.setBackgroundResource(R.drawable.video_background);
                break;
            case WebRTCCallType.VIDEO_CALL:
                mPopRoot.setBackgroundResource(R.drawable.transparent);
                break;
        }
        mConnectTitleTv.setText(mConnTitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_connecting_tc_p2p, container, false);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
