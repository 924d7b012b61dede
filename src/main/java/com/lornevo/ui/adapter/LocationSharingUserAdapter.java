/*
 * Shows each user in a sorted map of marker users as a round avatar with a white border. The image
 * comes from the user's ready bitmap rather than from a download. The owner swaps the data through
 * setData, and getView reuses row views through a ViewHolder kept in the view tag.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lornevo.R;
import com.lornevo.data.MarkerUser;
import com.lornevo.util.ImageUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import org.util.SortedMap;

public class LocationSharingUserAdapter extends BaseAdapter{
	private SortedMap<String,MarkerUser> list;
	private LayoutInflater mInflater;
	private Context context;

	public LocationSharingUserAdapter(Context context, SortedMap<String,MarkerUser> list){
		this.context = context;
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Only replaces the reference; a notifyDataSetChanged call is needed before the list redraws.
	 */
	public void setData(SortedMap<String,MarkerUser> list){
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null && list.size() > 0 ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		if (list != null &&list.size() > 0){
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
		if (convertView == null){
			holder = new ViewHolder();
			// The two-pixel white border and corner rounding are set only on inflation, since
			// recycled views keep them.
			convertView = mInflater.inflate(R.layout.locationsharing_user_item, null);
			holder.userIv = (RoundedImageView)convertView.findViewById(R.id.location_shariing_user_iv);
			holder.userIv.setBorderWidth(2.0f);
			holder.userIv.setBorderColor(Color.WHITE);
			ImageUtil.initIv2RoundCorner( holder.userIv);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		MarkerUser mu = list.get(position);
		String userIcon = mu.getUserIcon();
		thePicShowLogic( userIcon, holder.userIv, mu);
		return convertView;
	}

	/**
	 * Sets the bitmap held by the MarkerUser on every bind, so a recycled view always shows the
	 * current user.
	 */
	private void thePicShowLogic(String userIcon, RoundedImageView iconIv, MarkerUser mu) {
		iconIv.setImageBitmap( mu.getBitmap());
	}

	class ViewHolder {
		RoundedImageView userIv;
	}
}
