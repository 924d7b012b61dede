/*
 * Shows stickers in an adapter view, one ImageView per row, from a SortedMap that is read by
 * position. For each row it builds the sticker's file path from the store folder, suit id, rid and
 * suffix. When storage is present and that file exists, it loads the bitmap through BitmapCache
 * and puts it on the row's ImageView.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lornevo.R;
import com.lornevo.data.StickerSortInfo;
import com.lornevo.util.BitmapCache;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.ResourcesUtil;
import com.lornevo.util.Utils;

import org.util.SortedMap;

public class StickerAdapter extends BaseAdapter {

    private static final String TAG = "StickerAdapter";
    Context cx;

    SortedMap<String, StickerSortInfo> sList;
    LayoutInflater mInflater;

    private String emojiStorePath;

    public StickerAdapter(Context cx, SortedMap<String, StickerSortInfo> sList) {
        this.cx = cx;
        this.sList = sList;
        this.mInflater = LayoutInflater.from(cx);
        // The store folder is resolved once here from the storage root, and every row reuses this
        // string.
        this.emojiStorePath = DataUtil.getAmimenojiPath(Utils.getSDAbsPath());
    }

    /**
     * Replaces the map without notifying observers, so notifyDataSetChanged has to follow for the
     * view to change.
     */
    public void setDataList(SortedMap<String, StickerSortInfo> sList) {
        this.sList = sList;
    }

    @Override
    public int getCount() {
        if (sList != null && sList.size() > 0) {
            return sList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (sList != null && sList.size() > 0) {
            // The map is read by position here, the same way getView reads it.
            return sList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {

        ImageView stickerIv;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.sticker_item, null);
            holder.stickerIv = (ImageView) view.findViewById(R.id.sticker);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        StickerSortInfo info = sList.get(position);
        // For example, suitId "s1", rid "r2" and suffix ".png" give emojiStorePath followed by
        // "s1/r2.png".
        String localFile = emojiStorePath+info.getSuitId()+"/"+info.getRid()+info.getSuffix();
        LogEx.d(TAG, "suitId= "+info.getSuitId()+"  sticker title= "+info.getTitle()+"  localfile= "+localFile);
        // The sticker is drawn as the background, which is cleared first, so a recycled row whose
        // card or file is missing shows no sticker from before.
        holder.stickerIv.setBackgroundDrawable(null);
        if ((Utils.isSDCardExist() && Utils.isFileIsExist(localFile))) {
            // The cache key is the file path plus "_emojiSticker", so each sticker file gets its
            // own cache entry.
            Bitmap bm = BitmapCache.getInstance().getBitmap(
                    localFile+"_emojiSticker", localFile, false, 0, R.drawable.launcher_loading_bg,
                    null );
            // A null bitmap leaves the row empty, because its background was already cleared
            // above.
            if (bm != null) {
                ResourcesUtil.putBitmap(bm, holder.stickerIv);
            }
        }
        return view;
    }
}
