/*
 * Text view that grows while pressed by running a short AnimatorSet on scaleX and scaleY, from 1.0
 * to pressedScale on press and back on release. Any set still running is cancelled before a new
 * one starts, so rapid changes don't overlap.
 */
package com.lornevo.mediascan.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class PressedTextView extends AppCompatTextView {
    private AnimatorSet set;
    /**
     * Scale reached while pressed; 1.1 enlarges the text by 10% on both axes.
     */
    private float pressedScale = 1.1f;

    /**
     * 1 after a press, 2 after the matching release; a release arriving while it is 2 is ignored,
     * so repeated unpressed calls don't replay the shrink animation.
     */
    private int pressedFlag = 1;

    public PressedTextView(Context context) {
        this(context, null);
    }

    public PressedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PressedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (isPressed()){
            pressedFlag = 1;

            if (set == null){
                set = new AnimatorSet();
                // A 5 ms duration makes the change nearly instant; a fresh set is built for each
                // press and release.
                set.setDuration(5);
            }

            if (set.isRunning())
                set.cancel();

            // Animating the properties by name "scaleX" and "scaleY" relies on the view's
            // setScaleX and setScaleY setters.
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(this, "scaleX", 1.0f, pressedScale);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(this, "scaleY", 1.0f, pressedScale);

            set = new AnimatorSet();
            set.setDuration(5);
            set.play(animatorX).with(animatorY);
            set.start();
        } else {
            if (pressedFlag != 1)
                return;
            pressedFlag = 2;

            if (set == null){
                set = new AnimatorSet();
                set.setDuration(5);
            }

            if (set.isRunning())
                set.cancel();

            ObjectAnimator animatorX = ObjectAnimator.ofFloat(this, "scaleX", pressedScale, 1.0f);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(this, "scaleY", pressedScale, 1.0f);

            set = new AnimatorSet();
            set.setDuration(5);
            set.play(animatorX).with(animatorY);

            set.start();
        }
    }
}
