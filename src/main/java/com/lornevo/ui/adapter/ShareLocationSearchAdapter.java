/*
 * Shows the names of Place entries from a SortedMap as text rows in acu_simple_item_ex layouts,
 * reusing rows through a ViewHolder stored in the view tag.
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
import com.lornevo.location.Place;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.Utils;

import org.util.SortedMap;

public class ShareLocationSearchAdapter extends BaseAdapter {

	private Context context;
	private SortedMap<String, Place> list;
	private LayoutInflater mInflater;

	public ShareLocationSearchAdapter(Context context,
			SortedMap<String, Place> list) {
		this.context = context;
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
	}

	/**
	 * Only the reference is replaced; call notifyDataSetChanged afterwards so the rows redraw.
	 */
	public void setData(SortedMap<String, Place> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null or an empty map both give zero rows, so the list widget never asks getView for a
		// row when there is no data.
		return list != null && list.size() > 0 ? list.size() : 0;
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
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.acu_simple_item_ex, null);
			holder.titleTv = (TextView) convertView
					.findViewById(R.id.session_title_tv);
			// The length limit is set once when the row is inflated and carries over to every
			// place later bound to it.
			Utils.setMaxTvLength(holder.titleTv, AppBuffer.MAX_ME_CHATTEXT_LENGTH);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Place place = list.get(position);

		holder.titleTv.setText(place.getName());

		return convertView;
	}

	class ViewHolder {
		ImageView sessionIcon;
		TextView titleTv;
	}
}
