/*
 * Binds a chat's member list to adapter views. Each entry is read by position from a string-keyed
 * sorted map and is either an "add" entry or a normal member entry. getItemViewType picks the
 * layout from the entry's type. getView then inflates or reuses the matching holder and fills in
 * the name, admin styling and avatar. setData replaces both the member map and the admin map.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.data.msgs.UrlEntity;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.Utils;

import org.util.SortedMap;

/**
 * 单聊 或 群聊 的成员列表
 */
public class GroupMembersAdapter extends BaseAdapter {
	
	private static final String TAG = GroupMembersAdapter.class.getName();
	
	private Context cx;
	private SortedMap<String, ContactUserGroup> list;
	/**
	 * Stays null until setData runs, so no member is highlighted as admin before then.
	 */
	private SortedMap<String, SimpleUser> admins;
	
	private LayoutInflater mInflater;
	
	private final int TYPE_ADD = 0;// 添加按钮项
	private final int TYPE_NORMAL = 1;// 正常成员项
	
	/**
	 * Only a TopicEntity.Permission or a UrlEntity.Permission changes the add entry's label; any
	 * other value leaves the text as the layout supplies it.
	 */
	private Object per;
	private String teName;

	public GroupMembersAdapter(Context cx, SortedMap<String, ContactUserGroup> list, String te, Object per) {
		this.cx = cx;
		this.list = list;
		this.teName = te;
		this.per = per;
		mInflater = LayoutInflater.from(cx);
	}
	
	public void setData(SortedMap<String, ContactUserGroup> datas, SortedMap<String, SimpleUser> admins){
		this.list = datas;
		this.admins = admins;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the positional lookups below are never reached.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null && list.size() > 0 ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    @Override
	public int getViewTypeCount() {
		// Must match the two view types, whose values 0 and 1 stay below this count as the adapter
		// contract requires.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		if(list.get(position).getType() == ContactUserGroup.VIEWTYPE_LOCAL_ADD){
			return TYPE_ADD;
		}else{
			return TYPE_NORMAL;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ContactUserGroup mcu = list.get(position);
		ViewHolder hold = null;
		ViewHolder1 hold1 = null;
		// A recycled convertView arrives only for a row of the same view type, so casting its tag
		// to that type's holder is consistent.
		if (convertView == null) {
			if(type == TYPE_ADD){
					hold1 = new ViewHolder1();
					convertView = mInflater.inflate(R.layout.group_member_add, null);
					hold1.memberAdd = (TextView) convertView.findViewById(R.id.member_add);
					convertView.setTag(hold1);
			}else if(type == TYPE_NORMAL){
					hold = new ViewHolder();
					convertView = mInflater.inflate(R.layout.group_member_item, null);
					hold.memberIcon = (ImageView) convertView.findViewById(R.id.member_icon);
					hold.memberName = (TextView) convertView.findViewById(R.id.member_name);
					Utils.setMaxTvLength(hold.memberName, AppBuffer.MAX_ME_CHATTEXT_LENGTH);
					convertView.setTag(hold);
			}
		}else{
			if(type == TYPE_ADD){
				hold1 = (ViewHolder1)convertView.getTag();
			}else if(type == TYPE_NORMAL){
				hold = (ViewHolder) convertView.getTag();
			}
		}
		
		switch (type) {
			case TYPE_NORMAL:
				
				// For entry types other than 10 and 20, the name is not set and the fallback
				// resource stays 0.
				int mrId = 0;
				String icon = null;
				if (10 == mcu.getType()){
					hold.memberName.setText(mcu.getName());
					icon = mcu.getIcon();
					mrId = R.drawable.icon_singlechat;
				}else if (20 == mcu.getType()){
					if (10 == mcu.getUgType()) {
						// This renames the shared data object itself, so the new name persists in
						// the map after this row is drawn.
						mcu.setName("Joined Users");
					}
					hold.memberName.setText(mcu.getName());
					icon = mcu.getIcon();
					mrId = R.drawable.icon_groupchat;
				}
				
				//标识admin
	            if (admins != null && admins.containsKey(mcu.getId())) {//标识成员 是否属于 管理员
	            	hold.memberName.setTextColor(Color.BLUE);
	            	hold.memberName.getPaint().setFakeBoldText(true);
	            } else {
	            	hold.memberName.setTextColor(Color.BLACK);
	            	hold.memberName.getPaint().setFakeBoldText(false);
	            }
	            
	            //设置头像
				thePicShowLogic(hold.memberIcon, mrId, icon);
				
                break;
            case TYPE_ADD:
            	if (per instanceof TopicEntity.Permission) {
            		TopicEntity.Permission pm = (TopicEntity.Permission) per;
					// A value of 1 labels the entry "add" and 2 labels it "create new"; other
					// values keep the existing text.
					if (pm!=null && 1==pm.getAddParticipants()) {
						hold1.memberAdd.setText(cx.getString(R.string.note_groupmember_add));
					} else if(pm!=null && 2==pm.getAddParticipants()) {
						hold1.memberAdd.setText(cx.getString(R.string.note_groupmember_createnew));
					}
				} else if (per instanceof UrlEntity.Permission) {
					hold1.memberAdd.setText(cx.getString(R.string.note_groupmember_add));
				}
				break;
			default:
				break;
		}
		return convertView;
	}
	
	private void thePicShowLogic(ImageView view, int mrId, String picId){
		// The default drawable is shown first, so an empty or null picId still leaves a sensible
		// icon, and it doubles as the loader's placeholder.
		view.setImageResource(mrId);
		if (null!=picId && !"".equals(picId)) {
			String formatUrl = DataUtil.formatImageUrl(picId);
			ImageOptions theOp = new ImageOptions.Builder().targetView(view)
					.placeHodler(mrId).url(formatUrl).withCustomHeader(true).build();
			AcuImageLoader.getInstance().loadImage(cx, theOp);
		}
	}
	
	/**
	 * Holds the views of a normal member row so getView avoids repeated findViewById calls on
	 * reuse.
	 */
	class ViewHolder {
        ImageView memberIcon;
        TextView memberName;
    }
	
	/**
	 * Holder for the add entry, which has only its label.
	 */
	class ViewHolder1 {
		TextView memberAdd;
	}
	
}
