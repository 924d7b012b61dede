package com.lornevo.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import com.lornevo.runtime.Runtime;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picture helpers: EXIF rotation, scaled JPEG copies, rounded corners.
 */
public class ImageUtil {
    private static final String TAG = "ImageUtil";

    private ImageUtil() {
    }

    /** Longest side of a saved copy by size level: 10 the big picture, 0 and 9 thumbnails, 4 icons. */
    static int maxSideOfLevel(int level) {
        switch (level) {
            case 10: return 1280;
            case 4: return 60;
            case 1: return 120;
            default: return 200;
        }
    }

    /** The clockwise angle (0, 90, 180, 270) that the EXIF data of the file asks for. */
    public static int getExifOrientationAttribute(String path) {
        if (path == null) {
            return 0;
        }
        try {
            return toAngle(new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    public static int getExifOrientationAttribute(Uri uri) {
        try (InputStream in = Runtime.getInstance().getContext().getContentResolver().openInputStream(uri)) {
            return in == null ? 0 : toAngle(new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    private static int toAngle(int orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90: return 90;
            case ExifInterface.ORIENTATION_ROTATE_180: return 180;
            case ExifInterface.ORIENTATION_ROTATE_270: return 270;
            default: return 0;
        }
    }

    public static Bitmap rotateBitmap(Bitmap bm, int angle) {
        if (bm == null || angle % 360 == 0) {
            return bm;
        }
        Matrix m = new Matrix();
        m.postRotate(angle);
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
    }

    private static Bitmap decodeScaled(InputStreamSource src, int maxSide) throws IOException {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        try (InputStream in = src.open()) {
            BitmapFactory.decodeStream(in, null, o);
        }
        if (o.outWidth <= 0 || o.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.max(o.outWidth, o.outHeight) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = sample;
        try (InputStream in = src.open()) {
            return BitmapFactory.decodeStream(in, null, o2);
        }
    }

    private interface InputStreamSource {
        InputStream open() throws IOException;
    }

    private static int[] scaleTurnSave(Bitmap bm, String dst, int maxSide, int orientation) throws IOException {
        if (bm == null) {
            return null;
        }
        int w = bm.getWidth(), h = bm.getHeight();
        float scale = Math.min(1f, (float) maxSide / Math.max(w, h));
        if (scale < 1f) {
            bm = Bitmap.createScaledBitmap(bm, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
        }
        if (orientation > 0) {
            bm = rotateBitmap(bm, orientation);
        }
        File f = new File(dst);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        try (OutputStream os = new FileOutputStream(f)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 85, os);
        }
        return new int[]{bm.getWidth(), bm.getHeight()};
    }

    /**
     * Saves a JPEG copy of the picture, scaled to the size level and turned by orientation
     * degrees (-1 or 0: not turned); returns the copy's width and height, or null on failure.
     */
    public static int[] compressAndSaveImage(String src, String dst, int level, int orientation) {
        if (src == null || dst == null || !new File(src).exists()) {
            return null;
        }
        try {
            return scaleTurnSave(decodeScaled(() -> new java.io.FileInputStream(src), maxSideOfLevel(level)), dst, maxSideOfLevel(level), orientation);
        } catch (IOException e) {
            LogEx.e(TAG, "compressAndSaveImage failed: " + e.getMessage());
            return null;
        }
    }

    public static int[] compressAndSaveImage(Uri src, String dst, int level, int orientation) {
        ContentResolver cr = Runtime.getInstance().getContext().getContentResolver();
        try {
            return scaleTurnSave(decodeScaled(() -> cr.openInputStream(src), maxSideOfLevel(level)), dst, maxSideOfLevel(level), orientation);
        } catch (IOException | RuntimeException e) {
            LogEx.e(TAG, "compressAndSaveImage failed: " + e.getMessage());
            return null;
        }
    }

    public static Bitmap getBitmap(ContentResolver cr, String path) {
        if (path == null) {
            return null;
        }
        try (InputStream in = path.startsWith("content:") ? cr.openInputStream(Uri.parse(path)) : new java.io.FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** The file path of a picked item: its data column, or the path of a file URI. */
    public static String getPathfromDataByType(Activity activity, Intent data, String column) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor c = activity.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                int i = c.getColumnIndex(column);
                return i >= 0 ? c.getString(i) : null;
            }
        } catch (RuntimeException e) {
            LogEx.e(TAG, "getPathfromDataByType failed: " + e.getMessage());
        }
        return null;
    }

    public static Bitmap createRoundcornerBitmap(Bitmap bm, float radius) {
        if (bm == null) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bm.getWidth(), bm.getHeight());
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bm, rect, rect, paint);
        return out;
    }

    /** The picture scaled to width x height with fully rounded corners (a circle for a square). */
    public static Bitmap createRoundcornerBitmap(Bitmap bm, int width, int height) {
        if (bm == null) {
            return null;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bm, width, height, true);
        return createRoundcornerBitmap(scaled, Math.min(width, height) / 2f);
    }

    /** The round look of the app's avatars. */
    public static void initIv2RoundCorner(RoundedImageView iv) {
        if (iv != null) {
            iv.setOval(true);
            iv.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
        }
    }
}
