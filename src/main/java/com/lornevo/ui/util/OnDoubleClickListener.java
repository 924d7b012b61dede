package com.lornevo.ui.util;

import android.view.MotionEvent;
import android.view.View;

/**
 * Calls back when a view is touched down twice within DOUBLE_TIME ms; single touches pass on.
 */
public class OnDoubleClickListener implements View.OnTouchListener {

    private static final long DOUBLE_TIME = 300;
    private final DoubleClickCallback callback;
    private long lastDown;

    public interface DoubleClickCallback {
        void onDoubleClick();
    }

    public OnDoubleClickListener(DoubleClickCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            long now = event.getEventTime();
            if (lastDown > 0 && now - lastDown < DOUBLE_TIME) {
                lastDown = 0;
                if (callback != null) {
                    callback.onDoubleClick();
                }
                return true;
            }
            lastDown = now;
        }
        return false;
    }
}
