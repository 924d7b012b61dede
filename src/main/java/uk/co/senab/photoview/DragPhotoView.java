package uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A zoomable photo (see PhotoViewAttacher) that, while not zoomed, can be dragged down with one
 * finger: it follows the finger and shrinks (not below the min scale). Let go far enough down and
 * the exit listener is told; otherwise it goes back into place.
 */
public class DragPhotoView extends AppCompatImageView {

    public interface OnExitListener {
        void onExit(DragPhotoView view, float x, float y, float translationX, float translationY);
    }

    public interface OnDragDownStartListener {
        void onDragDownStart();
    }

    private static final float EXIT_FRACTION = 0.2f;

    private final PhotoViewAttacher attacher;
    private final int touchSlop;
    private float minScale = 0.5f;
    private OnExitListener exitListener;
    private OnDragDownStartListener dragDownStartListener;
    private float downX, downY;
    private boolean dragging;

    public DragPhotoView(Context context) {
        this(context, null);
    }

    public DragPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attacher = new PhotoViewAttacher(this);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        attacher.setOnPhotoTapListener(listener);
    }

    public void setOnExitListener(OnExitListener listener) {
        exitListener = listener;
    }

    public void setOnDragDownStartListener(OnDragDownStartListener listener) {
        dragDownStartListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (attacher.isZoomed() || event.getPointerCount() > 1) {
            return super.dispatchTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX, dy = event.getRawY() - downY;
                if (!dragging && dy > touchSlop && dy > Math.abs(dx)) {
                    dragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    if (dragDownStartListener != null) {
                        dragDownStartListener.onDragDownStart();
                    }
                }
                if (dragging) {
                    float scale = Math.max(minScale, Math.min(1f, 1f - Math.max(0, dy) / Math.max(1, getHeight())));
                    setTranslationX(dx);
                    setTranslationY(dy);
                    setScaleX(scale);
                    setScaleY(scale);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (getTranslationY() > getHeight() * EXIT_FRACTION && exitListener != null) {
                        exitListener.onExit(this, event.getRawX(), event.getRawY(), getTranslationX(), getTranslationY());
                    } else {
                        animate().translationX(0).translationY(0).scaleX(1).scaleY(1).setDuration(200).start();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }
}
