package com.lornevo.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornevo.R;

/**
 * The bar over photo and video screens: a back button on the left, a title and a gallery button
 * on the right, each of which can be hidden.
 */
public class MediaHeader extends LinearLayout {

    private final TextView left;
    private final TextView title;
    private final TextView right;

    public MediaHeader(Context context) {
        this(context, null);
    }

    public MediaHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0x99000000);
        left = button(context, R.string.media_header_back);
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.CENTER);
        title.setSingleLine(true);
        right = button(context, R.string.media_header_gallery);
        addView(left, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(right, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private static TextView button(Context context, int text) {
        TextView v = new TextView(context);
        v.setText(text);
        v.setTextColor(Color.WHITE);
        v.setPadding(24, 24, 24, 24);
        return v;
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void showLeft(boolean show) {
        left.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    public void showRight(boolean show) {
        right.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    public void showTitle(boolean show) {
        title.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    public void setLeftOnClickListener(View.OnClickListener listener) {
        left.setOnClickListener(listener);
    }

    public void setRightOnClickListener(View.OnClickListener listener) {
        right.setOnClickListener(listener);
    }
}
