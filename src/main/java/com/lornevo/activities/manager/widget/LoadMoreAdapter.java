package com.lornevo.activities.manager.widget;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lornevo.R;

/**
 * Wraps a RecyclerView adapter and adds a footer row after its items. When the footer comes into
 * view and loading more is enabled, the listener is asked for the next page; the listener's
 * {@link Enabled} handle switches loading off (last page) or marks the page as failed, in which
 * case the footer offers a retry on tap.
 */
public class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_FOOTER = Integer.MAX_VALUE - 7;

    public interface OnLoadMoreListener {
        void onLoadMore(Enabled enabled);
    }

    /** The listener's handle on the footer. */
    public class Enabled {
        public void setLoadMoreEnabled(boolean enabled) {
            loadMoreEnabled = enabled;
            loading = false;
            notifyFooterChanged();
        }

        public void setLoadFailed(boolean failed) {
            loadFailed = failed;
            loading = false;
            notifyFooterChanged();
        }
    }

    @SuppressWarnings("rawtypes")
    private final RecyclerView.Adapter inner;
    private final Enabled enabled = new Enabled();
    private int footerLayout = R.layout.loading_footer;
    private boolean showNoMoreEnabled;
    private OnLoadMoreListener listener;
    private boolean loadMoreEnabled = true;
    private boolean loadFailed;
    private boolean loading;

    @SuppressWarnings("rawtypes")
    public LoadMoreAdapter(RecyclerView.Adapter inner) {
        this.inner = inner;
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                loading = false;
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                loading = false;
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyItemMoved(fromPosition, toPosition);
            }
        });
    }

    void setFooterLayout(int footerLayout) {
        this.footerLayout = footerLayout;
    }

    void setShowNoMoreEnabled(boolean showNoMoreEnabled) {
        this.showNoMoreEnabled = showNoMoreEnabled;
    }

    void setListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    private boolean hasFooter() {
        return loadMoreEnabled || showNoMoreEnabled;
    }

    private void notifyFooterChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return inner.getItemCount() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= inner.getItemCount()) {
            return TYPE_FOOTER;
        }
        return inner.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return position >= inner.getItemCount() ? RecyclerView.NO_ID : inner.getItemId(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType != TYPE_FOOTER) {
            return inner.onCreateViewHolder(parent, viewType);
        }
        FrameLayout frame = new FrameLayout(parent.getContext());
        frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        View loadingView = LayoutInflater.from(parent.getContext()).inflate(footerLayout, frame, false);
        frame.addView(loadingView);
        TextView stateView = new TextView(parent.getContext());
        stateView.setGravity(Gravity.CENTER);
        int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
        stateView.setPadding(pad, pad, pad, pad);
        frame.addView(stateView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new FooterHolder(frame, loadingView, stateView);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterHolder) {
            bindFooter((FooterHolder) holder);
        } else {
            inner.onBindViewHolder(holder, position);
        }
    }

    private void bindFooter(FooterHolder holder) {
        if (loadFailed) {
            holder.loadingView.setVisibility(View.GONE);
            holder.stateView.setVisibility(View.VISIBLE);
            holder.stateView.setText(R.string.load_more_failed);
            holder.itemView.setOnClickListener(v -> {
                loadFailed = false;
                notifyFooterChanged();
            });
        } else if (loadMoreEnabled) {
            holder.loadingView.setVisibility(View.VISIBLE);
            holder.stateView.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(null);
            if (!loading && listener != null) {
                loading = true;
                holder.itemView.post(() -> listener.onLoadMore(enabled));
            }
        } else {
            holder.loadingView.setVisibility(View.GONE);
            holder.stateView.setVisibility(View.VISIBLE);
            holder.stateView.setText(R.string.load_more_no_more);
            holder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) lm;
            GridLayoutManager.SpanSizeLookup old = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (getItemViewType(position) == TYPE_FOOTER) {
                        return grid.getSpanCount();
                    }
                    return old.getSpanSize(position);
                }
            });
        }
        inner.onAttachedToRecyclerView(recyclerView);
    }

    static class FooterHolder extends RecyclerView.ViewHolder {
        final View loadingView;
        final TextView stateView;

        FooterHolder(View itemView, View loadingView, TextView stateView) {
            super(itemView);
            this.loadingView = loadingView;
            this.stateView = stateView;
        }
    }
}
