/*
 * Shows one image full screen, loaded with Glide from a local file path or from an http URL, with
 * a spinner over it until the load ends. newInstance puts the URL and the click flag into the
 * arguments, and onCreate reads them back. onCreateView binds the views, and onActivityCreated
 * starts the load. When the load succeeds, the listener hides the spinner and attaches
 * PhotoViewAttacher for zoom. A tap then either finishes the host activity or goes to
 * ClickCallBack. The activity reference is held only from onAttach until onDetach.
 */
package com.lornevo.ui.photoviewer;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.lornevo.R;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 占满全屏图片展示
 */
public class ImageDetailFragmentEx extends Fragment {

    private static final String TAG = ImageDetailFragmentEx.class.getName();
    private String mImageUrl;
    private ImageView mImageView;
    private ProgressBar progressBar;
    private Activity activity;

    private PhotoViewAttacher mAttacher;
    private View rootView;
    /**
     * False means a tap finishes the host activity, and true means the tap is passed to
     * clickCallBack.
     */
    private boolean needHandlClick;
    private ClickCallBack clickCallBack;

    /**
     * Values go into the arguments Bundle rather than fields, so they survive when the framework
     * recreates the fragment with its no-arg constructor. The keys must match the ones read in
     * onCreate.
     */
    public static ImageDetailFragmentEx newInstance(String imageUrl, boolean needHandlClick) {
        final ImageDetailFragmentEx f = new ImageDetailFragmentEx();
        final Bundle args = new Bundle();
        args.putString("url", imageUrl);
        args.putBoolean("needHandlClick", needHandlClick);
        f.setArguments(args);
        LogEx.d(TAG, "in newInstance the imageUrl = " + imageUrl + "  cur This == " + f);
        return f;
    }

    /**
     * The callback is not kept in the arguments, so after recreation it stays null until this is
     * called again. While it is null, taps with needHandlClick true do nothing.
     */
    public void setClickCallBack(ClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, the URL is null and the flag is false. A null URL fails the
        // local-path test below and takes the network branch.
        mImageUrl = getArguments() != null ? getArguments().getString("url") : null;
        needHandlClick = getArguments() != null ? getArguments().getBoolean("needHandlClick") : false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        rootView = v.findViewById(R.id.image_detail_root);
        mImageView = (ImageView) v.findViewById(R.id.image);
        progressBar = (ProgressBar) v.findViewById(R.id.loading);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The spinner is hidden again by MyRequestListener on success or failure, or directly when
        // the local file is missing.
        progressBar.setVisibility(View.VISIBLE);

        RequestOptions requestOptions = new RequestOptions()
                .error(R.drawable.ic_empty)
                .dontAnimate()
                .fitCenter()
                .skipMemoryCache(false);
        MyRequestListener myRequestListener = new MyRequestListener();

        if (mImageUrl != null && !mImageUrl.startsWith("http")){
            File file = new File(mImageUrl);
            if (file.exists()) {
                // The image is loaded into MySimpleTarget instead of straight into mImageView, so
                // the drawable is set by hand in its callback.
                Glide.with(this)
                        .load(file)
                        .listener(myRequestListener)
                        .apply(requestOptions)
                        .into(new MySimpleTarget());
            } else {
                // No request is made here, so the listener never runs and the spinner has to be
                // hidden on this path.
                progressBar.setVisibility(View.GONE);
                mImageView.setImageResource(R.drawable.ic_empty);
            }
        } else {
            // The request carries the headers built by DataUtil.getGlideLazyHeadersWithCustom.
            GlideUrl glideUrl = new GlideUrl(mImageUrl, DataUtil.getGlideLazyHeadersWithCustom());

            Glide.with(this)
                    .load(glideUrl)
                    .listener(myRequestListener)
                    .apply(requestOptions)
                    .into(new MySimpleTarget());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        // Cleared so that a tap arriving after detach does not finish a stale activity. The null
        // check in onPhotoTap relies on this.
        activity = null;
        super.onDetach();
    }

    class MySimpleTarget extends SimpleTarget<Drawable> {

        @Override
        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
            mImageView.setImageDrawable(resource);
        }
    }

    class MyRequestListener implements RequestListener<Drawable> {
        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            // Returning false lets Glide go on with its normal failure handling on the target.
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            // The attacher is created only after a successful load, so zoom and tap handling exist
            // only once an image is shown. Each success replaces the previous attacher in
            // mAttacher.
            mAttacher = new PhotoViewAttacher(mImageView);
            mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    // Tap routing is chosen by the flag from the arguments.
                    if (!needHandlClick) {
                        if (activity != null) {
                            activity.finish();
                        }
                    } else {
                        if (clickCallBack != null) {
                            clickCallBack.onPhotoTapClicked();
                        }
                    }
                }
            });

            return false;
        }
    }

    interface ClickCallBack {
        void onPhotoTapClicked();
    }
}
