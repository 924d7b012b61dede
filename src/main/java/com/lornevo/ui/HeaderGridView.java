package com.lornevo.ui;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

/**
 * A grid with header views above its cells (the served grid-view-with-header-footer library). Its
 * item clicks carry the grid's own positions, the cells of the header rows included, which its
 * callers skip (the library hands on positions below the headers).
 */
public class HeaderGridView extends GridViewWithHeaderAndFooter {

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        super.setOnItemClickListener(listener == null ? null : (parent, view, position, id) ->
                listener.onItemClick(parent, view, position + getHeaderViewCount() * getNumColumns(), id));
    }
}
