/*
 * Shows a positional map of strings as single-text rows and highlights each row whose text is a
 * key in selectedMap. getView reuses rows through a tagged ViewHolder; a null or empty map gives
 * zero rows.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lornevo.R;

import java.util.HashMap;

import org.util.SortedMap;

public class WeekAdapter extends BaseAdapter {
    private Handler handler;
    private LayoutInflater mInflater;
    private SortedMap<String, String> list;
    private HashMap<String, Integer> selectedMap;

    /**
     * selectedMap is kept by reference, so keys the caller adds or removes take effect on the next
     * redraw.
     */
    public WeekAdapter(Context context, Handler handler, SortedMap<String, String> list, HashMap<String, Integer> selectedMap) {
        this.handler = handler;
        this.list = list;
        this.selectedMap = selectedMap;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.week_item, null);
            holder.titleTv = (TextView) convertView.findViewById(R.id.week_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String value = list.get(position);
        holder.titleTv.setText(value);
        // Matching is by shown text, not position, and a null selectedMap leaves every row
        // unselected. Both branches set text color and background so a recycled row never keeps
        // the previous row's highlight.
        if (this.selectedMap != null && selectedMap.containsKey(value)) {
            holder.titleTv.setTextColor(Color.WHITE);
            holder.titleTv.setBackgroundResource(R.drawable.drawable_blue_bg);
        } else {
            holder.titleTv.setTextColor(Color.BLACK);
            holder.titleTv.setBackgroundResource(R.drawable.week_item_selector);
        }
        return convertView;
    }

    class ViewHolder {
        TextView titleTv;
    }
}
