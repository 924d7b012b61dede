/*
 * Binds a sorted map of URL entries to list rows, each showing an icon, a title, the creator's
 * name and a formatted update time. The owner supplies the data through setLauncherData and a
 * Handler through the constructor, and row taps and long presses reach that Handler as messages
 * 171 and 172. getView reuses inflated rows through a ViewHolder kept in the view tag. It sizes
 * the title limit from the width of the time text. It then shows a default icon before starting an
 * image load.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.data.msgs.UrlEntity;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.ImageUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.TimeUtil;
import com.lornevo.util.Utils;
import com.makeramen.roundedimageview.RoundedImageView;

import org.util.SortedMap;

public class LauncherFragmentAdapter extends BaseAdapter {

    private final static String TAG = "LauncherFragmentAdapter";
    /**
     * Null until setLauncherData runs; getCount and getItem treat null or empty as zero rows.
     */
    private SortedMap<String, UrlEntity> list;
    private LayoutInflater mInflater;
    private Handler handler;
    private Context context;
    /**
     * The Handler may be null, in which case taps and long presses post nothing.
     */
    public LauncherFragmentAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged for the list to redraw
     * with the new entries.
     */
    public void setLauncherData(SortedMap<String, UrlEntity> list) {
        this.list = list;
    }
    @Override
    public int getCount() {
        return (list != null && list.size() > 0) ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        if (list != null && list.size() > 0)
            return list.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final UrlEntity ue = list.get(position);
        // Views are inflated only when no recycled row is offered, and the holder kept in the tag
        // means findViewById runs once per row view rather than on every bind.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.launcher_fragment_item, null);
            holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.ueitem_root_layout);
            holder.iconIv = (RoundedImageView) convertView.findViewById(R.id.icon_iv);
            holder.titleTv = (TextView) convertView.findViewById(R.id.title_tv);
            holder.createrTv = (TextView) convertView.findViewById(R.id.creater_tv);
            holder.timeTv = (TextView) convertView.findViewById(R.id.time_tv);

            // Corner rounding is applied once at inflation because recycled rows keep it.
            ImageUtil.initIv2RoundCorner( holder.iconIv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reserves 60 more from the title limit when this row's formatted time draws wider than
        // 100. The limit is then MAX_ME_CHATTEXT_LENGTH minus 80, otherwise minus 20.
        int rightSpacing = Utils.getTextDrawnSize( holder.timeTv, TimeUtil.formatTime(ue.getUpdateTime())) > 100 ? 60: 0;
        Utils.setMaxTvLength(holder.titleTv, AppBuffer.MAX_ME_CHATTEXT_LENGTH-20-rightSpacing);

        holder.titleTv.setText(ue.getTitle());
        holder.createrTv.setText(ue.getCreator().getName());
        Long updateTime = ue.getUpdateTime();
        holder.timeTv.setText(TimeUtil.formatTime(updateTime));

        // Listeners are set again on every bind so that a recycled row reports its current entry,
        // not the one it showed before.
        setClickEventOnView(holder.rootLayout, ue);
        setLongClickEventOnView(holder.rootLayout);

        int ueDefaultIcon = DataUtil.getUeDefaultIcon(ue);
        thePicShowLogic(ue, holder.iconIv, ueDefaultIcon);

        return convertView;
    }

    /**
     * Posts message 171 with the tapped entry as obj, so the receiver gets the UrlEntity itself
     * rather than a position.
     */
    private void setClickEventOnView(View v, final UrlEntity ue) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (handler != null) {
                    Message msg = handler.obtainMessage();
                    msg.obj = ue;
                    msg.what = 171;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Posts an empty message 172, which carries no entry.
     */
    private void setLongClickEventOnView(View v) {
        v.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (handler != null) {
                    handler.sendEmptyMessage(172);
                }
                // Returning false hands the long press on to the list, whose item long-click
                // listener records the entry and consumes it, so no 171 follows 172.
                return false;
            }
        });
    }

    /**
     * The default icon is set first so a recycled view never keeps the previous entry's picture
     * when no load starts. A relative icon path goes through DataUtil.formatImageUrl, while one
     * starting with "http" (which covers https) is used as is. A URL containing the text "null" is
     * only logged and the default stays.
     */
    private void thePicShowLogic(UrlEntity ue, ImageView iconIv, int defaultIconId) {
        iconIv.setImageResource(defaultIconId);
        String iconUrl = ue.getIcon();
        if (iconUrl != null && !iconUrl.startsWith("http"))
            iconUrl = DataUtil.formatImageUrl( iconUrl);
        //解决iconUrl为null时,图片加载异常问题,显示默认图
        if (iconUrl != null && iconUrl.contains("null")) {
            LogEx.d(TAG, "iconUrl.contains null str  ue title = " + ue.getTitle() +" icon = " +ue.getIcon());
        }
        if (iconUrl != null && !iconUrl.contains("null")) {
        	 ImageOptions url = new ImageOptions.Builder()
     	                        .targetView(iconIv).placeHodler(defaultIconId).url(iconUrl).withCustomHeader(true).build();

             AcuImageLoader.getInstance().loadImage(context, url);
        }
    }

    /**
     * Caches the row's child views so binding avoids repeated lookups.
     */
    class ViewHolder {
        RelativeLayout rootLayout;
        TextView titleTv;
        RoundedImageView iconIv;
        TextView timeTv;
        TextView createrTv;
    }
}
