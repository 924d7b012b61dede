// Stand-in for the eastat library (com.iyao.eastat), which no registry serves:
// marks a span that stands for a data object (an @-mention); such a span is selected, moved
// over and deleted as one piece.
package com.iyao.eastat.span;

public interface DataBindingSpan {
}
