/*
 * Shows a sorted map of places as rows with a name, a vicinity line and a marker. The owner
 * replaces the data with setLocationData. setClickedPlaceId chooses which place shows the marker,
 * and getView compares each row's Place id against it on every bind. Neither setter refreshes the
 * list by itself.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.location.Place;

import org.util.SortedMap;

public class LocationAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Handler handler;
    private Context context;
    /**
     * Null or empty makes getCount report zero rows.
     */
    private SortedMap<String, Place> list;
    /**
     * Id of the chosen place; while null, no row shows the marker.
     */
    private String placeId;
    public LocationAdapter(Context context, Handler handler, SortedMap<String, Place> list) {
        this.context = context;
        this.handler = handler;
        this.list = list;
        mInflater = LayoutInflater.from(context);
    }

    public void setLocationData(SortedMap<String, Place> list) {
        this.list = list;
    }

    /**
     * Only stores the id; notifyDataSetChanged is needed for the marker to move to the new row.
     */
    public void setClickedPlaceId( String placeId)
    {
        this.placeId = placeId;
    }
    @Override
    public int getCount() {
        if (list != null && list.size() > 0)
            return list.size();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (list != null && list.size() > 0)
            return list.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.share_location_item, null);
            holder.marker = (ImageView) convertView.findViewById(R.id.location_marker);
            holder.titleTv = (TextView) convertView.findViewById(R.id.location_title_tv);
            holder.detailsTv = (TextView) convertView.findViewById(R.id.location_detail_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Place pl = list.get(position);
        holder.titleTv.setText(pl.getName());
        holder.detailsTv.setText(pl.getVicinity());

        // The explicit GONE branch matters because a recycled row may still have its marker
        // visible from a place it showed before. Every row whose id equals placeId gets the
        // marker.
        if( placeId != null && placeId.equals( pl.getId()))
            holder.marker.setVisibility(View.VISIBLE);
        else
            holder.marker.setVisibility(View.GONE);
        return convertView;
    }

    class ViewHolder {
        ImageView marker;
        TextView titleTv;
        TextView detailsTv;
    }
}
