/*
 * Shows a grid of server-side media documents, each cell loading its picture from a download URL
 * built from the document's resource id and encoded name. The ListAdapter base diffs submitted
 * lists with the callback given in the constructor. onBindViewHolder hands each DocumentsBean to
 * its holder, which sets the duration label, requests the image through the shared loader and
 * installs a click listener. The adapter-wide showType picks the image or video look and
 * placeholder. The click listener field is read only when a cell is tapped, so it may be set
 * before or after lists are submitted.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.lornevo.R;
import com.lornevo.activities.module.MediaFileData;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.util.Conf;

import java.net.URLEncoder;

public class NewAllMediaGalleryListAdapter extends ListAdapter<MediaFileData.DocumentsBean, RecyclerView.ViewHolder> {
    private Context cx;
    private LayoutInflater inflater;
    private OnClickMediaGalleryListener mOnClickMediaGalleryListener;
    /**
     * 0 hides the info bar and uses the image placeholder, and 1 shows the duration. Any other
     * value leaves the bar's visibility as the recycled view had it and uses the video
     * placeholder.
     */
    private int showType;

    public NewAllMediaGalleryListAdapter(Context cx, int showType){
        super(new DiffUtil.ItemCallback<MediaFileData.DocumentsBean>() {
            @Override
            public boolean areItemsTheSame(@NonNull MediaFileData.DocumentsBean oldItem, @NonNull MediaFileData.DocumentsBean newItem) {
                // Identity is the document id, so ids must be non-null. A document whose id is
                // unchanged but whose fields differ is rebound in place rather than removed and
                // inserted.
                return oldItem.getId().equals(newItem.getId());
            }

            @Override
            public boolean areContentsTheSame(@NonNull MediaFileData.DocumentsBean oldItem, @NonNull MediaFileData.DocumentsBean newItem) {
                // Whether a kept item is rebound depends on DocumentsBean's own equals.
                return oldItem.equals(newItem);
            }
        });
        this.cx=cx;
        this.showType=showType;
        inflater=LayoutInflater.from(cx);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view =  inflater.inflate(R.layout.new_media_gallery_gr_item, parent,false);
        return new NewMediaGalleryItem(view,showType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        NewMediaGalleryItem item = (NewMediaGalleryItem) viewHolder;
        // The position passed on is the adapter position at bind time; the click listener reads
        // the current adapter position instead.
        item.bindData(getItem(position),position);
    }

    class NewMediaGalleryItem extends RecyclerView.ViewHolder{
        private ImageView mediaIv;
        private LinearLayout mediaInfoLayout;
        private TextView mediaInfoTv;
        private int showType;

        NewMediaGalleryItem(@NonNull View itemView,int showType) {
            super(itemView);
            mediaIv=(ImageView)itemView.findViewById(R.id.gl_item_iv);
            mediaInfoLayout=(LinearLayout) itemView.findViewById(R.id.gl_item_info_layout);
            mediaInfoTv=(TextView)itemView.findViewById(R.id.gl_item_info_tv);
            this.showType=showType;
        }

        void bindData(MediaFileData.DocumentsBean data,int position){
            if(showType==0){
                mediaInfoLayout.setVisibility(View.GONE);
            }else if(showType==1){
                mediaInfoLayout.setVisibility(View.VISIBLE);
                // The duration is passed unscaled into the string resource's format, so the
                // format's specifier must fit the duration's type.
                mediaInfoTv.setText(String.format(cx.getString(R.string.media_duration_sec_show),data.getContent().getDuration()));
            }
                // Any failure here, including a null name, is logged, shows the placeholder and
                // skips the image request. The click listener below is still set.
                try {
                    String name = data.getContent().getName();
                    // URLEncoder uses form encoding, so a name "a b.jpg" becomes "a+b.jpg". The
                    // catch below also covers the checked UnsupportedEncodingException this call
                    // declares.
                    String fn = URLEncoder.encode(name, "UTF-8");
                    // Example: with trid "t1" the URL is the chat server base, then
                    // "/rest/acweb/resource/download/t1?fn=", then the encoded name.
                    String url = Conf.getAcuChatServer() + "/rest/acweb/resource/download/" + data.getContent().getTrid() + "?fn=" + fn;
                    picShowLogical(mediaIv, url);
                } catch (Exception e) {
                    e.printStackTrace();
                    mediaIv.setImageResource(showType==0?R.drawable.image_default:R.drawable.video_default);
                }
            itemView.setOnClickListener((v)->{
                    // Because the position is read at tap time, a cell shifted by later inserts
                    // reports where it is now. NO_POSITION, returned while the holder is detached
                    // or its position is pending, drops the tap.
                    int currentPosition = getAdapterPosition();
                    if (mOnClickMediaGalleryListener != null && currentPosition != RecyclerView.NO_POSITION) {
                        mOnClickMediaGalleryListener.clickMediaGallery(v, data,currentPosition);
                    }
            });
        }
    }

    private void picShowLogical(ImageView iv, String url) {
        ImageOptions.Builder build = new ImageOptions.Builder();
        build.url(url);
        // Same showType split as the catch branch in bindData: 0 gets the image placeholder,
        // anything else the video one.
        int defaultImg = showType==0?R.drawable.image_default:R.drawable.video_default;
        ImageOptions options = build.targetView(iv)
                .placeHodler(defaultImg).withCustomHeader(true).build();
        AcuImageLoader.getInstance().loadImage(cx, options);
    }

    public void setOnClickMediaGalleryListener(OnClickMediaGalleryListener mOnClickMediaGalleryListener) {
        this.mOnClickMediaGalleryListener = mOnClickMediaGalleryListener;
    }

    /**
     * Receives the document bound to the tapped cell and its adapter position at tap time.
     */
    public interface OnClickMediaGalleryListener {
        void clickMediaGallery(View v, MediaFileData.DocumentsBean data,int position);
    }
}
