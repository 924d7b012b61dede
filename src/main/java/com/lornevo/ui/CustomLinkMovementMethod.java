/*
 * Link movement method that, when a touch release hits no link, sends a click to the TextView's
 * parent ViewGroup, so taps on plain text still reach the enclosing row. getInstance hands out one
 * shared instance, created on first use.
 */
package com.lornevo.ui;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

/**
 * Notice :更加touch的可用性，增加textview点击事件控制
 *
 */

public class CustomLinkMovementMethod extends LinkMovementMethod {
    private static CustomLinkMovementMethod sInstance;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event)
    {
        boolean ret = super.onTouchEvent(widget, buffer, event);
        // Only ACTION_UP triggers the fallback, so one tap gives at most one parent click, and
        // only when the link handling reported the event as unhandled.
        if (!ret && event.getAction() == MotionEvent.ACTION_UP) {
            ViewParent parent = widget.getParent();
            if (parent instanceof ViewGroup) {
                ret = ((ViewGroup)parent).performClick();
            }
        }
        return ret;
    }


    public static CustomLinkMovementMethod getInstance() {
        if (null == sInstance)
            sInstance = new CustomLinkMovementMethod();
        return sInstance;
    }
}
