package me.alnerix.imaging.core.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a file path, a file:// Uri or a content:// Uri; null when there is nothing to read.
 */
public class IMGFileDecoder extends IMGDecoder {

    private final Context context;

    public IMGFileDecoder(Uri uri, Context context) {
        super(uri);
        this.context = context;
    }

    @Override
    public Bitmap decode(BitmapFactory.Options options) {
        Uri uri = getUri();
        if (uri == null) {
            return null;
        }
        boolean file = uri.getScheme() == null || "file".equals(uri.getScheme());
        if (file && TextUtils.isEmpty(uri.getPath())) {
            return null;
        }
        try (InputStream in = file ? new FileInputStream(uri.getPath()) : context.getContentResolver().openInputStream(uri)) {
            return in == null ? null : BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }
}
