package com.lornevo.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lornevo.data.ChatMsgType;

import java.util.List;

/**
 * One page of the chat option panel: the column entries of the full list that fall on page
 * `page`. A tap sends MSG_OPTION_CLICKED with the entry to the handler.
 */
public class ChatOptionNewAdapter extends BaseAdapter {

    public static final int MSG_OPTION_CLICKED = 0x0C0;

    private final Context context;
    private final List<ChatMsgType> list;
    private final Handler handler;
    private final int page;
    private final int column;

    public ChatOptionNewAdapter(Context context, List<ChatMsgType> list, Handler handler, int page, int column) {
        this.context = context;
        this.list = list;
        this.handler = handler;
        this.page = page;
        this.column = column;
    }

    @Override
    public int getCount() {
        return Math.max(0, Math.min(column, list.size() - page * column));
    }

    @Override
    public ChatMsgType getItem(int position) {
        return list.get(page * column + position);
    }

    @Override
    public long getItemId(int position) {
        return page * column + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        ChatMsgType item = getItem(position);
        view.setGravity(Gravity.CENTER);
        view.setText(String.valueOf(item));
        view.setOnClickListener(v -> {
            if (handler != null) {
                handler.obtainMessage(MSG_OPTION_CLICKED, item).sendToTarget();
            }
        });
        return view;
    }
}
