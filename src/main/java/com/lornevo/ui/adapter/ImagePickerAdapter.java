/*
 * Fills a grid with local image files from a list of paths and marks the ones that are picked.
 * Selection state lives in the Runtime singleton's picked list, which this adapter only reads.
 * Tapping a cell's overlay posts ImagePickerActivity.CLICKED_CHECKBOX with the path to the
 * Handler, and the Handler's owner changes the selection. The scroll owner calls
 * isGridViewScrollIdle so that, while the grid is moving, cells show a placeholder instead of
 * starting file loads.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lornevo.R;
import com.lornevo.activities.ImagePickerActivity;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;

import java.io.File;
import java.util.List;

public class ImagePickerAdapter extends BaseAdapter {
    private static final String TAG = "ImagePickerAdapter";
    private Context cx;
    private List<String> list;
    private LayoutInflater inflater;
    private Handler handler;
    /**
     * Starts true so the first layout loads images without waiting for a scroll-state change.
     */
    private boolean isGridViewIdle=true;


    public void isGridViewScrollIdle(boolean isIdle){
        isGridViewIdle=isIdle;
    }

    public ImagePickerAdapter(Context cx, Handler handler, List<String> list) {

        this.cx = cx;
        this.handler = handler;
        this.list = list;
        this.inflater = LayoutInflater.from(cx);
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int arg0) {
        if (list != null && list.size() > 0)
            return list.get(arg0);
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The path is read before recycling so the click listener below can capture it as a final
        // value.
        final String imagePath = list.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.imagepicker_item, null);
            holder = new ViewHolder();
            holder.piv = convertView.findViewById(R.id.imagepicker_iv);
            holder.overlayIv = convertView.findViewById(R.id.imagepicker_overlay_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Check state is recomputed from the shared picked list on every bind, so a recycled cell
        // drops the previous path's mark. Picked images get the pressed check icon and a
        // translucent dark filter, and unpicked ones have the filter cleared.
        if (com.lornevo.runtime.Runtime.getInstance().getImagePickedList().contains(imagePath)) {
            holder.overlayIv.setImageResource(R.drawable.imagepick_chekicon_pressed);
            holder.piv.setColorFilter(Color.parseColor("#77000000"));
        } else {
            holder.overlayIv.setImageResource(R.drawable.imagepick_chekicon_normal);
            holder.piv.setColorFilter(null);
        }
        // Only when the grid is idle are the file load and the overlay click listener set up;
        // during scrolling the cell just gets the loading background.
        if(isGridViewIdle) {


            // Loads from the file on disk rather than a URL, with the loading background as
            // placeholder.
            ImageOptions options = new ImageOptions.Builder()
                    .targetView(holder.piv)
                    .placeHodler(R.drawable.launcher_loading_bg)
                    .file(new File(imagePath))
                    .withCustomHeader(true)
                    .diskCacheType(1)
                    .build();
            AcuImageLoader.getInstance().loadImage(cx, options);

            holder.overlayIv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    Message message = handler.obtainMessage();
                    message.what = ImagePickerActivity.CLICKED_CHECKBOX;
                    message.obj = imagePath;
                    handler.sendMessage(message);
                }
            });
        }else{
            holder.piv.setImageResource(R.drawable.launcher_loading_bg);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView piv, overlayIv;
    }
}
