package com.lornevo.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lornevo.R;
import com.lornevo.data.DataObject;

import org.util.SortedMap;

/**
 * Chats and link entries in a ListView (search results and the older list screen), with the rows
 * of ChatListDataAdapter; the search key is marked in the titles. Taps are the ListView's.
 */
public class MixDataAdapter extends BaseAdapter {

    private final Context context;
    private final Handler handler;
    private SortedMap<String, DataObject> mixData;
    private String hilightKey;
    private int viewBgSelector;

    public MixDataAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void setMixData(SortedMap<String, DataObject> mixData) {
        this.mixData = mixData;
    }

    public void setHilightKey(String key) {
        this.hilightKey = key;
    }

    /** Another row background than the layout's own (0): the plain list selector, as on a page of results. */
    public void setViewBgSelector(int selector) {
        this.viewBgSelector = selector;
    }

    @Override
    public int getCount() {
        return mixData == null ? 0 : mixData.size();
    }

    @Override
    public DataObject getItem(int position) {
        return mixData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatListDataAdapter.Row row;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.session_item, parent, false);
            row = new ChatListDataAdapter.Row(convertView);
            convertView.setTag(row);
        } else {
            row = (ChatListDataAdapter.Row) convertView.getTag();
        }
        if (viewBgSelector != 0) {
            convertView.setBackgroundResource(R.drawable.list_item_selector);
        }
        row.bind(context, getItem(position), hilightKey);
        return convertView;
    }
}
