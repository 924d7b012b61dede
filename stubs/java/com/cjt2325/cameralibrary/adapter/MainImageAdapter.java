// Stand-in for CameraView (com.cjt2325.cameralibrary), which no registry serves:
// the full gallery grid: date headers (view type 1, one whole row) and square images.
package com.cjt2325.cameralibrary.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cjt2325.cameralibrary.util.Utility;

public class MainImageAdapter extends ImageListAdapter {

    public static final int HEADER = 1;
    public static final int ITEM = 2;

    public MainImageAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemViewType(int position) {
        return getItemList().get(position).isHeader() ? HEADER : ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == HEADER) {
            TextView header = new TextView(context);
            int pad = (int) Utility.convertDpToPixel(8, context);
            header.setPadding(pad, pad, pad, pad);
            header.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new Holder(header);
        }
        int width = parent.getWidth() > 0 ? parent.getWidth() : Utility.WIDTH;
        int side = Math.max(1, width / 3);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setLayoutParams(new RecyclerView.LayoutParams(side, side));
        return new Holder(image);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == HEADER) {
            ((TextView) holder.itemView).setText(getItemList().get(position).getHeaderDate());
        } else {
            bindImage((ImageView) holder.itemView, position);
        }
    }

    /** The date label of the group that the item at position belongs to. */
    public String getHeaderDate(int position) {
        return getItemList().get(position).getHeaderDate();
    }
}
