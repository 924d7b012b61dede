/*
 * Lists image folders, each row showing the folder's name, its image count, and its first image as
 * a cover loaded from disk through the shared image loader. Rows are recycled through a ViewHolder
 * filled at inflation.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.data.ImageFolder;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;

import java.io.File;
import java.util.List;

public class ImagePickerFolderAdapter extends BaseAdapter {

    private Context cx;
    private List<ImageFolder> list;
    private LayoutInflater inflater;

    public ImagePickerFolderAdapter(Context cx, List<ImageFolder> list) {

        this.cx = cx;
        this.list = list;
        this.inflater = LayoutInflater.from(cx);


    }


    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int arg0) {
        // Null or empty lists return null instead of throwing.
        if (list != null && list.size() > 0)
            return list.get(arg0);
        return null;
    }
    @Override
    public long getItemId(int arg0) {
        return arg0;
    }
    @Override
    public View getView(int arg0, View view, ViewGroup arg2) {
        // The folder is read before the view is inflated or recycled; a null list would fail here,
        // unlike getCount.
        ImageFolder imageFolder = list.get(arg0);
        ViewHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.imagepicker_folder_item, null);
            holder = new ViewHolder();
            holder.iv = view.findViewById(R.id.fiv);
            holder.folderIcon = view.findViewById(R.id.ftip_iv);
            holder.folderName = view.findViewById(R.id.fname_tv);
            holder.folderCount = view.findViewById(R.id.fcount_tv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.folderName.setText(imageFolder.getName());
        // Concatenating with an empty string turns the count into text. Passing the int straight
        // to setText would make Android treat it as a string resource id.
        holder.folderCount.setText(imageFolder.getCount() + "");

        // The cover is the file at getFirstImagePath, with the loading background shown until it
        // decodes.
        ImageOptions options = new ImageOptions.Builder()
                .targetView(holder.iv)
                .placeHodler(R.drawable.launcher_loading_bg)
                .file(new File(imageFolder.getFirstImagePath()))
                .withCustomHeader(true)
                .build();
        AcuImageLoader.getInstance().loadImage(cx, options);

        return view;
    }

    class ViewHolder {
        ImageView folderIcon;
        TextView folderName;
        TextView folderCount;
        ImageView iv;
    }
}
