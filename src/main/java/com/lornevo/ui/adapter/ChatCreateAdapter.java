/*
 * Builds selectable contact rows from a SortedMap that mixes contact groups and single contacts,
 * reading each entry by adapter position. Each row's check mark comes from a HashMap keyed by item
 * id; the caller owns that map, and this adapter reads it on every bind but never changes it.
 * Tapping the check box only posts the id to the caller's Handler, so the caller must update the
 * map and refresh the list before the mark flips. The shock button posts under a second code, and
 * tapping a single contact's avatar opens that contact's profile.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.activities.UserProfileActivity;
import com.lornevo.data.ContactUser;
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

public class ChatCreateAdapter extends BaseAdapter {
	Context context;
    LayoutInflater mInflater;
    SortedMap<String, Object> list;
    /**
     * Only its keys matter here: a row whose id is a key shows as checked.
     */
    private HashMap<String, Object> selecedMap;
    Handler handler;
    private boolean isShowChexBox;
    public ChatCreateAdapter(Context context, SortedMap<String, Object> list,
			HashMap<String, Object> selecedMap, Handler handler,boolean isShowChexBox) {
		this.context = context;
        this.list = list;
        this.selecedMap = selecedMap;
        mInflater = LayoutInflater.from(context);
        this.handler = handler;
        this.isShowChexBox = isShowChexBox;
	}
    /**
     * Only swaps the reference, so the list is redrawn only after the caller calls
     * notifyDataSetChanged.
     */
    public void setDataList(SortedMap<String, Object> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
    	if (list != null) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
    	if (convertView == null) {
            holder=new ViewHolder();  
            convertView = mInflater.inflate(
                    R.layout.chatgroup_create_item, parent, false);
            holder.icon = (RoundedImageView) convertView.findViewById(R.id.icon_iv);
            ImageUtil.initIv2RoundCorner(holder.icon);
            holder.shockIv = (ImageView) convertView.findViewById(R.id.shock_iv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.name);
            holder.checkBox = (ImageView) convertView.findViewById(R.id.cb);
            Utils.setMaxTvLength(holder.nameTv, AppBuffer.MAX_ME_CHATTEXT_LENGTH);
            convertView.setTag(holder);  
        }else{  		
            holder = (ViewHolder) convertView.getTag();  
        }  
    	
    	// An entry of neither known type leaves the id, name and URL null. Its row shows no name,
    	// it is checked only if the map holds a null key, and its clicks post a null id.
    	final Object object = list.get(position);
        String itemId = null;
        String iconUrl = null;
        String itemName = null;
        int icon=0;
        String companyRelation = null;
    	if (object instanceof ContactUserGroup) {
            ContactUserGroup contactGroup = (ContactUserGroup) object;
            itemId = contactGroup.getId();
            itemName = contactGroup.getName();
            iconUrl = contactGroup.getIcon();
            companyRelation = contactGroup.getCompanyRelation();

            // Any non-null company relation, including "", selects the company badge; only null
            // gives the group chat icon.
            if (companyRelation != null) {
                icon = R.drawable.company_relaton_icon;
            } else {
                icon = R.drawable.icon_groupchat;
            }
            holder.shockIv.setVisibility(View.VISIBLE);
        } else if (object instanceof ContactUser) {
            ContactUser contact = (ContactUser) object;
            itemId = contact.getId();
            itemName = contact.getName();
            iconUrl = contact.getIcon();
            icon = R.drawable.icon_singlechat;
            holder.shockIv.setVisibility(View.GONE);
            holder.nameTv.setGravity(Gravity.CENTER_VERTICAL);
        }
        holder.nameTv.setText(itemName);
        
        
        if (isShowChexBox) {
			holder.checkBox.setVisibility(View.VISIBLE);
			// Order matters here. Groups with a non-empty company relation are hidden first and
			// never show a mark. Every other row shows checked when its id is a key of selecedMap
			// and unchecked otherwise. A group with relation "" therefore gets the company badge
			// and a working check box.
			if (!TextUtils.isEmpty(companyRelation)) {
                holder.checkBox.setVisibility(View.INVISIBLE);
            } else if (selecedMap.containsKey(itemId)) {
				// The mark is set as the background, not the image; both branches set it so a
				// recycled row never keeps the previous item's state.
				holder.checkBox.setBackgroundResource(R.drawable.checked_mark);
			}else {
				holder.checkBox.setBackgroundResource(R.drawable.unchecked_mark);
			}
			
		}else {
			holder.checkBox.setVisibility(View.GONE);
		}
        // The id is copied into a final local so the lambdas can capture it. Listeners are
        // replaced on every bind, so clicks always report the item the row currently shows.
        final String finalId = itemId;
        holder.checkBox.setOnClickListener(v -> {
            Message message=handler.obtainMessage();
            message.obj= finalId;
            message.what = 13;
            handler.sendMessage(message);
        });
        holder.shockIv.setOnClickListener(v -> {
            Message message=handler.obtainMessage();
            message.obj= finalId;
            message.what = 3;
            handler.sendMessage(message);
        });
        
        // An avatar tap does nothing for groups; only single contacts open the profile, with the
        // chatInChat flag set.
        holder.icon.setOnClickListener(v -> {
            if (object instanceof  ContactUser){
                ContactUser user = (ContactUser) object;
                Intent intent = new Intent();
                intent.putExtra("userId",user.getId());
                intent.putExtra("chatInChat", true);
                intent.setClass(context, UserProfileActivity.class);
                context.startActivity(intent);
            }
        });
        //将icon设置icon或者聊天对象头像
        thePicShowLogic(holder.icon,icon,iconUrl);
        return convertView;
    }
    private void thePicShowLogic(ImageView iv, int toDefaIcon, String portrait){

        // The default drawable goes in first, so a recycled row never keeps the previous item's
        // picture while loading or when no portrait exists.
        iv.setImageResource(toDefaIcon);
        if(portrait == null || "".equals(portrait)){
        } else {
            //将icon设置icon或者聊天对象头像
            String headUrl = DataUtil.formatImageUrl(portrait);
            // The default drawable doubles as the loader's placeholder, and the stored portrait is
            // turned into a full URL before loading with the custom header enabled.
            ImageOptions options = new ImageOptions.Builder()
                    .targetView(iv)
                    .placeHodler(toDefaIcon)
                    .url(headUrl)
                    .withCustomHeader(true)
                    .build();
            AcuImageLoader.getInstance().loadImage(context, options);
        }


    }
    class  ViewHolder{  
        RoundedImageView icon;
        ImageView shockIv;
        TextView nameTv;  
        ImageView checkBox;
          
    }  

}
