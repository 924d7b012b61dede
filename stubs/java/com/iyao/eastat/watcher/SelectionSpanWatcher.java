// Stand-in for the eastat library (com.iyao.eastat), which no registry serves:
// keeps the cursor and the selection out of the inside of spans of one kind: an end of the
// selection that moves into such a span is put on that span's nearer edge.
package com.iyao.eastat.watcher;

import android.text.NoCopySpan;
import android.text.Selection;
import android.text.SpanWatcher;
import android.text.Spannable;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

public class SelectionSpanWatcher implements SpanWatcher, NoCopySpan {

    private final Class<?> kind;
    private int selStart = -1;
    private int selEnd = -1;

    public SelectionSpanWatcher(KClass<?> kind) {
        this.kind = JvmClassMappingKt.getJavaClass(kind);
    }

    @Override
    public void onSpanAdded(Spannable text, Object what, int start, int end) {
    }

    @Override
    public void onSpanRemoved(Spannable text, Object what, int start, int end) {
    }

    @Override
    public void onSpanChanged(Spannable text, Object what, int ostart, int oend, int nstart, int nend) {
        if (what == Selection.SELECTION_END && selEnd != nstart) {
            selEnd = nstart;
            int edge = edgeOutside(text, nstart);
            if (edge != nstart) {
                Selection.setSelection(text, Selection.getSelectionStart(text), edge);
            }
        }
        if (what == Selection.SELECTION_START && selStart != nstart) {
            selStart = nstart;
            int edge = edgeOutside(text, nstart);
            if (edge != nstart) {
                Selection.setSelection(text, edge, Selection.getSelectionEnd(text));
            }
        }
    }

    /** position itself when it is in no span of the kind, else the nearer edge of that span. */
    private int edgeOutside(Spannable text, int position) {
        for (Object span : text.getSpans(position, position, kind)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            if (position > start && position < end) {
                return position - start < end - position ? start : end;
            }
        }
        return position;
    }
}
