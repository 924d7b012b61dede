/*
 * RecyclerView adapter that shows each SimpleUser as a row with a bold name and an avatar. Taps
 * and long presses on a row go to a ReaderClickListener together with the user at that row's
 * current position. The list is held by reference and never copied, so its owner changes it and
 * calls the notify methods itself.
 */
package com.lornevo.activities.manager.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lornevo.R;
import com.lornevo.data.SimpleUser;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.Utils;

import java.util.List;

public class NewTopicReadUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ReaderClickListener mReaderClickListener;
    private Context context;
    /**
     * Shared with the owner; setDataList replaces the reference but sends no change notification.
     */
    private List<SimpleUser> list;
    private LayoutInflater mInflater;

    NewTopicReadUserAdapter(Context context, List<SimpleUser> list) {
        this.context = context;
        this.list = list;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * Does not notify the RecyclerView; the caller must call notifyDataSetChanged afterwards.
     */
    public void setDataList(List<SimpleUser> dataList) {
        this.list = dataList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.topicread_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.bindData(list.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows rather than failing.
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    /**
     * Sets the default icon first, so a recycled row does not show the previous user's avatar
     * while the new one loads.
     */
    private void thePicShowLogic(ImageView imageView, String headPicPath) {
        imageView.setImageResource(R.drawable.icon_singlechat);
        String formatIconPath = "/iconisnull";
        // Only a non-empty path is formatted; a null or empty one keeps a fixed fallback path, so
        // the loader is still called with the placeholder set.
        if (headPicPath != null && !"".equals(headPicPath)) {
            // 变换头像的URL
            formatIconPath = DataUtil.formatImageUrl(headPicPath);
        }
        ImageOptions imageOptions = new ImageOptions.Builder()
                .targetView(imageView)
                .placeHodler(R.drawable.icon_singlechat)
                .url(formatIconPath)
                .withCustomHeader(true)
                .build();
        AcuImageLoader.getInstance().loadImage(context, imageOptions);
    }

    /**
     * The id is just the row position, so an id moves to another user when rows shift.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    void setReaderClickListener(ReaderClickListener readerClickListener) {
        mReaderClickListener = readerClickListener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView nameTv;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon_iv);
            nameTv = itemView.findViewById(R.id.name);
            // Caps the name length at AppBuffer.MAX_ME_CHATTEXT_LENGTH before any text is bound.
            Utils.setMaxTvLength(nameTv, AppBuffer.MAX_ME_CHATTEXT_LENGTH);

            itemView.setOnClickListener(v -> {
                // The position is read when the click happens, not at bind time, so the listener
                // gets the current user. A click during a pending update or removal gives
                // NO_POSITION and is ignored.
                int position = getAdapterPosition();
                if (mReaderClickListener != null && position != RecyclerView.NO_POSITION) {
                    mReaderClickListener.onClick(list.get(position));
                }
            });
            itemView.setOnLongClickListener(v -> {
                int position = getAdapterPosition();
                if (mReaderClickListener != null && position != RecyclerView.NO_POSITION) {
                    return mReaderClickListener.onLongClick(list.get(position));
                }
                // With no listener, or no valid position, the long press is left unconsumed.
                return false;
            });
        }

        void bindData(SimpleUser simpleUser) {
            String name = simpleUser.getName();
            String headPicUrl = simpleUser.getIcon();
            nameTv.setText(name);
            // Fake bold is drawn by the paint itself, so it works whatever typeface the layout
            // sets.
            nameTv.getPaint().setFakeBoldText(true);
            thePicShowLogic(icon, headPicUrl);
        }
    }

    public interface ReaderClickListener{
        void onClick(SimpleUser simpleUser);

        /**
         * Returning true consumes the long press; false lets the view handle it further.
         */
        boolean onLongClick(SimpleUser simpleUser);
    }
}
