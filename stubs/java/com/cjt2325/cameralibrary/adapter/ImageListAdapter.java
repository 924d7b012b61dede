// Stand-in for CameraView (com.cjt2325.cameralibrary), which no registry serves:
// what the two gallery lists share: one list of Img (date headers and images, the same
// positions in both), the selection marks and the selection listeners.
package com.cjt2325.cameralibrary.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cjt2325.cameralibrary.Img;
import com.cjt2325.cameralibrary.viewlistener.OnSelectionListener;

import java.util.ArrayList;
import java.util.List;

public abstract class ImageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final Context context;
    private final List<Img> items = new ArrayList<>();
    private final List<OnSelectionListener> listeners = new ArrayList<>();

    protected ImageListAdapter(Context context) {
        this.context = context;
    }

    public void addOnSelectionListener(OnSelectionListener listener) {
        listeners.add(listener);
    }

    public void addImageList(ArrayList<Img> images) {
        int start = items.size();
        items.addAll(images);
        notifyItemRangeInserted(start, images.size());
    }

    public List<Img> getItemList() {
        return items;
    }

    /** Marks the image at position selected or not and redraws it. */
    public void select(boolean selected, int position) {
        if (position >= 0 && position < items.size()) {
            items.get(position).setSelected(selected);
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    protected void bindImage(ImageView view, final int position) {
        final Img img = items.get(position);
        Glide.with(context).load(Uri.parse(img.getContentUrl())).centerCrop().into(view);
        if (img.getSelected()) {
            view.setColorFilter(Color.argb(128, 51, 181, 229));
        } else {
            view.clearColorFilter();
        }
        view.setOnClickListener(v -> {
            for (OnSelectionListener listener : new ArrayList<>(listeners)) {
                listener.onClick(img, v, position);
            }
        });
        view.setOnLongClickListener(v -> {
            for (OnSelectionListener listener : new ArrayList<>(listeners)) {
                listener.onLongClick(img, v, position);
            }
            return true;
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }
}
