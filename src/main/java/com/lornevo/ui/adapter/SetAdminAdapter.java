/*
 * Binds a SortedMap of ContactUserGroup entries to chatgroup_create_item rows, each showing a
 * name, a rounded icon and optionally a selection mark. Selection state is read from selecedMap by
 * entry id, so the screen that owns that map decides what is checked and must call
 * notifyDataSetChanged to refresh the marks. Icons start from a local drawable chosen by company
 * relation and are replaced by a remote image through AcuImageLoader when the entry has an icon
 * string.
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
import com.lornevo.data.ContactUserGroup;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.ImageUtil;
import com.lornevo.util.Utils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;

import org.util.SortedMap;

public class SetAdminAdapter extends BaseAdapter {

	Context context;
	SortedMap<String, ContactUserGroup> list;
	LayoutInflater mInflater;
	/**
	 * Keyed by entry id; it must be non-null whenever isShowChexBox is true, since getView reads
	 * it for each row with no null check.
	 */
	HashMap<String, ContactUserGroup> selecedMap = null;
	Handler handler;
	/**
	 * When false, every row hides its selection mark with GONE.
	 */
	boolean isShowChexBox;

	public SetAdminAdapter(Context context,
			SortedMap<String, ContactUserGroup> list,
			HashMap<String, ContactUserGroup> selecedMap, Handler handler,
			boolean isShowChexBox) {
		this.context = context;
		this.list = list;
		this.selecedMap = selecedMap;
		mInflater = LayoutInflater.from(context);
		this.handler = handler;
		this.isShowChexBox = isShowChexBox;
	}

	public void setDataList(SortedMap<String, ContactUserGroup> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size(): 0;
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
	public View getView(final int position,
			View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.chatgroup_create_item,
					null);
			holder.icon = (RoundedImageView) convertView
					.findViewById(R.id.icon_iv);
			// Rounded-corner setup runs once per inflated view, not on every bind.
			ImageUtil.initIv2RoundCorner(holder.icon);
			holder.shockIv = (ImageView) convertView
					.findViewById(R.id.shock_iv);
			holder.nameTv = (TextView) convertView.findViewById(R.id.name);
			holder.checkBox = (ImageView) convertView.findViewById(R.id.cb);
			Utils.setMaxTvLength(holder.nameTv, AppBuffer.MAX_ME_CHATTEXT_LENGTH);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ContactUserGroup ug = list.get(position);
		final String id = ug.getId();
		final String name = ug.getName();
		final String icon = ug.getIcon();
		final String comRelation = ug.getCompanyRelation();
		// Entries with any company relation get the company icon as default, all others the
		// single-chat icon.
		int iconRes = comRelation != null ? R.drawable.company_relaton_icon
				: R.drawable.icon_singlechat;

		holder.shockIv.setVisibility(View.GONE);
		holder.nameTv.setText(name);
		holder.nameTv.getPaint().setFakeBoldText(true);
		if (isShowChexBox) {
			holder.checkBox.setVisibility(View.VISIBLE);
			// Company-related entries get an INVISIBLE mark, so they take the same space as
			// selectable rows but never show a check; GONE is used only when marks are off for the
			// whole list.
			if (comRelation != null) {
				holder.checkBox.setVisibility(View.INVISIBLE);
			} else {
				if (selecedMap.containsKey(id)) {
					holder.checkBox
							.setBackgroundResource(R.drawable.checked_mark);
				} else {
					holder.checkBox
							.setBackgroundResource(R.drawable.unchecked_mark);
				}
			}
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}
		holder.shockIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handler.obtainMessage();
			}
		});
		holder.icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		thePicShowLogic(holder.icon, iconRes, icon);
		return convertView;
	}

	class ViewHolder {
		RoundedImageView icon;
		ImageView shockIv;
		TextView nameTv;
		ImageView checkBox;
	}

	private void thePicShowLogic(ImageView holderIv, int defaultIcId, String iconRes) {
		// Setting the default first clears any image left from the row this recycled view showed
		// before, and it stays as the result when the icon string is null or empty.
		holderIv.setImageResource(defaultIcId);
		if (iconRes == null || "".equals(iconRes)) {

		} else {
			// Non-empty icon strings pass through formatImageUrl and load with the default
			// drawable as placeholder.
			String iconUrl = DataUtil.formatImageUrl(iconRes);
			ImageOptions option = new ImageOptions.Builder().targetView(holderIv).placeHodler(defaultIcId)
					.url(iconUrl).withCustomHeader(true).build();
			AcuImageLoader.getInstance().loadImage(context, option);
		}
	}
}
