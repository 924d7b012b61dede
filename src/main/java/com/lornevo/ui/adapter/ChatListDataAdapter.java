package com.lornevo.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lornevo.R;
import com.lornevo.data.DataObject;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.data.msgs.UrlEntity;
import com.lornevo.runtime.Runtime;
import com.lornevo.util.DataUtil;
import com.lornevo.util.TimeUtil;

import org.util.SortedMap;

import java.util.Locale;

/**
 * The chat list of the main screen: one row per chat (TopicEntity) or link entry (UrlEntity),
 * with icon, title, latest message, time and unread count. A tap sends 167 with the entry to the
 * handler; a long press hands the entry to the OnItemLongClickListener.
 */
public class ChatListDataAdapter extends RecyclerView.Adapter<ChatListDataAdapter.Row> {

    public static final int MSG_ITEM_CLICKED = 167;

    public interface OnItemLongClickListener {
        void onItemLongClick(DataObject object);
    }

    private final Context context;
    private final Handler handler;
    private SortedMap<String, DataObject> mixData;
    private OnItemLongClickListener onItemLongClickListener;

    public ChatListDataAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void setMixData(SortedMap<String, DataObject> mixData) {
        this.mixData = mixData;
        notifyDataSetChanged();
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return mixData == null ? 0 : mixData.size();
    }

    @NonNull
    @Override
    public Row onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Row(LayoutInflater.from(context).inflate(R.layout.session_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Row row, int position) {
        DataObject object = mixData.get(position);
        row.bind(context, object, null);
        row.itemView.setOnClickListener(v -> {
            if (handler != null) {
                handler.obtainMessage(MSG_ITEM_CLICKED, object).sendToTarget();
            }
        });
        row.itemView.setOnLongClickListener(v -> {
            if (onItemLongClickListener != null) {
                onItemLongClickListener.onItemLongClick(object);
            }
            return true;
        });
    }

    /** The views of one row of R.layout.session_item, shared with MixDataAdapter. */
    public static class Row extends RecyclerView.ViewHolder {
        final ImageView icon;
        final ImageView disturb;
        final TextView title;
        final TextView lastMsg;
        final TextView time;
        final TextView unread;

        public Row(View view) {
            super(view);
            icon = view.findViewById(R.id.session_icon_iv);
            disturb = view.findViewById(R.id.telist_disturb_iv);
            title = view.findViewById(R.id.session_title_tv);
            lastMsg = view.findViewById(R.id.session_lastmsgstr);
            time = view.findViewById(R.id.session_time);
            unread = view.findViewById(R.id.session_unread_tv);
        }

        /** Fills the row; key, when given, is marked red in the title. */
        void bind(Context context, DataObject object, String key) {
            String name = "";
            String last = "";
            long when = 0;
            int count = 0;
            boolean showUnread = true;
            disturb.setVisibility(View.GONE);
            if (object instanceof TopicEntity) {
                TopicEntity te = (TopicEntity) object;
                name = DataUtil.getTeTileLogical(te, Runtime.getInstance().getCurrentUser());
                boolean destruct = te.getPerm() != null && te.getPerm().getDestructMessage() == 1;
                last = destruct ? context.getString(R.string.destrct_te_lastword_show) : DataUtil.getLastShowWord(context, te);
                Long latest = te.getLatestMessageTime();
                when = latest == null || latest == 0 ? (te.getUpdateTime() == null ? 0 : te.getUpdateTime()) : latest;
                count = te.getUnread() + te.getTempUnread();
                showUnread = te.getType() == null || !te.getType().startsWith("robot");
                icon.setImageResource(DataUtil.getTeDefaultIcon(te));
                if (Runtime.getInstance().getDoNotDisturbSet().contains(te.getId())) {
                    disturb.setVisibility(View.VISIBLE);
                }
            } else if (object instanceof UrlEntity) {
                UrlEntity ue = (UrlEntity) object;
                name = ue.getTitle();
                when = ue.getUpdateTime();
                try {
                    count = ue.getBadge() == null ? 0 : Integer.parseInt(ue.getBadge().trim());
                } catch (NumberFormatException e) {
                    count = 0;
                }
                icon.setImageResource(R.drawable.icon_groupchat);
            }
            title.setText(highlight(name == null ? "" : name, key));
            lastMsg.setText(last == null ? "" : last);
            time.setText(when > 0 ? TimeUtil.formatTime(when) : "");
            if (showUnread && count > 0) {
                unread.setVisibility(View.VISIBLE);
                unread.setText(count > 99 ? "99+" : String.valueOf(count));
            } else {
                unread.setVisibility(View.GONE);
            }
        }

        private static CharSequence highlight(String text, String key) {
            if (TextUtils.isEmpty(key)) {
                return text;
            }
            SpannableString s = new SpannableString(text);
            String lower = text.toLowerCase(Locale.getDefault());
            String k = key.toLowerCase(Locale.getDefault());
            for (int i = lower.indexOf(k); i >= 0; i = lower.indexOf(k, i + k.length())) {
                s.setSpan(new ForegroundColorSpan(Color.RED), i, i + k.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return s;
        }
    }
}
