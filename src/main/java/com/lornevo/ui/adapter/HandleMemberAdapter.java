/*
 * Lists the member entries of a SortedMap, each row with a name, an icon and a remove button.
 * Removal does not happen here. Tapping remove posts message code 162, carrying the row's
 * ContactUserGroup, to the Handler given in the constructor, and that Handler's owner acts on it.
 * setData only swaps the map reference, and the list reflects it once the adapter is redrawn.
 * Icons show a type-based drawable first and are then loaded from a formatted URL when the entry
 * has an icon path.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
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
import com.lornevo.util.Utils;

import org.util.SortedMap;

public class HandleMemberAdapter extends BaseAdapter {

    private SortedMap<String, ContactUserGroup> list;
    private Context context;
    private Handler handler;
    private LayoutInflater mInflater;

    public HandleMemberAdapter(Context context, SortedMap<String, ContactUserGroup> data, Handler handler) {
        this.context = context;
        this.list = data;
        this.handler = handler;
        mInflater = LayoutInflater.from(context);
    }

    public void setData(SortedMap<String, ContactUserGroup> data) {
        this.list = data;
    }

    @Override
    public int getCount() {
        // Null or empty maps count as zero rows.
        if (list == null || list.size() <= 0)
            return 0;
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of looking up into an absent or empty map.
        if (list != null && list.size() > 0)
            return list.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.handler_member_item, null);
            holder.memberIv = convertView.findViewById(R.id.member_iv);
            holder.nameTv = convertView.findViewById(R.id.member_name_tv);
            holder.removeTv = convertView.findViewById(R.id.remove_tv);
            // The name field's length cap uses the app-wide limit and is applied once at
            // inflation, so recycled rows keep it.
            Utils.setMaxTvLength(holder.nameTv, AppBuffer.MAX_ME_CHATTEXT_LENGTH);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ContactUserGroup c = list.get(position);
        holder.nameTv.setText(c.getName());
        // A new listener is attached on every bind, so a recycled row's button posts the entry it
        // now shows, not the one it was inflated for.
        holder.removeTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // obtainMessage takes a pooled Message. The entry goes in obj, so the receiver
                // gets the object itself rather than a position it would have to resolve.
                Message message = handler.obtainMessage();
                message.what = 162;
                message.obj = c;
                handler.sendMessage(message);
            }
        });

        // Type 20 uses the group-chat icon and type 10 the single-chat icon. The chosen drawable
        // is both the immediate image and the loader placeholder.
        int drawableId = -1;
        if (20 == c.getType()) {
            drawableId = R.drawable.icon_groupchat;
        } else if (10 == c.getType()) {
            drawableId = R.drawable.icon_singlechat;
        }
        thePicShowLogic(holder.memberIv, drawableId, c.getIcon());
        return convertView;
    }

    private void thePicShowLogic(ImageView iconImg, int drawableId, String iconPath) {
        iconImg.setImageResource(drawableId);
        // Only non-null, non-empty paths are formatted into a URL and loaded; otherwise the
        // fallback drawable stays.
        if (iconPath != null && !"".equals(iconPath)) {
            String imageUrl = DataUtil.formatImageUrl(iconPath);

            ImageOptions options = new ImageOptions.Builder()
                    .targetView(iconImg)
                    .placeHodler(drawableId)
                    .url(imageUrl)
                    .withCustomHeader(true)
                    .build();
            AcuImageLoader.getInstance().loadImage(context, options);
        }
    }

    class ViewHolder {
        ImageView memberIv;
        TextView nameTv;
        TextView removeTv;
    }

}
