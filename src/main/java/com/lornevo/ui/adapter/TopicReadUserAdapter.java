/*
 * Lists users from a list of SimpleUser as rows with a bold name and an avatar. getView reuses
 * rows through a tagged ViewHolder and hands the avatar to thePicShowLogic, which sets a default
 * drawable and then asks AcuImageLoader for the user's icon. A null list counts as empty.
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
import com.lornevo.data.SimpleUser;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.Utils;

import java.util.List;

public class TopicReadUserAdapter extends BaseAdapter {
    Context context;
    LayoutInflater mInflater;
    List<SimpleUser> list;

    public TopicReadUserAdapter(Context context, List<SimpleUser> list) {
        this.context = context;
        this.list = list;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Only swaps the reference; the caller has to call notifyDataSetChanged for the list view to
     * redraw.
     */
    public void setDataList(List<SimpleUser> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        if (list != null)
            return list.size();
        else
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.topicread_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon_iv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.name);
            // The length limit is applied once, when the row is inflated, since it is the same for
            // every row.
            Utils.setMaxTvLength(holder.nameTv, AppBuffer.MAX_ME_CHATTEXT_LENGTH);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SimpleUser user = list.get(position);

        String name = user.getName();
        String icon = user.getIcon();
        holder.nameTv.setText(name);
        holder.nameTv.getPaint().setFakeBoldText(true);
        thePicShowLogic(holder.icon, R.drawable.icon_singlechat, icon);
        return convertView;
    }

    /**
     * 头像
     */
    private void thePicShowLogic(ImageView iv, int bg, String icon) {
        // Setting the default drawable before loading clears whatever avatar a recycled row last
        // showed.
        iv.setImageResource(bg);
        String iconUrl;
        // A null or empty icon still goes to the loader, with a fixed path string in place of a
        // formatted URL; any other value is turned into a URL by DataUtil.formatImageUrl.
        if (icon == null || "".equals(icon)) {
            iconUrl = "/iconisnull";
        } else {
            iconUrl = DataUtil.formatImageUrl(icon);
        }

        ImageOptions imageOptions = new ImageOptions.Builder().targetView(iv).placeHodler(bg).url(iconUrl).withCustomHeader(true).build();
        AcuImageLoader.getInstance().loadImage(context, imageOptions);
    }

    class ViewHolder {
        ImageView icon;
        TextView nameTv;
    }
}
