// Stand-in for XRecyclerView (com.jcodecraeer.xrecyclerview), which no registry serves:
// the pull-to-refresh header: a line of text that says whether a refresh is running and, if
// asked to, when the last one ended.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.widget.TextView;

public class ArrowRefreshHeader extends TextView {

    private boolean refreshTimeVisible = true;
    private long lastRefreshTime;

    public ArrowRefreshHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void setRefreshTimeVisible(boolean show) {
        refreshTimeVisible = show;
    }

    void setRefreshing(boolean refreshing) {
        if (refreshing) {
            setText("Refreshing...");
        } else {
            lastRefreshTime = System.currentTimeMillis();
            setText(refreshTimeVisible
                    ? "Refreshed " + DateFormat.format("HH:mm", lastRefreshTime) : "Refreshed");
        }
    }
}
