/*
 * Image view that shrinks while pressed: each pressed-state change sets both scale axes to
 * scaleSize on press and back to 1.0 on release, with no animation.
 */
package com.lornevo.mediascan.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Desc 按下时缩放的imageView
 */
public class PressedImageView extends AppCompatImageView {

    /**
     * Factor applied to both axes while pressed; 0.97 draws the view at 97% of its size.
     */
    private float scaleSize = 0.97f;

    public PressedImageView(Context context) {
        super(context);
    }

    public PressedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PressedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        if (isPressed()){
            setScaleX(scaleSize);
            setScaleY(scaleSize);
        } else {
            setScaleX(1.0f);
            setScaleY(1.0f);
        }
    }

    public void setScaleSize(float scaleSize) {
        this.scaleSize = scaleSize;
    }
}
