/*
 * Shows file entries as rows with an icon chosen from the file-name extension, the name, a size
 * text and a delete area. Tapping the delete area only sends message code 18 with the row position
 * to the Handler; the adapter itself does not touch the list. Rows reuse a holder stored in the
 * view tag.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.data.FileNode;
import com.lornevo.util.Utils;

import java.util.List;

public class FileAdapter extends BaseAdapter {

    private Context context;
    private List<FileNode> list;
    private LayoutInflater mInflater;

    private Handler handler;

    public FileAdapter(Context context, List<FileNode> list, Handler handler) {
        this.context = context;
        this.list = list;
        this.mInflater = LayoutInflater.from(context);
        this.handler = handler;
    }

    @Override
    public int getCount() {
        // The list is used directly, so it must not be null.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        newViewHolder viewHolder;
        View view;
        if (convertView == null) {

            viewHolder = new newViewHolder();
            view = mInflater.inflate(
                    R.layout.note_file_item, null, false);
            viewHolder.fileImg = (ImageView) view
                    .findViewById(R.id.file_icon);
            viewHolder.fileName = (TextView) view
                    .findViewById(R.id.file_name_tv);
            viewHolder.fileSize = (TextView) view
                    .findViewById(R.id.file_size_tv);
            viewHolder.deleteImg = (ImageView) view.findViewById(R.id.file_delete_img);
            viewHolder.deleteLayout = (RelativeLayout) view.findViewById(R.id.file_delete_layout);
            view.setTag(viewHolder);
        } else {

            view = convertView;
            viewHolder = (newViewHolder) view.getTag();

        }
        FileNode node = list.get(position);
        String fileName = node.getName();
        // The extension is the text after the last dot, or empty with no dot: "report.final.pdf"
        // has its last dot at index 12, giving "pdf", while "README" and "notes." both give "".
        String ext = fileName.lastIndexOf(".") == -1 ? ""
                : fileName.substring(fileName.lastIndexOf(".") + 1);
        viewHolder.fileName.setText(fileName);
        viewHolder.fileSize.setText(Utils.getResourceKBLength(node.getSize()));

        int RS = Utils.setImageViewByFileExtension(null, ext);
        viewHolder.fileImg.setImageResource(RS);

        // Set visible and the listener replaced on every bind, so a recycled row reports the
        // position it now shows rather than the one it was created for.
        viewHolder.deleteLayout.setVisibility(View.VISIBLE);
        viewHolder.deleteLayout.setOnClickListener(v -> {
            Message msg = handler.obtainMessage();
            msg.what = 18;
            // The position is boxed into an Integer for msg.obj.
            msg.obj = position;
            handler.sendMessage(msg);
        });


        return view;
    }

    static class newViewHolder {
        ImageView fileImg;
        TextView fileName;
        TextView fileSize;
        ImageView deleteImg;
        RelativeLayout deleteLayout;
    }

}
