/*
 * Shows the same image or video thumbnail grid as a ListAdapter: the caller hands over lists with
 * submitList, and DiffUtil works out which cells to rebind. Each bind casts the Topic to
 * ThumbnailMediaTopic and sets the duration label from showType. It then prefers a thumbnail file
 * on local storage over the network URL and sends the request to the shared image loader. Taps
 * report the bound Topic to an optional listener that is read at tap time.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.util.Log;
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
import com.lornevo.data.msgs.ThumbnailMediaTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.util.DataUtil;
import com.lornevo.util.Utils;

import java.io.File;

public class NewMediaGalleryListAdapter extends ListAdapter<Topic, RecyclerView.ViewHolder>{
    private static final String TAG="MediaGalleryAdapter";

    private Context cx;
    private LayoutInflater inflater;
    /**
     * Computed once in the constructor, then joined directly with a resource id and ".jpg" when a
     * topic has no local thumbnail path.
     */
    private String thumbnailStorePath;
    private OnClickMediaGalleryListener mOnClickMediaGalleryListener;
    private int showType;

    public NewMediaGalleryListAdapter(Context cx, int showType) {
        super(new DiffUtil.ItemCallback<Topic>() {
            @Override
            public boolean areItemsTheSame(@NonNull Topic oldItem, @NonNull Topic newItem) {
                // Same id means the same cell, so ids must be non-null or this equals call throws.
                return oldItem.getId().equals(newItem.getId());
            }

            @Override
            public boolean areContentsTheSame(@NonNull Topic oldItem, @NonNull Topic newItem) {
                // A kept item is rebound only when Topic.equals reports a difference.
                return oldItem.equals(newItem);
            }
        });
        this.cx = cx;
        this.showType=showType;
        inflater= LayoutInflater.from(cx);
        thumbnailStorePath= DataUtil.getThumbnailPath(Utils.getSDAbsPath());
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
        item.bindData(getItem(position));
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

        void bindData(Topic topic){
            // Every submitted Topic must be a ThumbnailMediaTopic, or this cast throws.
            ThumbnailMediaTopic data = (ThumbnailMediaTopic) topic;

            // showType 0 hides the info bar, and 1 shows it with the duration. Other values leave
            // it as the recycled view had it.
            if(showType==0){
                mediaInfoLayout.setVisibility(View.GONE);
            }else if(showType==1){
                mediaInfoLayout.setVisibility(View.VISIBLE);
                mediaInfoTv.setText(String.format(cx.getString(R.string.media_duration_sec_show),data.getDuration()));
            }
            // The URL is worked out even when a local file ends up being used.
            String picUrl = getThumbUl(showType,data);
                String filePath = data.getThumbnailLocalPath();
                // Example: with folder prefix P and resource id "r1" the candidate file is P +
                // "r1.jpg". It is used only if it exists.
                if(filePath==null){
                    filePath = thumbnailStorePath +data.gettResourceId()+".jpg";
                }
                picShowLogical(mediaIv,picUrl,filePath);
            itemView.setOnClickListener((v)->{
                    if (mOnClickMediaGalleryListener != null) {
                        mOnClickMediaGalleryListener.clickMediaGallery(v, topic);
                    }
            });
        }
    }


    private String getThumbUl(int which,ThumbnailMediaTopic data){
        if(which==0){
            return DataUtil.filterImageUrlFromTopic(data);
        }else{
            return DataUtil.getVideoTopicThumbUrl(data);
        }

    }

    private void picShowLogical(ImageView iv, String url,String filePath) {
        ImageOptions.Builder build = new ImageOptions.Builder();
        // An existing file is loaded directly; otherwise the request goes to the URL.
        if(Utils.isFileIsExist(filePath)){
            build.file(new File(filePath));
            Log.d(TAG,"picShowLogic: load from thumbFile");
        }else{
            build.url(url);
        }
        // showType 0 gets the image placeholder, and any other value gets the video one.
        int defaultImg = showType==0?R.drawable.image_default:R.drawable.video_default;
        ImageOptions options = build.targetView(iv)
                .placeHodler(defaultImg).withCustomHeader(true).build();
        AcuImageLoader.getInstance().loadImage(cx, options);
    }

    public void setOnClickMediaGalleryListener(OnClickMediaGalleryListener mOnClickMediaGalleryListener) {
        this.mOnClickMediaGalleryListener = mOnClickMediaGalleryListener;
    }
    public interface OnClickMediaGalleryListener {
        void clickMediaGallery(View v, Topic topic);
    }
}
