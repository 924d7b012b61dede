// Stand-in for the eastat library (com.iyao.eastat), which no registry serves:
// a span that can tell when the text under it was edited, so that it is to be dropped.
package com.iyao.eastat.span;

import android.text.Spannable;

public interface DirtySpan {

    boolean isDirty(Spannable text);
}
