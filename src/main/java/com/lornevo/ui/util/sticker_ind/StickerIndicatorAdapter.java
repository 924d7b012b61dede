/*
 * RecyclerView adapter for a row of sticker indicator icons. Each item is drawn either from a
 * local drawable or from a URL through the app's image loader, chosen by the item's StickerType,
 * and gets a background colour that marks whether it is selected. Clicks go to a single listener
 * that the host sets. The adapter keeps the caller's list rather than a copy, so changes to
 * selection or contents appear only after the host calls a notify method.
 */
package com.lornevo.ui.util.sticker_ind;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.lornevo.R;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.ui.imageloader.MyRequestListener;
import com.bumptech.glide.Glide;
import com.orhanobut.logger.Logger;

import java.util.List;

/**
 * Uses the base ViewHolder type, so onBindViewHolder casts to StickerIndicatorViewHolder; this
 * works because onCreateViewHolder only ever returns that class.
 */
public class StickerIndicatorAdapter extends RecyclerView.Adapter<ViewHolder> {

    private static final String TAG = "StickerIndicatorAdapter";
    private final Context mContext;
    private List<StickerIconInfo> mStickerIconInfos;
    private ClickStickerIndicatorListener mClickStickerIndicatorListener;
    /**
     * Main-thread handler, used so that the Glide call after a failed load runs on the UI thread
     * whatever thread reports the failure.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());


    public StickerIndicatorAdapter(Context mContext, List<StickerIconInfo> stickerIconInfos) {
        this.mContext = mContext;
        this.mStickerIconInfos = stickerIconInfos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.sticker_indecator, viewGroup, false);
        StickerIndicatorViewHolder stickerIndicatorViewHolder = new StickerIndicatorViewHolder(itemView);

        // The click listener is attached once per holder, and the position is read when the click
        // happens, so it still holds after items move. NO_POSITION, which a holder has while its
        // item is being removed, is skipped.
        itemView.setOnClickListener(v -> {
            int position = stickerIndicatorViewHolder.getAdapterPosition();
            if (mClickStickerIndicatorListener != null && position != RecyclerView.NO_POSITION) {
                mClickStickerIndicatorListener.clickStickerIndicatro(mStickerIconInfos.get(position), position);
            }
        });

        return stickerIndicatorViewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder stickerViewHolder, int i) {
        ((StickerIndicatorViewHolder) stickerViewHolder).bindData(mStickerIconInfos.get(i));
    }

    @Override
    public int getItemCount() {
        return mStickerIconInfos.size();
    }

    class StickerIndicatorViewHolder extends ViewHolder {

        private ImageView mIvStickerIndicator;

        public StickerIndicatorViewHolder(View itemView) {
            super(itemView);
            mIvStickerIndicator = itemView.findViewById(R.id.iv_sticker_indicator);
        }

        /**
         * Types other than Local and Net leave the image unchanged, so a recycled view can keep
         * the icon from its previous item.
         */
        public void bindData(StickerIconInfo stickerIconInfo) {
            switch (stickerIconInfo.getType()) {
                case StickerType.Local:
                    mIvStickerIndicator.setImageResource(stickerIconInfo.getDrawbleId());
                    break;
                case StickerType.Net:
                    simplePicShowLogic(mIvStickerIndicator, stickerIconInfo.getUrl());
                    break;
            }


            // The background is set on every bind in both branches, so recycled views never keep
            // an old selection colour.
            if (stickerIconInfo.isSelected()) {
                mIvStickerIndicator.setBackgroundColor(mContext.getResources().getColor(R.color.bg_horizontal_btn_selected));
            } else {
                mIvStickerIndicator.setBackgroundColor(mContext.getResources().getColor(R.color.bg_horizontal_btn_normal));
            }

        }
    }

    /**
     * 公共部分图片显示逻辑
     */
    private void simplePicShowLogic(final ImageView iv, String url) {
        // A null or empty URL shows the default list icon and starts no request.
        if (!TextUtils.isEmpty(url)) {
            //加载图片
            ImageOptions options = new ImageOptions.Builder().targetView(iv)
                    .url(url)
                    .placeHodler(R.drawable.chat_icon_link)
                    .withCustomHeader(true)
                    .requestListener(new MyRequestListener() {
                        // On failure the res_clear drawable is loaded into the same view on the
                        // main thread; returning false also lets the loader's own failure handling
                        // run.
                        @Override
                        public boolean onLoadFailed(String errorStr) {
                            mHandler.post(() -> Glide.with(mContext).load(R.drawable.res_clear).into(iv));
                            return false;
                        }

                        @Override
                        public boolean onResourceReady() {
                            Logger.t(TAG).d("onResourceReady");
                            return false;
                        }
                    }).build();
            //加载图片
            AcuImageLoader.getInstance().loadImage(iv.getContext(), options);

        } else {
            iv.setImageResource(R.drawable.new_sticker_dl_list_icon_01_default);
        }
    }


    /**
     * A single listener; setting a new one replaces the old one, and null turns click reporting
     * off.
     */
    public void setClickStickerIndicatorListener(ClickStickerIndicatorListener clickStickerIndicatorListener) {
        mClickStickerIndicatorListener = clickStickerIndicatorListener;
    }

    /**
     * Receives the clicked item and its adapter position at the moment of the click.
     */
    public interface ClickStickerIndicatorListener {
        void clickStickerIndicatro(StickerIconInfo stickerIconInfo, int position);
    }
}
