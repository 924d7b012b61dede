package com.lornevo.ui.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.lornevo.R;

/**
 * The title bar with a left button and a text right button (CustomMobileHeader shows an icon on
 * the right). The header types are CustomMobileHeader's.
 */
public class MobileHeader extends CustomMobileHeader {

    private Button btnRight;

    public MobileHeader(Context cx) {
        super(cx);
    }

    public MobileHeader(Context cx, AttributeSet attrs) {
        super(cx, attrs);
    }

    private Button right() {
        if (btnRight == null) {
            btnRight = findViewById(R.id.btn_right);
        }
        return btnRight;
    }

    /** The text button replaces the search icon wherever the type shows a right button. */
    @Override
    public void setHeaderType(int aType) {
        super.setHeaderType(aType);
        View search = findViewById(R.id.search_btn);
        if (right() != null && search != null) {
            right().setVisibility(search.getVisibility());
            search.setVisibility(View.GONE);
        }
    }

    public void setRightButtonText(CharSequence text) {
        right().setText(text);
    }

    @Override
    public void setRightButtonOnClickListener(View.OnClickListener listener) {
        right().setOnClickListener(listener);
    }
}
