/*
 * Text view whose touch result can be replaced by an attached LinkTouchMovementMethod. Once one is
 * set through setLinkTouchMovementMethod, onTouchEvent still runs the default handling but returns
 * that method's isPressedSpan() instead.
 */
package com.lornevo.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatTextView

class MySpannableTextView : AppCompatTextView {

    private var mLinkTouchMovementMethod: LinkTouchMovementMethod? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {

    }


    override fun onTouchEvent(event: MotionEvent): Boolean {
        // super is always called first, so the default touch handling still runs even when its
        // return value is then replaced.
        var result = super.onTouchEvent(event)

        // While a link movement method is attached, report whether a span is pressed instead
        mLinkTouchMovementMethod?.apply {
            result = isPressedSpan()
        }
        return result
    }


    fun setLinkTouchMovementMethod(x: LinkTouchMovementMethod) {
        mLinkTouchMovementMethod = x
    }
}
