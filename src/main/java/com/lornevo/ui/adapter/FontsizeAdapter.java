/*
 * Lists font-size labels and marks the one equal to the current selection with an image, hiding
 * the image on every other row. Rows reuse a holder kept in the view tag.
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

import java.util.List;

public class FontsizeAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<String> list;
    /**
     * The currently selected label; it must not be null because getView calls equals on it.
     */
    private String fontzise;

    public FontsizeAdapter(Context context, List<String> list, String fontzise) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
        this.fontzise = fontzise;
    }

    /**
     * Changes the mark target only; rows update once the caller calls notifyDataSetChanged.
     */
    public void setFontzize(String fontzise) {
        this.fontzise = fontzise;
    }

    @Override
    public int getCount() {
        // The list is used as given and must not be null.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view;
        if (convertView == null) {

            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.fontsize_item, null, false);
            viewHolder.textView = (TextView) view
                    .findViewById(R.id.fontsize_item_tv);
            viewHolder.imageView = (ImageView) view
                    .findViewById(R.id.fontsize_item_Iv);

            view.setTag(viewHolder);
        } else {

            view = convertView;
            viewHolder = (ViewHolder) view.getTag();

        }
        viewHolder.textView.setText(list.get(position));
        // The comparison is exact and case-sensitive, so "Large" does not match "large"; both
        // branches set visibility because rows are recycled.
        if (fontzise.equals(list.get(position))) {
            viewHolder.imageView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imageView.setVisibility(View.GONE);
        }

        return view;
    }

    class ViewHolder {
        TextView textView;
        ImageView imageView;
    }

}
