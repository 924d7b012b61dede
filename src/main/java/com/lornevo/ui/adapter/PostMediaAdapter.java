/*
 * Backs the media picker grid of a post being written: the chosen nodes come first, then one "add"
 * cell while fewer than nine are chosen. Thumbnails load through Glide from the node's local
 * thumbnail file when it exists, otherwise from its Uri. Tapping a cell's delete icon does not
 * change the list here; it sends a Message with code 154 whose Bundle carries the node type under
 * "postType" and the node under "postMsg", and the handler's owner decides what to do. A static
 * helper can also build a scaled video thumbnail from a file path.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lornevo.R;
import com.lornevo.data.ImageNode;
import com.lornevo.data.Node;
import com.lornevo.data.VideoNode;
import com.lornevo.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.util.List;

public class PostMediaAdapter extends BaseAdapter {

    /**
     * Chosen nodes; the cell count in getCount is derived from this list's size.
     */
    private List<Node> list;

    private LayoutInflater mInflater;
    private static final String TAG = PostMediaAdapter.class.getSimpleName();
    private Context context;

    private Handler handler;

    public PostMediaAdapter(Context context, List<Node> list, Handler handler) {
        this.list = list;
        this.handler = handler;
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Fewer than nine nodes add one trailing add cell, for example 3 nodes give 4 cells with
        // the add cell at position 3; nine or more give exactly 9 cells showing only the first
        // nine nodes.
        return list.size() >= 9 ? 9 : list.size() + 1;
    }

    @Override
    public Object getItem(int i) {
        // Indexes the node list directly, so it only applies to positions below list.size().
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.post_media_item, null);
            viewHolder.thumbIv = convertView
                    .findViewById(R.id.thumbnail_iv);
            viewHolder.deleteIv = convertView
                    .findViewById(R.id.post_delete);
            viewHolder.videoOverlayIv = convertView.findViewById(R.id.video_overlay);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if(position < list.size()) {
            final Node n = list.get(position);
            // Clears the add icon background a recycled add cell may have left.
            viewHolder.thumbIv.setBackgroundResource(0);

            if (n instanceof ImageNode) {
                ImageNode temp = (ImageNode) n;

                picShowLogic(temp.getType(),temp.getThumbLocalPath(), temp.getUri(), viewHolder.thumbIv);

            } else if (n instanceof VideoNode) {
                VideoNode temp = (VideoNode) n;
                // Videos pass no Uri, so when their local thumbnail file is missing Glide is given
                // a null Uri.
                picShowLogic(temp.getType(),temp.getThumbLocalPath(),null, viewHolder.thumbIv);
            }

            if ("image".equals(n.getType())){
                viewHolder.videoOverlayIv.setVisibility(View.GONE);
            }else {
                viewHolder.videoOverlayIv.setVisibility(View.VISIBLE);
            }
            viewHolder.deleteIv.setVisibility(View.VISIBLE);
            // The node is captured per bind, so the message names the node this cell shows at the
            // moment of binding.
            viewHolder.deleteIv.setOnClickListener(v -> {
              Message message = new Message();
              Bundle data = new Bundle();
              data.putString("postType", n.getType());
              data.putSerializable("postMsg",n);
              message.setData(data);
              message.what = 154;
              handler.sendMessage(message);
            });
        }else{
            // Cancelling the view's pending Glide request keeps a late load from covering the add
            // icon, and the image is nulled because the icon is drawn as the background.
            Glide.with(context).clear(viewHolder.thumbIv);
            viewHolder.thumbIv.setImageBitmap(null);
            viewHolder.thumbIv.setBackgroundResource(R.drawable.new_time_line_icon_add);
            viewHolder.deleteIv.setVisibility(View.GONE);
            viewHolder.videoOverlayIv.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Prefers the local thumbnail file when Utils.isFileIsExist reports it present, and otherwise
     * loads the given Uri; both paths cross-fade in.
     */
    private void picShowLogic(String type,final String localUrl,final Uri uri, final ImageView iv) {
        if(Utils.isFileIsExist(localUrl)) {
            Glide.with(context).load(new File(localUrl)).transition(DrawableTransitionOptions.withCrossFade()).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Returning false only logs and leaves Glide's normal failure handling in
                    // place.
                    Logger.t(TAG).e(e,"onLoadFailed" );
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            }).into(iv);
        }else{
            Glide.with(context).load(uri).transition(DrawableTransitionOptions.withCrossFade()).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    Logger.t(TAG).e(e,"onLoadFailed" );
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            }).into(iv);
        }
    }

    /**
     * Creates a thumbnail of the given kind from the video file, then scales and crops it to width
     * by height, and OPTIONS_RECYCLE_INPUT recycles the unscaled bitmap. Any exception is printed
     * and the method returns null.
     */
    public static Bitmap getVideoThumbnail(String videoPath, int width, int height,
                                            int kind) {
        Bitmap bitmap = null;
        // 获取视频的缩略图
        try {
            bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            return null;
        }
        return bitmap;
    }



    /**
     * Keeps one cell's thumbnail, delete icon and video overlay so recycled cells skip repeated
     * view lookups.
     */
    static class ViewHolder {
        ImageView thumbIv;

        ImageView deleteIv;

        ImageView videoOverlayIv;
    }
}
