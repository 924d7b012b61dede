package com.lornevo.ui.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import androidx.recyclerview.widget.RecyclerView;

import com.lornevo.R;
import com.lornevo.activities.manager.session.NewChatAdapter;
import com.lornevo.activities.view.ReplyBgContentView;
import com.lornevo.activities.view.data.ReplyShowContent;
import com.lornevo.data.RepliedMsg;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.reply.TextReplyMsg;
import com.lornevo.util.SortedTopicMap;
import com.lornevo.util.TimeUtil;

/**
 * The chat rows of NewChatAdapter in a ListView (search results, third-party sessions): each row
 * keeps its holder as the view's tag, so callers reach ChatAdapter.ViewHolder5/ViewHolder9 through
 * getTag(). The row at setSelectItem is drawn highlighted. A topic that replies to another shows
 * the replied one above its content (ReplyBgContentView): a tap on it or on its guide reaches the
 * OnClickItemListener or OnClickGoToTopListener.
 */
public class ChatAdapter extends NewChatAdapter implements ListAdapter {

    private static final int VIEW_TYPE_COUNT = 27;
    private static final int SELECTED_COLOR = 0x3326A69A;

    /** A message to scroll to: its id and sequence. */
    public static class LightTop {
        private final String msgId;
        private final long seq;

        public LightTop(String msgId, long seq) {
            this.msgId = msgId;
            this.seq = seq;
        }

        public String getMsgId() {
            return msgId;
        }

        public long getSeq() {
            return seq;
        }
    }

    public interface OnClickGoToTopListener {
        void onClickGoToTop(LightTop lightTop);
    }

    public interface OnClickItemListener {
        void onClickItem(Topic msg);
    }

    private final DataSetObservable observable = new DataSetObservable();
    private int selectItem = -1;
    private OnClickGoToTopListener onClickGoToTopListener;
    private OnClickItemListener onClickItemListener;
    private OnMessageListener onMessageListener;
    private SortedTopicMap<String, Topic> topics;

    public ChatAdapter(Context context, String teid, boolean isSingleChat, SimpleUser loginer, Long lastReadSeq, Handler handler, String teType) {
        super(context, teid, isSingleChat, loginer, lastReadSeq, handler, teType);
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                observable.notifyChanged();
            }
        });
    }

    public void setSelectItem(int position) {
        selectItem = position;
    }

    public void setOnClickGoToTopListener(OnClickGoToTopListener listener) {
        onClickGoToTopListener = listener;
    }

    public void setOnClickItemListener(OnClickItemListener listener) {
        onClickItemListener = listener;
    }

    @Override
    public void setOnMessageClickListener(OnMessageListener listener) {
        super.setOnMessageClickListener(listener);
        onMessageListener = listener;
    }

    @Override
    public void setMessageDataList(SortedTopicMap<String, Topic> list) {
        super.setMessageDataList(list);
        topics = list;
    }

    @Override
    public int getCount() {
        return getItemCount();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        RecyclerView.ViewHolder holder = convertView == null ? null : (RecyclerView.ViewHolder) convertView.getTag();
        if (holder == null || holder.getItemViewType() != type) {
            holder = createViewHolder(parent, type);
            holder.itemView.setTag(holder);
        }
        // a tap on the row reaches its topic: the row's own listener asks getAdapterPosition, which
        // knows no position outside a RecyclerView; a row whose bind sets a listener of its own keeps that
        if (onMessageListener != null) {
            int at = position;
            holder.itemView.setOnClickListener(v -> onMessageListener.onMessageClick(topics.get(at), at, null));
        }
        onBindViewHolder(holder, position);
        showReplied((ViewGroup) holder.itemView, topics.get(position));
        if (position == selectItem) {
            holder.itemView.setBackgroundColor(SELECTED_COLOR);
        } else if (selectItem >= 0) {
            holder.itemView.setBackground(null);
        }
        return holder.itemView;
    }

    /** The replied topic at the top of the row, kept as the row's first child; hidden for no reply. */
    private void showReplied(ViewGroup row, Topic topic) {
        ReplyBgContentView quote = row.getChildAt(0) instanceof ReplyBgContentView ? (ReplyBgContentView) row.getChildAt(0) : null;
        RepliedMsg replied = topic == null ? null : topic.getRepliedMsg();
        if (replied == null) {
            if (quote != null) {
                quote.setVisibility(View.GONE);
            }
            return;
        }
        if (quote == null) {
            quote = new ReplyBgContentView(row.getContext());
            row.addView(quote, 0);
        }
        quote.setVisibility(View.VISIBLE);
        quote.setOnClickGoToTopListener(content -> {
            if (onClickGoToTopListener != null) {
                onClickGoToTopListener.onClickGoToTop(new LightTop(replied.getId(), replied.getSeq() == null ? 0 : replied.getSeq()));
            }
        });
        quote.setOnClickItemListener(content -> {
            if (onClickItemListener != null) {
                onClickItemListener.onClickItem(topic);
            }
        });
        String text = replied.isRecall() ? row.getContext().getString(R.string.msg_recalled)
                : replied instanceof TextReplyMsg ? ((TextReplyMsg) replied).getContent() : null;
        quote.showContent(new ReplyShowContent(replied.getUser(), TimeUtil.formatTime(replied.getCreateTime()), replied, text, null, null));
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
