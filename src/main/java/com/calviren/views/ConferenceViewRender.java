/*
 * A frame layout that stacks a WebRTC video surface, an avatar, a back image, a progress bar and a
 * name label from one inflated layout, and switches which of them show. setLoading and setCallType
 * store two flags that changeView reads together to set the video and avatar visibility.
 * setUserData fills in the name and the avatar.
 */
package com.calviren.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.calviren.cloud.R;
import com.calviren.data.MemberBean;
import com.orhanobut.logger.Logger;

import org.webrtc.SurfaceViewRenderer;

public class ConferenceViewRender extends FrameLayout {
    private Context mContext;
    private SurfaceViewRenderer mSurfaceViewRenderer;
    private ImageView mUserIv;
    private ProgressBar mProgressBar;
    private TextView mTvName;
    /**
     * Set only by setLoading; while it is true, changeView keeps the video surface hidden whatever
     * the call type.
     */
    private boolean mIsLoading;
    private int mCallType;
    private ImageView mIvBack;

    public ConferenceViewRender(Context context) {
        this(context, null);
    }

    /**
     * Inflates and binds the children here, so every setter may be called right after
     * construction.
     */
    public ConferenceViewRender(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }


    public SurfaceViewRenderer getSurfaceViewRenderer() {
        return mSurfaceViewRenderer;
    }

    private void initView() {
        // With attachToRoot true, the inflated layout becomes a child of this frame and the
        // returned view is this frame, so the lookups below search its subtree.
        View view = LayoutInflater.from(mContext).inflate(R.layout.conference_view_loading_p2p, this, true);
        mSurfaceViewRenderer = view.findViewById(R.id.svr);
        mIvBack = view.findViewById(R.id.iv_back);
        mUserIv = view.findViewById(R.id.user_iv);
        mProgressBar = view.findViewById(R.id.pb_loading);
        mTvName = view.findViewById(R.id.tv_name);
    }

    public void setUserData(MemberBean bean) {
        mTvName.setText(bean.getName());
        Logger.t("mem data").d(bean);
        // Both callbacks return false, so Glide still puts the result or the error into the view
        // itself. The placeholder shows in the meantime, CircleCrop clips the image round, and
        // DATA caches the source bytes rather than the cropped image.
        Glide.with(mUserIv).load(bean.getAvatar())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                        Logger.e(e, "");
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                        Logger.d("onResourceReady");
                        return false;
                    }
                })
                .placeholder(R.drawable.icon_singlechat)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(mUserIv);
    }

    public void setLoading(boolean isLoading) {
        this.mIsLoading = isLoading;
        mProgressBar.setVisibility(isLoading ? VISIBLE : GONE);
        mSurfaceViewRenderer.setVisibility(isLoading ? GONE : VISIBLE);
        // The avatar is shown even when not loading. After setLoading(false), both the avatar and
        // the video are visible until changeView or setCallType applies the call type.
        mUserIv.setVisibility(VISIBLE);
        mIvBack.setVisibility(VISIBLE);
    }

    public void setCallType(int callType) {
        this.mCallType = callType;
        changeView();
    }

    public void setTvNameVisible(boolean visible) {
        // INVISIBLE, unlike GONE, keeps the label's space in its parent.
        mTvName.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    /**
     * Call type 1 shows the avatar and back image and hides the video; type 2 does the reverse;
     * any other value leaves visibility as it was.
     */
    public void changeView() {
        if (mIsLoading) {
            mSurfaceViewRenderer.setVisibility(GONE);
            return;
        }
        switch (mCallType) {
            case 1:
                mUserIv.setVisibility(VISIBLE);
                mIvBack.setVisibility(VISIBLE);
                mSurfaceViewRenderer.setVisibility(GONE);
                break;
            case 2:
                mUserIv.setVisibility(GONE);
                mIvBack.setVisibility(GONE);
                mSurfaceViewRenderer.setVisibility(VISIBLE);
                break;
        }
    }


}
