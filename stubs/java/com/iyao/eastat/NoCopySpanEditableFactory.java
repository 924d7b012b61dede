// Stand-in for the eastat library (com.iyao.eastat), which no registry serves:
// an Editable.Factory for an EditText whose editables carry the given watchers over the whole
// text; the watchers are NoCopySpans, so they stay with the field and are not copied out.
package com.iyao.eastat;

import android.text.Editable;
import android.text.NoCopySpan;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

public class NoCopySpanEditableFactory extends Editable.Factory {

    private final NoCopySpan[] spans;

    public NoCopySpanEditableFactory(NoCopySpan... spans) {
        this.spans = spans;
    }

    @Override
    public Editable newEditable(CharSequence source) {
        SpannableStringBuilder editable = new SpannableStringBuilder(source);
        for (NoCopySpan span : spans) {
            editable.setSpan(span, 0, source.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE | (100 << Spanned.SPAN_PRIORITY_SHIFT));
        }
        return editable;
    }
}
