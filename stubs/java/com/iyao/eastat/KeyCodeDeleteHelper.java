// Stand-in for the eastat library (com.iyao.eastat), which no registry serves:
// on the delete key, a DataBindingSpan that ends at the cursor is selected whole (so that the
// key deletes it as one piece) and spans whose text was edited (DirtySpan) are dropped.
package com.iyao.eastat;

import android.text.Selection;
import android.text.Spannable;

import com.iyao.eastat.span.DataBindingSpan;
import com.iyao.eastat.span.DirtySpan;

public class KeyCodeDeleteHelper {

    /** True when a span was selected for deletion. */
    public static boolean onDelDown(Spannable text) {
        for (DirtySpan span : text.getSpans(0, text.length(), DirtySpan.class)) {
            if (span.isDirty(text)) {
                text.removeSpan(span);
            }
        }
        int start = Selection.getSelectionStart(text);
        int end = Selection.getSelectionEnd(text);
        if (start < 0 || start != end) {
            return false;
        }
        for (DataBindingSpan span : text.getSpans(start, end, DataBindingSpan.class)) {
            if (text.getSpanEnd(span) == start) {
                Selection.setSelection(text, text.getSpanStart(span), text.getSpanEnd(span));
                return true;
            }
        }
        return false;
    }
}
