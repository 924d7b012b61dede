package com.lornevo.ui;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Clicks the link under a tap and remembers whether a link is being pressed, so that
 * MySpannableTextView can pass touches that miss every link on to its parent row.
 */
public class LinkTouchMovementMethod extends LinkMovementMethod {

    private ClickableSpan pressedSpan;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedSpan = LinkMovementClickMethod.spanAt(widget, buffer, event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedSpan != null && LinkMovementClickMethod.spanAt(widget, buffer, event) != pressedSpan) {
                    pressedSpan = null;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pressedSpan != null) {
                    pressedSpan.onClick(widget);
                    pressedSpan = null;
                    return true;
                }
                break;
            default:
                pressedSpan = null;
                break;
        }
        return pressedSpan != null;
    }

    public boolean isPressedSpan() {
        return pressedSpan != null;
    }
}
