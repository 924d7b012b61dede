/*
 * Adapts a list of ParticipantEntity to list rows, each showing five status icons and the
 * participant's name. The list is held by reference rather than copied, so Add and any outside
 * changes are seen by getCount and getView.
 */
package com.oblerex.conference7.util;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornevo.R;

import java.util.List;

public class ParticipantAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private List<ParticipantEntity> mList;
	
	public ParticipantAdapter(Context context, List<ParticipantEntity> list) {
		mList = list;
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}
	
	/**
	 * Appends to the same list the adapter reads from.
	 */
	public void Add(ParticipantEntity item) {
		mList.add(item);
	}

	@Override
	public Object getItem(int index) {
		return mList.get(index);
	}

	/**
	 * The row position doubles as the item id.
	 */
	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call; the passed convertView is not reused.
		convertView = mInflater.inflate(R.layout.main_participant_list_item0, parent, false);

		ParticipantEntity btEntity = mList.get(index);
		
		ImageView iv1 = (ImageView)convertView.findViewById(R.id.pl_iv1);
		ImageView iv2 = (ImageView)convertView.findViewById(R.id.pl_iv2);
		ImageView iv3 = (ImageView)convertView.findViewById(R.id.pl_iv3);
		ImageView iv4 = (ImageView)convertView.findViewById(R.id.pl_iv4);
		ImageView iv5 = (ImageView)convertView.findViewById(R.id.pl_iv5);
		TextView textview = (TextView)convertView.findViewById(R.id.pl_name);
		
		// Icon drawables are consecutive resource ids starting at this base id
		iv1.setImageResource(2131231335 + btEntity.image_col_1);
		iv2.setImageResource(2131231335 + btEntity.image_col_2);
		iv3.setImageResource(2131231335 + btEntity.image_col_3);
		iv4.setImageResource(2131231335 + btEntity.image_col_4);
		iv5.setImageResource(2131231335 + btEntity.image_col_5);
		
		textview.setText(btEntity.name);
		
		// Logs each row that is bound, at warning level.
		Log.w("list_view", "index = "+index+" name = "+btEntity.name);
		return convertView;
	}

}
