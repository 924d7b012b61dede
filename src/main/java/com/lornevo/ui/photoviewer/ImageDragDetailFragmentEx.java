/*
 * Shows one image full screen in a DragPhotoView that can be dragged down to exit, loaded with
 * Glide from a local path or an http URL. The arguments carry the URL, the click flag and an
 * optional TransitionData giving the image's original rectangle on screen. onCreateView wires
 * taps, drag exit and drag start to DragViewCallBack, and onActivityCreated starts the load. A
 * failed load is handled in MyRequestListener: a 404 shows res_clear and any other error shows
 * ic_empty, both posted to the view. getTransitionState derives the scale and offset that map the
 * full-screen view back onto the original rectangle. finishWithAnimation animates to those values
 * and then finishes the activity, so getTransitionState has to run first, on a laid-out view.
 */
package com.lornevo.ui.photoviewer;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.lornevo.R;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.util.List;

import uk.co.senab.photoview.DragPhotoView;
import uk.co.senab.photoview.data.TransitionData;

/**
 * 占满全屏图片展示
 */
public class ImageDragDetailFragmentEx extends Fragment {

    private static final String TAG = ImageDragDetailFragmentEx.class.getName();
    private String mImageUrl;
    private DragPhotoView mImageView;
    private ProgressBar progressBar;
    private Activity activity;
    /**
     * Set in onAttach(Context) and used as the Glide context when a failure image is loaded.
     */
    private Context mContext;

    private View rootView;
    private boolean needHandlClick;
    private DragViewCallBack dragViewCallBack;
    /**
     * The original rectangle of the image; null when no TransitionData was passed.
     */
    private TransitionData td;
    /**
     * Origin rectangle copied from td by getTransitionState, in screen pixels, with its centre
     * derived from it.
     */
    int mOriginLeft;
    int mOriginTop;
    int mOriginWidth;
    int mOriginHeight;
    int mOriginCenterX;
    int mOriginCenterY;
    /**
     * Scale and offset computed by getTransitionState; they stay 0 until it runs.
     */
    private float mScaleX;
    private float mScaleY;
    private float mTranslationX;
    private float mTranslationY;
    private float mTargetWidth;
    private float mTargetHeight;

    @Override
    public void onAttach(Context context) {
        // In androidx, super.onAttach(context) also calls the deprecated onAttach(Activity) below
        // when the host is an activity, and that call sets activity.
        super.onAttach(context);
        mContext = context;
    }

    public static ImageDragDetailFragmentEx newInstance(
            String imageUrl,
            boolean needHandlClick,
            TransitionData transitionData
    ) {
        final ImageDragDetailFragmentEx f = new ImageDragDetailFragmentEx();
        final Bundle args = new Bundle();
        args.putString("url", imageUrl);
        args.putBoolean("needHandlClick", needHandlClick);
        // Stored as Serializable, so TransitionData must be serializable for the arguments to be
        // saved.
        args.putSerializable("td", transitionData);
        f.setArguments(args);
        LogEx.d(TAG, "in newInstance the imageUrl = " + imageUrl + "  cur This == " + f);
        return f;
    }

    public void setDragViewCallBack(DragViewCallBack dragViewCallBack) {
        this.dragViewCallBack = dragViewCallBack;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageUrl = getArguments() != null ? getArguments().getString("url") : null;
        // The && form yields false when the arguments are missing.
        needHandlClick = getArguments() != null && getArguments().getBoolean("needHandlClick");
        td = getArguments() != null ? (TransitionData) getArguments().getSerializable("td") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.image_drag_detail_fragment, container, false);
        rootView = v;
        mImageView = (DragPhotoView) v.findViewById(R.id.image);

        // Listeners are set when the view is created, so taps and drags are handled even before
        // the image has loaded.
        mImageView.setOnPhotoTapListener((view, x, y) -> {
            if (!needHandlClick) {
                if (activity != null) {
                    activity.finish();
                }
            } else {
                if (dragViewCallBack != null) {
                    dragViewCallBack.onPhotoTapClicked();
                }
            }
        });

        // Fired by DragPhotoView when a drag ends in an exit. Finishing the screen is left to the
        // callback; with none set, nothing happens.
        mImageView.setOnExitListener((view, x, y, translationX, translationY) -> {
            Log.d(TAG, "onExit: ");
            if (dragViewCallBack != null) {
                dragViewCallBack.onDragPhotoExit();
            }
        });

        mImageView.setOnDragDownStartListener(() -> {
            if (dragViewCallBack != null) {
                dragViewCallBack.onPhotoDragDownStart();
            }
        });
        progressBar = (ProgressBar) v.findViewById(R.id.loading);
        return v;
    }

    @Override
    public void setAllowEnterTransitionOverlap(boolean allow) {
        super.setAllowEnterTransitionOverlap(allow);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hidden again by MyRequestListener, or directly on the missing-file path.
        progressBar.setVisibility(View.VISIBLE);

        RequestOptions requestOptions = new RequestOptions()
                .error(R.drawable.ic_empty)
                .dontAnimate()
                .placeholder(R.drawable.ic_empty)
                .fitCenter()
                .skipMemoryCache(false);
        Logger.t(TAG).d("image url:" + mImageUrl);
        MyRequestListener myRequestListener = new MyRequestListener();
        // Any value not starting with "http" is treated as a file path; a null URL goes to the
        // network branch.
        if (mImageUrl != null && !mImageUrl.startsWith("http")){
            File file = new File(mImageUrl);
            if (file.exists()) {
                Glide.with(this)
                        .load(file)
                        .listener(myRequestListener)
                        .apply(requestOptions)
                        .into(new MySimpleTarget());
            } else {
                progressBar.setVisibility(View.GONE);
                // The missing-file image is loaded straight into the view with no listener, so the
                // spinner has to be hidden by hand first.
                Glide.with(this)
                        .load(R.drawable.ic_empty)
                        .into(mImageView);
            }

        } else {
            // The request carries the headers from DataUtil.getGlideLazyHeadersWithCustom.
            GlideUrl glideUrl = new GlideUrl(mImageUrl, DataUtil.getGlideLazyHeadersWithCustom());

            Glide.with(this)
                    .load(glideUrl)
                    .listener(myRequestListener)
                    .apply(requestOptions)
                    .into(new MySimpleTarget());
        }
    }



    class MySimpleTarget extends SimpleTarget<Drawable> {

        @Override
        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
            // Sets the drawable by hand, because the request targets this object rather than the
            // view.
            mImageView.setImageDrawable(resource);
        }
    }

    /**
     * Gives the host access to the view. It is null before onCreateView.
     */
    public DragPhotoView getImageView() {
        return mImageView;
    }

    /**
     * Does nothing unless td and td.id are non-null and the view exists. Example: an origin of
     * left 100, top 400, 200x200 has its centre at (200,500). A view at (0,0) sized 1080x1920
     * gives scaleX 200/1080≈0.185, scaleY 200/1920≈0.104, target centre (540,960) and translation
     * (-340,-460). The view must already be laid out, or its width and height are 0 and the scales
     * become infinite.
     */
    private void getTransitionState(DragPhotoView photoView) {
        if (td != null && td.id != null && photoView != null) {
            mOriginLeft = td.left;
            mOriginTop = td.top;
            mOriginWidth = td.width;
            mOriginHeight = td.height;
            // Integer division, so a width of 201 gives a half of 100.
            mOriginCenterX = mOriginLeft + mOriginWidth / 2;
            mOriginCenterY = mOriginTop + mOriginHeight / 2;
            int[] location = new int[2];
            photoView.getLocationOnScreen(location);
            mTargetHeight = photoView.getHeight();
            mTargetWidth = photoView.getWidth();
            // mTargetWidth is a float, so this is float division and not truncated to 0.
            mScaleX = mOriginWidth / mTargetWidth;
            mScaleY = mOriginHeight / mTargetHeight;
            float targetCenterX = location[0] + mTargetWidth / 2f;
            float targetCenterY = location[1] + mTargetHeight / 2f;
            mTranslationX = mOriginCenterX - targetCenterX;
            mTranslationY = mOriginCenterY - targetCenterY;
            // Lets the user zoom out as far as the origin width.
            photoView.setMinScale(mScaleX);
        }
    }

    private void finishWithAnimation(DragPhotoView photoView) {

        // Four 300 ms animators start together and run in parallel. setX and setY place the view's
        // left and top edges at the animated value, from 0 to the offset.
        ValueAnimator xValue = ValueAnimator.ofFloat(0, mTranslationX);
        xValue.addUpdateListener(animation -> {
            float val = (float) animation.getAnimatedValue();
            photoView.setX(val);
        });
        xValue.setDuration(300);
        xValue.start();

        ValueAnimator yValue = ValueAnimator.ofFloat(0, mTranslationY);
        yValue.addUpdateListener(animation -> {
            float val = (float) animation.getAnimatedValue();
            photoView.setY(val);
        });
        yValue.setDuration(300);
        yValue.start();

        // Scaling is about the view's pivot, so together with the move it shrinks the view toward
        // the origin rectangle.
        ValueAnimator scaleYValue = ValueAnimator.ofFloat(1f, mScaleY);
        scaleYValue.addUpdateListener(animation -> {
            float val = (float) animation.getAnimatedValue();
            photoView.setScaleY(val);
        });
        scaleYValue.setDuration(300);
        scaleYValue.start();

        ValueAnimator scaleXValue = ValueAnimator.ofFloat(1f, mScaleX);
        scaleXValue.addUpdateListener(animation -> {
            float val = (float) animation.getAnimatedValue();
            photoView.setScaleX(val);
        });
        // Only the scaleX animator has an end listener. All four share one duration and start
        // together, so its end marks the end of the whole exit.
        scaleXValue.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removed so this end callback cannot run again for the same animator.
                animation.removeAllListeners();
                if (activity != null) {
                    activity.finish();
                    // (0, 0) turns off the window exit animation, so the shrink above is the only
                    // visible transition.
                    activity.overridePendingTransition(0, 0);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        scaleXValue.setDuration(300);
        scaleXValue.start();
    }

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        // Cleared so the null checks stop a tap or exit animation from finishing a detached
        // activity.
        activity = null;
        super.onDetach();
    }

    class MyRequestListener implements RequestListener<Drawable> {
        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }

            // With no exception to inspect, false hands the failure back to Glide's default
            // handling.
            if (e == null) {
                return false;
            }

            // Checks each root cause in turn; the first HTTP 404 stops the loop with the res_clear
            // image. Other causes are logged, and ic_empty is shown after the loop.
            List<Throwable> causes = e.getRootCauses();
            for (Throwable cause : causes) {
                if (cause instanceof HttpException) {
                    HttpException httpException = (HttpException) cause;
                    int statusCode = httpException.getStatusCode();
                    if (statusCode == 404) {// not found
                        // Posted to the view's queue so the new Glide load on mImageView starts
                        // after this failure callback has returned.
                        mImageView.post(() -> {
                            Glide.with(mContext)
                                    .load(R.drawable.res_clear)
                                    .into(mImageView);
                        });
                        return true;
                    }
                }
                Logger.t(TAG).e(cause, "on load error");
            }

            mImageView.post(() -> {
                Glide.with(mContext)
                        .load(R.drawable.ic_empty)
                        .into(mImageView);
            });

            // True marks the failure as handled, so Glide does not call the target's own failure
            // callback.
            return true;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                       DataSource dataSource, boolean isFirstResource) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }

            // False lets Glide deliver the drawable to MySimpleTarget as usual.
            return false;
        }
    }

    /**
     * Implemented by the host to react to taps, drag exit and the start of a drag.
     */
    interface DragViewCallBack {
        void onPhotoTapClicked();

        void onDragPhotoExit();

        void onPhotoDragDownStart();
    }
}
