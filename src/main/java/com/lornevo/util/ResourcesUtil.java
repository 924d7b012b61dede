/*
 * Sets an ImageView's background, replacing any background it had, from a decoded drawable
 * resource or from a given Bitmap wrapped in a BitmapDrawable.
 */
package com.lornevo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

public class ResourcesUtil {
    public static void putDrawable(Context context, int id, ImageView imageView) {
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), id);
        // Passing the context's Resources lets the drawable scale the bitmap for the screen
        // density.
        BitmapDrawable bmpDraw = new BitmapDrawable(context.getResources(), bm);
        imageView.setBackgroundDrawable(bmpDraw);
    }

    public static void putBitmap(Bitmap bm, ImageView imageView) {
        BitmapDrawable bmpDraw = new BitmapDrawable(bm);
        imageView.setBackgroundDrawable(bmpDraw);
    }


}
