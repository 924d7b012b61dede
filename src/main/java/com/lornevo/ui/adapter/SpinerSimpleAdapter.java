/*
 * Supplies Category rows to an adapter view, inflating category_spiner for new rows and reusing
 * recycled ones through a ViewHolder kept in the view's tag, then showing each category's name.
 * setData swaps the backing list without notifying observers, so the view changes only after
 * notifyDataSetChanged is called.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.data.msgs.Category;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.Utils;

import java.util.List;

public class SpinerSimpleAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    private List<Category> list;

    public SpinerSimpleAdapter(Context cx, List<Category> list) {
        this.list = list;
        mInflater = LayoutInflater.from(cx);
    }

    public void setData(List<Category> list) {
        this.list = list;
    }


    @Override
    public int getCount() {
        // A null list and an empty list both report zero rows.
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
        View view = null;
        ViewHolder holder = null;
        // Only a newly inflated row gets its holder and its length cap; a recycled convertView
        // already carries both through its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.category_spiner, null);
            holder.titleTv = (TextView) view.findViewById(R.id.category_name);
            Utils.setMaxTvLength(holder.titleTv, AppBuffer.MAX_ME_CHATTEXT_LENGTH);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // Reads the list with no null check, relying on getCount having reported at least position
        // + 1 rows.
        Category data = list.get(position);
        holder.titleTv.setText(data.getName());

        return view;
    }

    class ViewHolder {

        TextView titleTv;

    }

}
