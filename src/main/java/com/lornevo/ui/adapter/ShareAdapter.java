package com.lornevo.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lornevo.data.ShareDao;

import java.io.File;
import java.util.List;

/**
 * The files about to be shared, in a grid: a picture's thumbnail or a file's name, with a remove
 * mark that sends DELETE_FILE (5) with the position to the handler.
 */
public class ShareAdapter extends BaseAdapter {

    static final int DELETE_FILE = 5;

    private final Context context;
    private final List<ShareDao> list;
    private final Handler handler;

    public ShareAdapter(Context context, List<ShareDao> list, Handler handler) {
        this.context = context;
        this.list = list;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public ShareDao getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int size = Math.round(80 * context.getResources().getDisplayMetrics().density);
        FrameLayout item = new FrameLayout(context);
        item.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        ShareDao dao = getItem(position);
        String path = dao.getPath() == null ? "" : dao.getPath();
        if (dao.getType() != null && dao.getType().startsWith("image")) {
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(context).load(new File(path)).into(image);
            item.addView(image, new FrameLayout.LayoutParams(size, size));
        } else {
            TextView name = new TextView(context);
            name.setText(new File(path).getName());
            name.setGravity(Gravity.CENTER);
            name.setBackgroundColor(0xFFE0E0E0);
            item.addView(name, new FrameLayout.LayoutParams(size, size));
        }
        TextView remove = new TextView(context);
        remove.setText("\u00D7");
        remove.setTextColor(Color.WHITE);
        remove.setBackgroundColor(0xCCF44336);
        remove.setGravity(Gravity.CENTER);
        remove.setOnClickListener(v -> handler.obtainMessage(DELETE_FILE, position).sendToTarget());
        item.addView(remove, new FrameLayout.LayoutParams(size / 3, size / 3, Gravity.END | Gravity.TOP));
        return item;
    }
}
