package me.alnerix.imaging.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import me.alnerix.imaging.core.IMGImage;
import me.alnerix.imaging.core.IMGMode;
import me.alnerix.imaging.core.IMGText;

/**
 * The editor canvas: shows the edited picture fitted into the view, draws doodle or mosaic
 * strokes with one finger in those modes, and shows a clip frame with draggable corners in CLIP
 * mode. A tap in NONE mode is a click.
 */
public class IMGView extends View {

    public interface ShowEditView {
        /** false while a stroke is being drawn, so the host can hide its bars. */
        void onShowEditView(boolean show);
    }

    private static final float DOODLE_WIDTH = 8f;
    private static final float MOSAIC_WIDTH = 40f;
    private static final float MIN_CLIP = 32f;

    private final IMGImage image = new IMGImage();
    private IMGMode mode = IMGMode.NONE;
    private int penColor = Color.RED;
    private IMGImage.OnEditListner onEditListner;
    private ShowEditView showEditView;

    private Path path;
    private float downX, downY, lastX, lastY;
    private boolean moved;
    private final Matrix viewMatrix = new Matrix();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean clipping;
    private int savedRotation;
    private RectF savedClip;
    private RectF frame;
    private int corner = -1;

    public IMGView(Context context) {
        this(context, null);
    }

    public IMGView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(3);
    }

    public void setImageBitmap(Bitmap bitmap) {
        image.setBitmap(bitmap);
        clipping = false;
        mode = IMGMode.NONE;
        invalidate();
    }

    public IMGMode getMode() {
        return mode;
    }

    /** Entering CLIP shows the whole picture with the current clip as a frame; leaving it
     * without doClip keeps the clip that was there before. */
    public void setMode(IMGMode mode) {
        if (this.mode == IMGMode.CLIP && mode != IMGMode.CLIP && clipping) {
            cancelClip();
        }
        if (mode == IMGMode.CLIP && !clipping && image.getBitmap() != null) {
            clipping = true;
            savedRotation = image.getRotation();
            savedClip = image.getClip();
            frame = new RectF(savedClip);
            image.setClip(null);
        }
        this.mode = mode;
        invalidate();
    }

    public void setPenColor(int color) {
        penColor = color;
    }

    public void setOnEditListner(IMGImage.OnEditListner listener) {
        onEditListner = listener;
    }

    public void setShowEditView(ShowEditView showEditView) {
        this.showEditView = showEditView;
    }

    public void addStickerText(IMGText text) {
        image.addText(text);
        invalidate();
    }

    public void undo() {
        image.undo();
        edited();
    }

    public void unDoAll() {
        image.undoAll();
        edited();
    }

    public boolean isEdit() {
        return image.isEdited();
    }

    public boolean isShowUndo() {
        return image.canUndo();
    }

    public void doClip() {
        if (clipping) {
            image.setClip(frame);
            clipping = false;
        }
        mode = IMGMode.NONE;
        invalidate();
    }

    public void cancelClip() {
        if (clipping) {
            image.setRotation(savedRotation);
            image.setClip(null);
            image.setClip(savedClip);
            clipping = false;
        }
        mode = IMGMode.NONE;
        invalidate();
    }

    /** Back to the unrotated whole picture as the frame. */
    public void resetClip() {
        if (clipping) {
            image.setRotation(0);
            frame = image.getRotatedBounds();
            invalidate();
        }
    }

    /** A quarter turn clockwise; the frame becomes the whole turned picture. */
    public void doRotate() {
        if (clipping) {
            image.setRotation(image.getRotation() + 90);
            frame = image.getRotatedBounds();
            invalidate();
        }
    }

    /** The edited picture at full resolution, or null without a picture. */
    public Bitmap saveBitmap() {
        if (clipping) {
            doClip();
        }
        return image.render();
    }

    private void edited() {
        invalidate();
        if (onEditListner != null) {
            onEditListner.onEdit(image.canUndo());
        }
    }

    private void updateViewMatrix() {
        viewMatrix.reset();
        RectF c = image.getClip();
        if (c.isEmpty() || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = Math.min(getWidth() / c.width(), getHeight() / c.height());
        viewMatrix.postScale(scale, scale);
        viewMatrix.postTranslate((getWidth() - c.width() * scale) / 2, (getHeight() - c.height() * scale) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (image.getBitmap() == null) {
            return;
        }
        updateViewMatrix();
        canvas.save();
        canvas.concat(viewMatrix);
        image.draw(canvas);
        if (path != null) {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setStyle(Paint.Style.STROKE);
            p.setColor(mode == IMGMode.MOSAIC ? Color.GRAY : penColor);
            p.setStrokeWidth(strokeWidth());
            canvas.concat(image.getImageMatrix());
            canvas.drawPath(path, p);
        }
        canvas.restore();
        if (clipping && frame != null) {
            RectF f = new RectF(frame);
            viewMatrix.mapRect(f);
            canvas.drawRect(f, framePaint);
        }
    }

    private float scale() {
        float[] v = new float[9];
        viewMatrix.getValues(v);
        return v[Matrix.MSCALE_X] == 0 ? 1 : Math.abs(v[Matrix.MSCALE_X]);
    }

    /** Stroke width in picture pixels for the current mode. */
    private float strokeWidth() {
        return (mode == IMGMode.MOSAIC ? MOSAIC_WIDTH : DOODLE_WIDTH) / scale();
    }

    /** View point to picture pixels (doodle) or to output pixels (clip frame). */
    private float[] toImage(float x, float y, boolean throughRotation) {
        Matrix m = new Matrix();
        if (throughRotation) {
            m.set(image.getImageMatrix());
        }
        m.postConcat(viewMatrix);
        Matrix inv = new Matrix();
        m.invert(inv);
        float[] pt = {x, y};
        inv.mapPoints(pt);
        return pt;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (image.getBitmap() == null) {
            return super.onTouchEvent(event);
        }
        updateViewMatrix();
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                if (mode == IMGMode.DOODLE || mode == IMGMode.MOSAIC) {
                    float[] p = toImage(x, y, true);
                    path = new Path();
                    path.moveTo(p[0], p[1]);
                    if (showEditView != null) {
                        showEditView.onShowEditView(false);
                    }
                } else if (mode == IMGMode.CLIP && clipping) {
                    corner = nearestCorner(toImage(x, y, false));
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(x - downX) > 8 || Math.abs(y - downY) > 8) {
                    moved = true;
                }
                if (path != null) {
                    float[] p = toImage(x, y, true);
                    path.lineTo(p[0], p[1]);
                    invalidate();
                } else if (mode == IMGMode.CLIP && clipping) {
                    moveFrame(x - lastX, y - lastY);
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (path != null) {
                    float[] p = toImage(x, y, true);
                    path.lineTo(p[0], p[1]);
                    image.addStroke(path, penColor, strokeWidth(), mode == IMGMode.MOSAIC);
                    path = null;
                    edited();
                    if (showEditView != null) {
                        showEditView.onShowEditView(true);
                    }
                } else if (mode == IMGMode.NONE && !moved && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                corner = -1;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** 0..3 for the corner within reach (left-top, right-top, right-bottom, left-bottom), 4 to move the frame. */
    private int nearestCorner(float[] p) {
        float reach = 48 / scale();
        float[][] corners = {{frame.left, frame.top}, {frame.right, frame.top}, {frame.right, frame.bottom}, {frame.left, frame.bottom}};
        for (int i = 0; i < 4; i++) {
            if (Math.abs(p[0] - corners[i][0]) < reach && Math.abs(p[1] - corners[i][1]) < reach) {
                return i;
            }
        }
        return frame.contains(p[0], p[1]) ? 4 : -1;
    }

    private void moveFrame(float dxView, float dyView) {
        if (corner < 0 || frame == null) {
            return;
        }
        float dx = dxView / scale(), dy = dyView / scale();
        RectF b = image.getRotatedBounds();
        RectF f = new RectF(frame);
        if (corner == 4) {
            f.offset(Math.max(b.left - f.left, Math.min(dx, b.right - f.right)), Math.max(b.top - f.top, Math.min(dy, b.bottom - f.bottom)));
        } else {
            if (corner == 0 || corner == 3) f.left = Math.max(b.left, Math.min(f.left + dx, f.right - MIN_CLIP));
            if (corner == 1 || corner == 2) f.right = Math.min(b.right, Math.max(f.right + dx, f.left + MIN_CLIP));
            if (corner == 0 || corner == 1) f.top = Math.max(b.top, Math.min(f.top + dy, f.bottom - MIN_CLIP));
            if (corner == 2 || corner == 3) f.bottom = Math.min(b.bottom, Math.max(f.bottom + dy, f.top + MIN_CLIP));
        }
        frame = f;
        invalidate();
    }
}
