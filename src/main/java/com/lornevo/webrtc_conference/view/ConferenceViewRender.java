/*
 * A frame layout that inflates a tile holding a WebRTC video surface, a loading spinner, a user
 * image and a name label. The constructor inflates the layout and looks up its views before any
 * public method can run. getSurfaceViewRenderer exposes the surface so video can be rendered into
 * it. setLoading switches the tile between spinner and video, and setUserData sets the label text.
 */
package com.lornevo.webrtc_conference.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lornevo.R;

import org.webrtc.SurfaceViewRenderer;

public class ConferenceViewRender extends FrameLayout {
    private Context                 mContext;
    private SurfaceViewRenderer     mSurfaceViewRenderer;
    private ProgressBar             mProgressBar;
    private ImageView               mUserIv;
    private TextView                mTvName;

    public ConferenceViewRender(Context context) {
        this(context, null);
    }

    public ConferenceViewRender(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        initView();
    }

    public SurfaceViewRenderer getSurfaceViewRenderer() {
        return mSurfaceViewRenderer;
    }

    private void initView() {
        // Inflating with this as root attaches the layout's children directly into this frame
        // layout.
        View view = LayoutInflater.from(mContext).inflate(R.layout.conference_view_loading_p2p,this);
        mSurfaceViewRenderer = view.findViewById(R.id.svr);
        mUserIv = view.findViewById(R.id.user_iv);
        // The spinner id comes from the com.lornevo.cchat R class, not this module's R.
        mProgressBar = view.findViewById(com.lornevo.cchat.R.id.pb_loading);
        mTvName = view.findViewById(R.id.tv_name);
    }

    public void setUserData(String data){
        mTvName.setText(data);
    }

    /**
     * The spinner and the video surface never show together: true shows only the spinner, and
     * false shows only the video.
     */
    public void setLoading(boolean isLoading) {
        mProgressBar.setVisibility(isLoading ? VISIBLE : GONE);
        mSurfaceViewRenderer.setVisibility(isLoading ? GONE : VISIBLE);
    }

    public void setCallType(int callType) {
        mUserIv.setVisibility(GONE);
    }
}
