package com.lornevo.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of page dots under the emoji pager; the dot of the current page is dark.
 */
public class EmojiIndicatorView extends LinearLayout {

    private static final int SELECTED = 0xFF666666;
    private static final int NORMAL = 0xFFCCCCCC;

    public EmojiIndicatorView(Context context) {
        this(context, null);
    }

    public EmojiIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /** count dots, the first one selected. */
    public void initIndicator(int count) {
        removeAllViews();
        int size = Math.round(6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i == 0 ? SELECTED : NORMAL);
            dot.setBackground(shape);
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(size / 2, 0, size / 2, 0);
            addView(dot, lp);
        }
    }

    /** Moves the selection from the dot of startPosition to the dot of nextPosition. */
    public void playByStartPointToNext(int startPosition, int nextPosition) {
        setDot(startPosition, NORMAL);
        setDot(nextPosition, SELECTED);
    }

    private void setDot(int index, int color) {
        if (index >= 0 && index < getChildCount() && getChildAt(index).getBackground() instanceof GradientDrawable) {
            ((GradientDrawable) getChildAt(index).getBackground()).setColor(color);
        }
    }
}
