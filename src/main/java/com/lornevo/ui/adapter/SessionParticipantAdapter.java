/*
 * Binds a list of ContactUserGroup entries to participant_item rows, showing users with a phone
 * field and user groups with an image and no phone field. getView reuses rows through a ViewHolder
 * kept in the view tag and picks a rounded-corner background from the row's place in the list.
 * After setData swaps the list, the caller must call notifyDataSetChanged for rows to redraw.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.Utils;

import java.util.List;

public class SessionParticipantAdapter extends BaseAdapter {
	/**
	 * Name shown for auto-created user groups in place of their own name.
	 */
	private String teName;
	private Context context;
	private List<ContactUserGroup> list;
	private LayoutInflater mInflater;

	public SessionParticipantAdapter(Context context, List<ContactUserGroup> list, String teName) {
		this.context = context;
		this.list = list;
		this.teName = teName;
		this.mInflater = LayoutInflater.from(context);
	}

	public void setData(List<ContactUserGroup> list) {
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
		// Ids are plain positions, so an id does not stay attached to an entry when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.participant_item, null);
			holder.actorName = (TextView) convertView
					.findViewById(R.id.actor_name);
			holder.actorPhone = (TextView) convertView
					.findViewById(R.id.actor_phone);
			holder.vImage = (ImageView) convertView
					.findViewById(R.id.session_info_usergroup_img);
			Utils.setMaxTvLength(holder.actorName, AppBuffer.MAX_ME_CHATTEXT_LENGTH);
			// The layout's own gravity is saved once per inflated row so user rows can restore it
			// after the same view was used for a group row, which forces CENTER_VERTICAL.
			holder.nameGravity = holder.actorName.getGravity();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ContactUserGroup ug = list.get(position);
		// Rows whose type is neither user nor user group change none of the text or visibility
		// settings, so they keep whatever the recycled view showed last.
		if (ug.getType() == ContactUserGroup.VIEWTYPE_USER) {
			//user
			holder.actorName.setText(ug.getName());
			holder.actorPhone.setVisibility(View.VISIBLE);
			holder.actorName.setGravity(holder.nameGravity);
			holder.vImage.setVisibility(View.GONE);
		} else if (ug.getType() == ContactUserGroup.VIEWTYPE_USERGROUP) {
			//usergroup
			if (ug.getUgType() == ContactUserGroup.TYPE_USERGROUP_AUTOCREATED) {
				// The name is written into the ContactUserGroup object itself, not just into the
				// row.
				ug.setName(this.teName);
			}
			holder.actorName.setText(ug.getName());
			holder.actorPhone.setVisibility(View.GONE);
			holder.actorName.setGravity(Gravity.CENTER_VERTICAL);
			holder.vImage.setVisibility(View.VISIBLE);
		}
		
		// With three items, row 0 gets the top selector, row 1 the mid one and row 2 the bottom
		// one; a single item gets the whole selector.
		if (getCount() > 1) {
			if (position == 0) {
				convertView.setBackgroundResource(R.drawable.contact_item_top_selector);
			} else if (position == (list.size() - 1)) {
				convertView.setBackgroundResource(R.drawable.contact_item_bottom_selector);
			} else {
				convertView.setBackgroundResource(R.drawable.contact_item_mid_selector);
			}
		} else {
			convertView.setBackgroundResource(R.drawable.contact_item_whole_selector);
		}
		return convertView;
	}

	class ViewHolder {
		TextView actorName;
		TextView actorPhone;
		ImageView vImage;
		int nameGravity;
	}
}
