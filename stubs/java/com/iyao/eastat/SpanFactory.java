// Stand-in for the eastat library (com.iyao.eastat), which no registry serves:
// makes a piece of text covered by the given spans, ready to be inserted into an editable.
package com.iyao.eastat;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;

public class SpanFactory {

    public static Spannable newSpannable(CharSequence source, Object... spans) {
        SpannableString spannable = new SpannableString(source);
        for (Object span : spans) {
            spannable.setSpan(span, 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
