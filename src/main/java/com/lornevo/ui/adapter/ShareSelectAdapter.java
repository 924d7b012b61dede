/*
 * Lists TopicEntity sessions as share_select_item rows with an icon, a title and a last-message
 * line. The current user is read from Runtime once, at construction, and used with DataUtil to
 * derive each topic's title and icon. getView fills the title and text for each entry and caches a
 * derived title back into the entity, while thePicShowLogic shows a default icon and swaps in a
 * remote image when an icon string is found.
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
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.runtime.Runtime;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.Utils;

import java.util.List;

public class ShareSelectAdapter extends BaseAdapter {
    private Context context;
    private List<TopicEntity> list;
    private LayoutInflater mInflater;
    /**
     * Captured once in the constructor, so a user change after the adapter is built is not
     * reflected here.
     */
    private SimpleUser loginer;

    public ShareSelectAdapter(Context context, List<TopicEntity> list) {
        this.context = context;
        this.list = list;
        this.mInflater = LayoutInflater.from(context);
        loginer = Runtime.getInstance().getCurrentUser();
    }

    public void setData(List<TopicEntity> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list != null && list.size() > 0 ? list.size() : 0;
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
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.share_select_item, null);
            holder.sessionIcon = (ImageView) convertView
                    .findViewById(R.id.session_icon_iv);
            holder.titleTv = (TextView) convertView
                    .findViewById(R.id.session_title_tv);
            holder.lastMsgTv = (TextView) convertView
                    .findViewById(R.id.session_lastmsgstr);
            Utils.setMaxTvLength(holder.lastMsgTv, AppBuffer.MAX_ME_CHATTEXT_LENGTH);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TopicEntity tee = list.get(position);

        // A missing title is derived once and stored on the entity, so later binds of the same
        // topic reuse it instead of deriving it again.
        String title;
        if (tee.getTitle() != null) {
            title = tee.getTitle();
        } else {
            title = DataUtil.getTeTileLogical(tee, loginer);
            tee.setTitle(title);
        }
        String lastWord = DataUtil.getLastShowWord(context, tee);
        int eventIc = DataUtil.getTeDefaultIcon(tee);
        thePicShowLogic(tee, holder.sessionIcon, eventIc);

        holder.titleTv.setText(title);

        // A null last word clears the text explicitly; otherwise a recycled row would keep the
        // previous topic's message.
        if (lastWord != null) {
            holder.lastMsgTv.setText(lastWord);
        } else {
            holder.lastMsgTv.setText("");
        }

        return convertView;
    }

    private void thePicShowLogic(TopicEntity tee, ImageView holderIv,
                                 int defaultIcId) {
        // The default icon goes in first so a recycled view never shows the previous topic's image
        // while the remote one loads, and it stays when no icon string exists.
        holderIv.setImageResource(defaultIcId);
        String iconRes = DataUtil.getTeIconLogical(tee, loginer);
        if (iconRes == null || "".equals(iconRes)) {

        } else {
            String iconUrl = DataUtil.formatImageUrl(iconRes);
            ImageOptions option = new ImageOptions.Builder().targetView(holderIv).placeHodler(defaultIcId)
                    .url(iconUrl).withCustomHeader(true).build();
            AcuImageLoader.getInstance().loadImage(context, option);
        }
    }

    class ViewHolder {
        ImageView sessionIcon;
        TextView titleTv;
        TextView lastMsgTv;
    }
}
