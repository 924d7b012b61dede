/*
 * Feeds a list of ChatEntity objects into a list view. Left-side entries show the sender, time and
 * message, while right-side entries show only time and message. The list is kept by reference, not
 * copied, so getCount and getView always read its current contents.
 */
package com.oblerex.conference7.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lornevo.R;

import java.util.List;

public class ChatAdapter extends BaseAdapter {

	private List<ChatEntity> mEntityList;
	LayoutInflater mInflater;

	public ChatAdapter(Context context, List<ChatEntity> list) {

		this.mEntityList = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mEntityList.size();
	}

	@Override
	public Object getItem(int position) {
		return mEntityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a new row is inflated on every call, because left and right
		// entries use different layouts. The four spaces appended to the sender separate it from
		// the time.
		ChatEntity entity = mEntityList.get(position);
		
		if (entity.isLeft()) {
			convertView = mInflater.inflate(R.layout.chat_item_left, null);
			TextView tvSender = (TextView) convertView.findViewById(R.id.msg_sender);
			TextView tvTime = (TextView) convertView.findViewById(R.id.msg_time);
			TextView tvMsg = (TextView) convertView.findViewById(acu.base.R.id.message);
			tvSender.setText(entity.getSender() + "    ");
			tvTime.setText(entity.getTime());
			tvMsg.setText(entity.getMessage());
		} else {
			convertView = mInflater.inflate(R.layout.chat_item_right, null);
			TextView tvTime = (TextView) convertView.findViewById(R.id.msg_time);
			TextView tvMsg = (TextView) convertView.findViewById(acu.base.R.id.message);
			tvTime.setText(entity.getTime());
			tvMsg.setText(entity.getMessage());
		}
		return convertView;
	}

}
