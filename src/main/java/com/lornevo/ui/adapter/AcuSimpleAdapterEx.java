/*
 * Shows the string values of a SortedMap as single-line titles in a list, one row per entry, and
 * reuses inflated rows through a holder kept in each row's tag. getView and getItem both read the
 * map by adapter position. A map passed to setData only appears on screen after the caller
 * notifies the adapter of the change.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.Utils;

import org.util.SortedMap;

public class AcuSimpleAdapterEx extends BaseAdapter {
    private LayoutInflater mInflater;

    private SortedMap<String, String> list;

    public AcuSimpleAdapterEx(Context context, SortedMap<String, String> list) {
        this.list = list;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Only swaps the reference, so the caller must call notifyDataSetChanged for rows to be
     * rebuilt.
     */
    public void setData(SortedMap<String, String> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null map and an empty map both give zero rows, so getView is never asked for a
        // position in either case.
        if (list != null && list.size() > 0) {
            return list.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (list != null && list.size() > 0) {
            return list.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflation, the view lookup and the length cap run once per new row; recycled rows
            // skip them and reuse the holder stored in their tag.
            convertView = mInflater.inflate(R.layout.acu_simple_item_ex, null);
            holder.titleTv = (TextView) convertView.findViewById(R.id.session_title_tv);
            Utils.setMaxTvLength(holder.titleTv, AppBuffer.MAX_ME_CHATTEXT_LENGTH);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The map value itself becomes the title text; the key plays no part in what is shown.
        String itemValue = list.get(position);
        String sessionName = itemValue;
        holder.titleTv.setText(sessionName);

        return convertView;
    }

    class ViewHolder {
        ImageView sessionIcon;
        TextView titleTv;

    }

}
