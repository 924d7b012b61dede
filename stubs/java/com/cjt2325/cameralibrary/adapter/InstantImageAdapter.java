// Stand-in for CameraView (com.cjt2325.cameralibrary), which no registry serves:
// the strip of recent photos above the capture bar; date headers take no room in it.
package com.cjt2325.cameralibrary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cjt2325.cameralibrary.util.Utility;

public class InstantImageAdapter extends ImageListAdapter {

    private static final int HEADER = 1;
    private static final int ITEM = 2;

    public InstantImageAdapter(Context context) {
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
            View empty = new View(context);
            empty.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
            return new Holder(empty);
        }
        int side = (int) Utility.convertDpToPixel(80, context);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(side, side);
        params.setMargins(2, 2, 2, 2);
        image.setLayoutParams(params);
        return new Holder(image);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == ITEM) {
            bindImage((ImageView) holder.itemView, position);
        }
    }
}
