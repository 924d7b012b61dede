/*
 * Fills a grid with image or video thumbnails taken from a sorted topic map. The constructor's
 * type chooses between the two modes, with 0 for images and 1 for videos. For each row, getView
 * finds a thumbnail file: the topic's local path, or a name built from the thumbnail folder and
 * the resource id. picShowLogical loads that file when it exists on disk and otherwise loads the
 * remote URL from getThumbUl. A placeholder matching the mode is shown meanwhile.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.data.msgs.ThumbnailMediaTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.util.DataUtil;
import com.lornevo.util.SortedTopicMap;
import com.lornevo.util.Utils;

import java.io.File;

public class MediaGalleryAdapter extends BaseAdapter {

    private final static String TAG = "MediaGalleryAdapter";
    private LayoutInflater inflater;
    private SortedTopicMap<String, Topic> topicList;
    private Handler handler;
    private Context cx;
    /**
     * Worked out once in the constructor from the SD card path and reused for every row's fallback
     * file name.
     */
    private String thumbnailStorePath;
    /**
     * Any value other than 0 or 1 leaves the info layout's visibility as the recycled view had it.
     */
    private int showType;

    public MediaGalleryAdapter(Context cx, Handler handler, SortedTopicMap<String, Topic> fileList, int type) {
        this.cx = cx;
        this.handler = handler;
        this.topicList = fileList;
        this.showType = type;
        inflater = LayoutInflater.from(cx);
        thumbnailStorePath = DataUtil.getThumbnailPath(Utils.getSDAbsPath());
    }

    @Override
    public int getCount() {
        return topicList != null ? topicList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        if (topicList != null && topicList.size() > 0)
            return topicList.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Every map value must be a ThumbnailMediaTopic, or this cast throws ClassCastException.
        final ThumbnailMediaTopic topic = (ThumbnailMediaTopic) topicList.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.media_gallery_gr_item, parent, false);
            holder = new ViewHolder();
            holder.mediaIv = (ImageView) convertView.findViewById(R.id.gl_item_iv);
            holder.mediaInfoLayout = (LinearLayout) convertView.findViewById(R.id.gl_item_info_layout);
            holder.mediaInfoTv = (TextView) convertView.findViewById(R.id.gl_item_info_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 0: image, 1: video
        if( showType == 0)
            holder.mediaInfoLayout.setVisibility(View.GONE);
        else if( showType == 1) {
            holder.mediaInfoLayout.setVisibility(View.VISIBLE);
            // The duration is inserted into the media_duration_sec_show format string from the
            // Context's resources.
            holder.mediaInfoTv.setText(String.format(cx.getString(R.string.media_duration_sec_show), (topic).getDuration()));
        }

        String thumbUrl = getThumbUl( showType, topic);
        String thumbFile = topic.getThumbnailLocalPath();
        // With no local path, the name is built from the store path and resource id; for store
        // path P and id "42" the file is P + "42.jpg".
        if( thumbFile == null)
            thumbFile = thumbnailStorePath + topic.gettResourceId() +".jpg";
        picShowLogical(holder.mediaIv, thumbUrl, thumbFile);

        return convertView;
    }

    /**
     * Type 0 takes the image URL filtered from the topic; every other type takes the video
     * thumbnail URL.
     */
    private String getThumbUl(int type, ThumbnailMediaTopic topic) {
        if( type == 0)
            return DataUtil.filterImageUrlFromTopic( topic);
        else
            return DataUtil.getVideoTopicThumbUrl(topic);
    }

    /**
     * A cached file on disk wins over the network: the builder gets either the file or the URL,
     * never both.
     */
    private void picShowLogical(ImageView mediaIv, String url, String thumbFile) {
        ImageOptions.Builder builder = new ImageOptions.Builder();

        if( Utils.isFileIsExist( thumbFile)){
            builder.file( new File(thumbFile));
            Log.d( TAG, "picShowLogic: load from thumbFile");
        }else
            builder.url(url);

        // Mode 0 uses the image placeholder and any other mode the video one.
        int defaultRid = showType == 0 ? R.drawable.image_default : R.drawable.video_default;
        builder.targetView(mediaIv).placeHodler( defaultRid).withCustomHeader( true);

        ImageOptions options = builder.build();
        AcuImageLoader.getInstance().loadImage(cx, options);
    }

    static class ViewHolder{
        ImageView mediaIv;
        LinearLayout mediaInfoLayout;
        TextView mediaInfoTv;
    }
}
