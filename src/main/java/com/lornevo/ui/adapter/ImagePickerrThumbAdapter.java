/*
 * Shows image thumbnails and add tiles from a SortedMap of ImageData, looked up by position.
 * Entries whose type is 0 render as thumbnails loaded from disk, with a border marking the one
 * path passed to setCurSelect. Every other entry renders as a tile showing the entry's drawable
 * resource. getItemViewType and getViewTypeCount together keep the two layouts apart during
 * recycling.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lornevo.R;
import com.lornevo.data.ImageData;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;

import java.io.File;

import org.util.SortedMap;

public class ImagePickerrThumbAdapter extends BaseAdapter {

    private Context cx;
    private SortedMap<String, ImageData> list;
    private LayoutInflater mInflater;

    /**
     * View type values, which must stay between 0 and getViewTypeCount() minus 1 for adapter view
     * recycling.
     */
    private final int TYPE_1 = 0;
    private final int TYPE_2 = 1;

    private String curHilighImagePath;

    public ImagePickerrThumbAdapter(Context cx, SortedMap<String, ImageData> list) {

        this.cx = cx;
        this.list = list;
        this.mInflater = LayoutInflater.from(cx);
    }

    /**
     * Only stores the path; the border changes when each row is next bound.
     */
    public void setCurSelect(String currSelectPath) {
        curHilighImagePath = currSelectPath;
    }


    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int arg0) {
        return list.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public int getItemViewType(int position) {
        ImageData data = list.get(position);
        // Type 0 is a thumbnail; any other value becomes the add tile.
        if (data.getType() == 0)
            return TYPE_1;
        else
            return TYPE_2;
    }

    @Override
    public int getViewTypeCount() {
        // Declaring two types means the framework only hands back a convertView inflated for the
        // same type, which the getTag casts below depend on.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageData data = list.get(position);
        String imagePath = data.getImagePath();
        int type = getItemViewType(position);

        ViewHolder1 holder1 = null;
        ViewHolder2 holder2 = null;
        if (convertView == null) {
            if (type == TYPE_1) {
                convertView = mInflater.inflate(R.layout.imagepicker_thumb_item, null);
                holder1 = new ViewHolder1();
                holder1.iv = convertView.findViewById(R.id.gridview_image);
                holder1.bolderIv = convertView.findViewById(R.id.grid_item_bolder);
                convertView.setTag(holder1);
            } else if (type == TYPE_2) {
                convertView = mInflater.inflate(R.layout.imagepicker_thumb_add_item, null);
                holder2 = new ViewHolder2();
                holder2.iv = convertView.findViewById(R.id.gridview_image_add);
                convertView.setTag(holder2);
            }


        } else {
            if (type == TYPE_1) {
                holder1 = (ViewHolder1) convertView.getTag();
            } else if (type == TYPE_2) {
                holder2 = (ViewHolder2) convertView.getTag();
            }
        }

        switch (type) {
            case TYPE_1:
                // A null path skips the file load.
                if (imagePath != null) {

                    ImageOptions options = new ImageOptions.Builder()
                            .targetView(holder1.iv)
                            .placeHodler(R.drawable.launcher_loading_bg)
                            .file(new File(imagePath))
                            .withCustomHeader(true)
                            .build();
                    AcuImageLoader.getInstance().loadImage(cx, options);

                }

                // The border is reset on every bind, so only the row whose path equals the stored
                // path is highlighted. With no selection set, every thumbnail uses the normal
                // selector.
                if (curHilighImagePath != null && curHilighImagePath.equals(imagePath)) {
                    holder1.bolderIv.setBackgroundResource(R.drawable.grid_pressed);
                } else {
                    holder1.bolderIv.setBackgroundResource(R.drawable.imagepicker_thumbiv_selector);
                }
                break;
            case TYPE_2:
                // Add tiles take their image directly from the entry's drawable id.
                holder2.iv.setImageResource(data.getDrawableId());
                break;
        }
        return convertView;
    }

    class ViewHolder1 {
        ImageView iv;
        ImageView bolderIv;
    }

    class ViewHolder2 {
        ImageView iv;
    }
}
