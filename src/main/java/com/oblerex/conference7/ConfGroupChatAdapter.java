/*
 * Shows conference group chat messages in a RecyclerView, using one of two row layouts depending
 * on whether an entry is marked as coming from another user. Messages are prepended, so position 0
 * is the newest entry and higher positions are older. While binding, each row is compared with the
 * next older row to decide two things: whether to show a date header, and whether to hide the
 * sender name or padding for back-to-back messages from one sender.
 */
package com.oblerex.conference7;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lornevo.R;
import com.oblerex.conference7.util.ChatEntity;

import java.util.ArrayList;
import java.util.List;

public class ConfGroupChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_USER_MESSAGE_ME = 1;
    private static final int VIEW_TYPE_USER_MESSAGE_OTHER = 2;
    /**
     * Newest first: every insert goes to index 0, so LoadMessageFrom with [a, b, c] leaves [c, b,
     * a] ahead of any earlier entries.
     */
    private List<ChatEntity> mMessageList;
    private Context mContext;

    private OnItemClickListener mItemClickListener = null;
    private OnItemLongClickListener mItemLongClickListener = null;

    private Context getContext() {
        return mContext;
    }

    ConfGroupChatAdapter(Context context) {
        mContext = context;
        mMessageList = new ArrayList<>();
    }

    public void setItemLongClickListener(OnItemLongClickListener listener) {
        mItemLongClickListener = listener;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    void LoadMessageFrom(List<ChatEntity> list) {
        for (ChatEntity entity : list) {
            mMessageList.add(0, entity);
        }
        // An empty list adds nothing, so no refresh is requested.
        if (list.size() > 0) {
            notifyDataSetChanged();
        }
    }

    void AddMessage(ChatEntity msg) {
        // A single addition triggers a full redraw rather than a ranged insert notification.
        mMessageList.add(0, msg);
        notifyDataSetChanged();
    }

    void LoadFromFile() {
    }

    // Inflates the appropriate layout according to the ViewType.
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        if (viewType == VIEW_TYPE_USER_MESSAGE_ME) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_group_chat_user_me, parent, false);
            return new MyMessageHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_group_chat_user_other, parent, false);
            return new OtherUserMessageHolder(view);
        }
    }

    // Passes the message object to a ViewHolder so that the contents can be bound to UI.
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChatEntity message = mMessageList.get(position);

        // isTimeDiff shows the date header. isNicknameDiff, despite its name, is true when this
        // row and the next older row share both date and sender.
        boolean isTimeDiff = false;
        boolean isNicknameDiff = false;
        if (position < mMessageList.size() - 1) {
            ChatEntity nextMsgEntity = mMessageList.get(position + 1);
            // Example: if row 0 is from Ann on Monday and row 1 is also from Ann on Monday,
            // isTimeDiff is false and isNicknameDiff is true, so row 0 hides its date and name. If
            // row 1 were on Sunday, row 0 would show its date instead.
            if (!message.getDate().equals(nextMsgEntity.getDate())) {
                isTimeDiff = true;
            } else {
                isNicknameDiff = isContinuous(message, nextMsgEntity);
            }
        } else {
            // This branch is reached only for the last, oldest row, which always shows its date
            // because nothing older follows it.
            if (position == mMessageList.size() - 1) {
                isTimeDiff = true;
            }
        }

        switch (holder.getItemViewType()) {
            case VIEW_TYPE_USER_MESSAGE_ME:
                ((MyMessageHolder) holder).bind(mContext, message, isTimeDiff, isNicknameDiff, position);
                break;
            case VIEW_TYPE_USER_MESSAGE_OTHER:
                ((OtherUserMessageHolder) holder).bind(mContext, message, isTimeDiff, isNicknameDiff, position);
                break;
        }
    }

    private boolean isContinuous(ChatEntity first, ChatEntity second) {
        // Compares with equals, so the first entry's sender must not be null.
        if (first.getSender().equals(second.getSender())) {
            return true;
        }
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        ChatEntity message = mMessageList.get(position);
        // The type chosen here is what onCreateViewHolder and onBindViewHolder switch on, which
        // keeps their holder casts consistent.
        if (message.isLeft() == true) {
            return VIEW_TYPE_USER_MESSAGE_OTHER;
        } else {
            return VIEW_TYPE_USER_MESSAGE_ME;
        }
    }

    @Override
    public int getItemCount() {
        return mMessageList.size();
    }

    private static class MyMessageHolder extends RecyclerView.ViewHolder {
        TextView messageText;
        TextView timeText;
        TextView readReceiptText;
        TextView dateText;
        View padding;

        MyMessageHolder(View view) {
            super(view);
            messageText = (TextView) view.findViewById(R.id.text_group_chat_message);
            timeText = (TextView) view.findViewById(R.id.text_group_chat_time);
            readReceiptText = (TextView) view.findViewById(R.id.text_group_chat_read_receipt);
            dateText = (TextView) view.findViewById(R.id.text_group_chat_date);
            padding = (View) view.findViewById(R.id.view_group_chat_padding);
        }

        void bind(Context mContext, ChatEntity entity, boolean diffTime, boolean diffNickname, int position) {
            messageText.setText(entity.getMessage());

            timeText.setText(entity.getTime());

            // INVISIBLE rather than GONE keeps the receipt's space in the row.
            readReceiptText.setVisibility(View.INVISIBLE);

            // A continuation from the same sender on the same date drops the extra padding, so
            // consecutive messages sit closer together.
            if (diffNickname)
                padding.setVisibility(View.GONE);
            else
                padding.setVisibility(View.VISIBLE);

            if (diffTime) {
                dateText.setVisibility(View.VISIBLE);
                dateText.setText(entity.getDate());
            } else {
                dateText.setVisibility(View.GONE);
            }
        }
    }

    private static class OtherUserMessageHolder extends RecyclerView.ViewHolder {
        TextView messageText;
        TextView timeText;
        TextView nicknameText;
        ImageView profileImage;
        TextView readReceiptText;
        TextView dateText;
        TextView editedText;

        OtherUserMessageHolder(View view) {
            super(view);
            messageText = (TextView) view.findViewById(R.id.text_group_chat_message);
            timeText = (TextView) view.findViewById(R.id.text_group_chat_time);
            nicknameText = (TextView) view.findViewById(R.id.text_group_chat_nickname);
            profileImage = (ImageView) view.findViewById(R.id.image_group_chat_profile);
            readReceiptText = (TextView) view.findViewById(R.id.text_group_chat_read_receipt);
            dateText = (TextView) view.findViewById(R.id.text_group_chat_date);
        }

        void bind(Context mContext, ChatEntity entity, boolean diffTime, boolean diffNickname, int position) {
            readReceiptText.setVisibility(View.INVISIBLE);

            if (diffTime) {
                dateText.setVisibility(View.VISIBLE);
                dateText.setText(entity.getDate());
            } else {
                dateText.setVisibility(View.GONE);
            }

            // The profile image stays INVISIBLE in both branches, reserving its space without
            // showing a picture. Only the nickname toggles: it appears when the next older row has
            // a different sender or date.
            if (diffNickname) {
                profileImage.setVisibility(View.INVISIBLE);
                nicknameText.setVisibility(View.GONE);
            } else {
                profileImage.setVisibility(View.INVISIBLE);
                nicknameText.setVisibility(View.VISIBLE);
                nicknameText.setText(entity.getSender());
            }
            messageText.setText(entity.getMessage());

            timeText.setText(entity.getTime());
        }
    }

    interface OnItemClickListener {
        public void onUserMessageItemClick(ChatEntity entity);
    }

    interface OnItemLongClickListener {
        public void onUserMessageItemLongClick(ChatEntity entity, int position);
    }
}
