package com.lornevo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomeViewPager extends ViewPager {

    private boolean isSlide = true;

    public CustomeViewPager(Context context) {
        // Passes null attributes so both constructors share one setup path.
        this(context, null);
    }
    private int mTouchSlop;

    public CustomeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 更改手势滑动状态
     * @param slide 是否可以滑动
     */
    public void setSlide(boolean slide) {
        isSlide = slide;
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isSlide) {
            return false;
        }
        // performClick runs once per gesture, on the up event, so click listeners and
        // accessibility see it.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return super.onTouchEvent(ev);

    }

    //表示是否拦截当前事件，如果拦截则会交给当前view的 onTouchEvent处理，否则交给子view处理
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isSlide && super.onInterceptTouchEvent(ev);
    }




}
