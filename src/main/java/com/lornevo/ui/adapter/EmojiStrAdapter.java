/*
 * Lists strings as tappable text rows and reports each tap to a Handler as message code 145 with
 * the tapped string as its object. Rows are recycled through a ViewHolder kept in the view tag,
 * and both the list and the handler can be swapped after construction.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lornevo.R;

import java.util.ArrayList;

public class EmojiStrAdapter extends BaseAdapter {

    Context cx;
    ArrayList<String> sList;
    Handler handler;

    LayoutInflater mInflater;

    public EmojiStrAdapter(Context cx, ArrayList<String> sList, Handler mHandler) {
        this.cx = cx;
        this.sList = sList;
        this.handler = mHandler;
        mInflater = LayoutInflater.from(cx);
    }

    public void setDataList(ArrayList<String> list) {
        this.sList = list;
    }

    public ArrayList<String> getDataList() {
        return sList;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public int getCount() {
        // A null or empty list both give 0, so getView is not asked for any row.
        if (sList != null && sList.size() > 0) {
            return sList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (sList != null && sList.size() > 0) {
            return sList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View mView;
        if (convertView == null) {
            holder = new ViewHolder();
            mView = mInflater.inflate(R.layout.emojistr_item, null);
            holder.emojiStrBtn = (TextView) mView.findViewById(R.id.emojistr);
            mView.setTag(holder);
        } else {
            mView = convertView;
            holder = (ViewHolder) mView.getTag();
        }
        final String text = sList.get(position);
        holder.emojiStrBtn.setText(text);
        // A new listener is attached on every bind because a recycled row now shows a different
        // string; the final text captured here is what the message carries.
        holder.emojiStrBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The handler field is read at tap time, so a handler supplied later through
                // setHandler is used by rows already on screen, and taps are dropped while it is
                // null.
                if (handler != null) {
                    Message msg = handler.obtainMessage();
                    msg.obj = text;
                    msg.what = 145;
                    handler.sendMessage(msg);
                }
            }
        });
        return mView;
    }

    class ViewHolder {
        TextView emojiStrBtn;
    }

}
