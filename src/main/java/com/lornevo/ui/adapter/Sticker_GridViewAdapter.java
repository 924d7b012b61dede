/*
 * Binds one page of a sticker grid, each cell showing one sticker image taken from a positional
 * map of StickerSortInfo entries. getView reuses cells through a tag-held ViewHolder. It loads the
 * sticker with Glide from a file under the local sticker folder when the storage card and that
 * file both exist, and otherwise requests it from the chat server through AcuImageLoader.
 * getItemId offsets each position by its page so ids differ across pages.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lornevo.R;
import com.lornevo.data.StickerSortInfo;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.ui.imageloader.MyRequestListener;
import com.lornevo.util.Conf;
import com.lornevo.util.DataUtil;
import com.lornevo.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import org.util.SortedMap;

public class Sticker_GridViewAdapter extends BaseAdapter {
    private Context context;
    private String emojiStorePath;
    private LayoutInflater inflater;
    SortedMap<String, StickerSortInfo> list;

    private int mIndex;
    private int mPargerSize;

    public class ViewHolder {
        ImageView imageView;
    }

    public Sticker_GridViewAdapter(Context context, SortedMap<String, StickerSortInfo> list, Handler handler, int index, final int pagerSize) {
        this.context = context;
        this.list = list;

        this.mIndex = index;
        this.mPargerSize = pagerSize;
        this.inflater = LayoutInflater.from(context);

        // Base folder computed once; each item's path appends suit id, "/", rid and suffix to it.
        emojiStorePath = DataUtil.getAmimenojiPath(Utils.getSDAbsPath());
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Ids continue across pages: with index 2, pager size 21 and position 3 the id is 2*21+3 =
        // 45.
        return mIndex * mPargerSize + position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A cell is inflated only when no recycled view is passed in; the holder is kept as the
        // tag so later calls skip the findViewById lookup.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.sticker_item, parent, false);
            holder.imageView = (ImageView) convertView.findViewById(R.id.sticker);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        StickerSortInfo info = list.get(position);
        String path = emojiStorePath + info.getSuitId() + "/" + info.getRid()+info.getSuffix();
        // Both checks must pass for the local file to be used; otherwise the image is fetched from
        // the server by suit id and rid, and the suffix is not part of that URL.
        if (Utils.isSDCardExist() && Utils.isFileIsExist(path)) {
            RequestBuilder requestBuilder =  Glide.with(context).load(path).placeholder(R.drawable.ic_loading_rotate);
            requestBuilder.into(holder.imageView);
        } else {
            String url = Conf.getAcuChatServer() + "/rest/apis/sticker/" + info.getSuitId() + "/image/" + info.getRid();

            // The request sets the custom header flag; both listener callbacks return false and do
            // nothing else.
            ImageOptions imageOptions = new ImageOptions.Builder().targetView(holder.imageView).url(url).placeHodler(R.drawable.ic_loading_rotate).withCustomHeader(true).requestListener(new MyRequestListener() {
                @Override
                public boolean onResourceReady() {
                    return false;
                }

                @Override
                public boolean onLoadFailed(String url) {
                    return false;
                }
            }).build();
            AcuImageLoader.getInstance().loadImage(context, imageOptions);
        }
        return convertView;
    }
}
