package com.lornevo.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The frame over a picture being cut out: the screen is dimmed except for a centred rectangle,
 * CLIP_FRACTION of the width wide and clipRatio times that high, below the custom top bar. After
 * the first draw, when the frame's place is known, the listener is told.
 */
public class ClipView extends View {

    private static final float CLIP_FRACTION = 0.9f;

    public interface OnDrawListenerComplete {
        void onDrawCompelete();
    }

    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint();
    private OnDrawListenerComplete listener;
    private double clipRatio = 1.0;
    private int customTopBarHeight;
    private int clipLeftMargin, clipTopMargin, clipWidth, clipHeight;

    public ClipView(Context context) {
        super(context);
        dimPaint.setColor(0xAA000000);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        clipWidth = (int) (width * CLIP_FRACTION);
        clipHeight = (int) (clipWidth * clipRatio);
        clipLeftMargin = (width - clipWidth) / 2;
        clipTopMargin = customTopBarHeight + (height - customTopBarHeight - clipHeight) / 2;
        int right = clipLeftMargin + clipWidth;
        int bottom = clipTopMargin + clipHeight;
        canvas.drawRect(0, customTopBarHeight, width, clipTopMargin, dimPaint);
        canvas.drawRect(0, clipTopMargin, clipLeftMargin, bottom, dimPaint);
        canvas.drawRect(right, clipTopMargin, width, bottom, dimPaint);
        canvas.drawRect(0, bottom, width, height, dimPaint);
        canvas.drawRect(clipLeftMargin, clipTopMargin, right, bottom, borderPaint);
        if (listener != null) {
            listener.onDrawCompelete();
        }
    }

    public void addOnDrawCompleteListener(OnDrawListenerComplete listener) {
        this.listener = listener;
    }

    public void removeOnDrawCompleteListener() {
        this.listener = null;
    }

    public void setClipRatio(double clipRatio) {
        this.clipRatio = clipRatio;
    }

    public int getCustomTopBarHeight() {
        return customTopBarHeight;
    }

    public void setCustomTopBarHeight(int customTopBarHeight) {
        this.customTopBarHeight = customTopBarHeight;
    }

    public int getClipLeftMargin() {
        return clipLeftMargin;
    }

    public int getClipTopMargin() {
        return clipTopMargin;
    }

    public int getClipWidth() {
        return clipWidth;
    }

    public int getClipHeight() {
        return clipHeight;
    }
}
