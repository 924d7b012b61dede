/*
 * Binds a SortedMap of ContactUserGroup entries to list rows, each showing a name and a round
 * icon, with entries looked up by row position. Users and groups get different fallback drawables.
 * getView picks the fallback and label, then thePicShowLogic shows that fallback at once. When the
 * entry has an icon path, the shared image loader replaces the fallback from a formatted URL,
 * using the same drawable as its placeholder.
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
import com.lornevo.data.ContactUserGroup;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.util.DataUtil;
import com.lornevo.util.ImageUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import org.util.SortedMap;

public class GroupNumberChoosedAdapter extends BaseAdapter {
    private Context context;
    private SortedMap<String, ContactUserGroup> list;
    private LayoutInflater inflater;
    private String index;

    public GroupNumberChoosedAdapter(Context context, SortedMap<String, ContactUserGroup> list) {
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    public void setIndex(String index) {
        this.index = index;
    }

    @Override
    public int getCount() {
        // A null map gives zero rows instead of throwing.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int arg0) {
        return arg0;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int arg0, View view, ViewGroup arg2) {
        ViewHolder holder;
        // Only a freshly inflated row is wired up and rounded. The choose checkmark is hidden here
        // and nothing in this adapter shows it again, so recycled rows keep it hidden.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.group_number_choose_item, null, false);
            holder.chooseImg = view.findViewById(R.id.group_number_choose_item_chooseImg);
            holder.iconImg = view.findViewById(R.id.group_number_choose_item_roundImg);
            holder.nameTv = view.findViewById(R.id.group_number_choose_item_nameTv);
            ImageUtil.initIv2RoundCorner(holder.iconImg);
            holder.chooseImg.setVisibility(View.GONE);
            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();
        ContactUserGroup data = list.get(arg0);
        if (data.getType() == ContactUserGroup.VIEWTYPE_USER) {
            holder.nameTv.setText(data.getName());
            thePicShowLogic(holder.iconImg, R.drawable.icon_singlechat, data.getIcon());
        } else {

            // Auto-created user groups get a fixed label. The name is written onto the entry
            // object itself, so it stays changed after the row is drawn.
            if (data.getUgType() == ContactUserGroup.TYPE_USERGROUP_AUTOCREATED) {
                data.setName("Joined Users");
            }
            holder.nameTv.setText(data.getName());
            thePicShowLogic(holder.iconImg, R.drawable.icon_groupchat, data.getIcon());

        }
        return view;
    }

    private void thePicShowLogic(ImageView iconImg, int drawableId, String iconPath) {
        // The fallback is set first so a recycled row does not keep the previous entry's picture
        // while the loader works or when there is no icon path.
        iconImg.setImageResource(drawableId);
        // Null and empty paths skip the load and leave only the fallback drawable.
        if (iconPath != null && !"".equals(iconPath)) {
            iconPath = DataUtil.formatImageUrl(iconPath);
            ImageOptions options = new ImageOptions.Builder().targetView(iconImg)
                    .placeHodler(drawableId)
                    .url(iconPath)
                    .withCustomHeader(true)
                    .build();
            AcuImageLoader.getInstance().loadImage(context, options);
        }
    }

    static class ViewHolder {
        ImageView chooseImg;
        RoundedImageView iconImg;
        TextView nameTv;
    }

}
