package com.lornevo.activities.manager.widget;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Builder that puts a {@link LoadMoreAdapter} around an adapter:
 * {@code LoadMoreWrapper.with(adapter).setFooterView(layout).setListener(l).into(recyclerView)}.
 */
public class LoadMoreWrapper {

    private final LoadMoreAdapter loadMoreAdapter;

    private LoadMoreWrapper(LoadMoreAdapter loadMoreAdapter) {
        this.loadMoreAdapter = loadMoreAdapter;
    }

    @SuppressWarnings("rawtypes")
    public static LoadMoreWrapper with(RecyclerView.Adapter adapter) {
        return new LoadMoreWrapper(new LoadMoreAdapter(adapter));
    }

    public LoadMoreWrapper setFooterView(int layoutRes) {
        loadMoreAdapter.setFooterLayout(layoutRes);
        return this;
    }

    public LoadMoreWrapper setShowNoMoreEnabled(boolean enabled) {
        loadMoreAdapter.setShowNoMoreEnabled(enabled);
        return this;
    }

    public LoadMoreWrapper setListener(LoadMoreAdapter.OnLoadMoreListener listener) {
        loadMoreAdapter.setListener(listener);
        return this;
    }

    public LoadMoreAdapter into(RecyclerView recyclerView) {
        recyclerView.setAdapter(loadMoreAdapter);
        return loadMoreAdapter;
    }
}
