// Stand-in for XRecyclerView (com.jcodecraeer.xrecyclerview), which no registry serves:
// the load-more footer: a line of text shown while the next page loads or when there is no more.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class LoadingMoreFooter extends TextView {

    private String loadingHint = "Loading...";
    private String noMoreHint = "No more";

    public LoadingMoreFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void setLoadingHint(String hint) {
        loadingHint = hint;
    }

    void setLoading(boolean loading, boolean noMore) {
        setText(noMore ? noMoreHint : loading ? loadingHint : "");
    }
}
