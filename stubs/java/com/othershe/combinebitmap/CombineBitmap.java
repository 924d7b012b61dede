// Stand-in for CombineBitmap (com.othershe.combinebitmap), which no registry serves:
// loads the images of the given urls (through Glide, off the main thread), combines them into
// one square bitmap with the layout manager and shows it in the ImageView; a tap on the view
// reports which sub-image it hit. An image that cannot be loaded leaves its cell in gapColor.
package com.othershe.combinebitmap;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.othershe.combinebitmap.layout.ILayoutManager;
import com.othershe.combinebitmap.layout.WechatLayoutManager;
import com.othershe.combinebitmap.listener.OnSubItemClickListener;

public class CombineBitmap {

    public static Builder init(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private ILayoutManager layoutManager = new WechatLayoutManager();
        private int size = 100;
        private int gap;
        private int gapColor = Color.WHITE;
        private String[] urls = new String[0];
        private ImageView imageView;
        private OnSubItemClickListener onSubItemClickListener;

        Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setLayoutManager(ILayoutManager layoutManager) {
            this.layoutManager = layoutManager;
            return this;
        }

        /** Side of the combined image in pixels. */
        public Builder setSize(int size) {
            this.size = size;
            return this;
        }

        public Builder setGap(int gap) {
            this.gap = gap;
            return this;
        }

        public Builder setGapColor(int gapColor) {
            this.gapColor = gapColor;
            return this;
        }

        public Builder setUrls(String... urls) {
            this.urls = urls;
            return this;
        }

        public Builder setImageView(ImageView imageView) {
            this.imageView = imageView;
            return this;
        }

        public Builder setOnSubItemClickListener(OnSubItemClickListener listener) {
            this.onSubItemClickListener = listener;
            return this;
        }

        @SuppressLint("ClickableViewAccessibility")
        public void build() {
            final ImageView target = imageView;
            final Rect[] cells = layoutManager.layout(size, gap, urls.length);
            if (target != null && onSubItemClickListener != null) {
                final OnSubItemClickListener listener = onSubItemClickListener;
                target.setOnTouchListener((v, event) -> {
                    if (event.getAction() != MotionEvent.ACTION_UP || v.getWidth() == 0) {
                        return event.getAction() == MotionEvent.ACTION_DOWN;
                    }
                    int x = (int) (event.getX() * size / v.getWidth());
                    int y = (int) (event.getY() * size / v.getHeight());
                    for (int i = 0; i < cells.length; i++) {
                        if (cells[i].contains(x, y)) {
                            listener.onSubItemClick(i);
                            break;
                        }
                    }
                    return true;
                });
            }
            final String[] sources = urls.clone();
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                Bitmap[] bitmaps = new Bitmap[sources.length];
                for (int i = 0; i < sources.length && i < cells.length; i++) {
                    int side = Math.max(1, cells[i].width());
                    try {
                        bitmaps[i] = Glide.with(context).asBitmap().load(sources[i])
                                .submit(side, side).get();
                    } catch (Exception e) {
                        bitmaps[i] = null;
                    }
                }
                final Bitmap combined = layoutManager.combineBitmap(size, gap, gapColor, bitmaps);
                if (target != null) {
                    main.post(() -> target.setImageBitmap(combined));
                }
            }, "CombineBitmap").start();
        }
    }
}
