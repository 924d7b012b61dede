/*
 * ListView that measures its height with an AT_MOST limit of Integer.MAX_VALUE >> 2, so it can
 * take the full height of all its rows inside a scrolling parent.
 */
package com.lornevo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class ChildLiistView extends ListView {
    public ChildLiistView(Context context) {
        super(context);
    }

    public ChildLiistView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChildLiistView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The shift keeps the size within the 30 bits that MeasureSpec reserves for size, since
        // the top two bits hold the mode.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        //解决嵌套在ScrollView里面只能显示一条的问题
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
