/*
 * Static helpers that build storage paths and check files, using the context supplied by the
 * Runtime singleton. Every directory path it returns ends with a separator, so a caller can append
 * a file name directly. createImageUri inserts a new PNG entry in the device's shared image
 * collection under DCIM, and isFileExists checks whether a content URI can be opened.
 */
package com.lornevo.view.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

import com.lornevo.runtime.Runtime;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class StorageCacheUtils {

    public static String getCachePath() {
        return Runtime.getInstance().getContext().getCacheDir().getPath() + File.separator;
    }

    /**
     * Only builds the path string, for example "<cacheDir>/image/". Nothing here creates the image
     * subfolder, so the caller must make sure it exists before writing.
     */
    public static String getCacheImagePath() {
        return Runtime.getInstance().getContext().getCacheDir().getPath() + File.separator + "image" + File.separator;
    }

    public static String getLogPath() {
        // Context.getDir creates the folder if needed and prefixes its name with "app_", so this
        // returns something like "<dataDir>/app_log/". The temp, thumb, Video and Audio paths work
        // the same way.
        return Runtime.getInstance().getContext().getDir("log", Context.MODE_PRIVATE).getPath() + File.separator;
    }

    public static String getTempPath() {
        return Runtime.getInstance().getContext().getDir("temp", Context.MODE_PRIVATE).getPath() + File.separator;
    }

    public static String getThumbPath() {
        return Runtime.getInstance().getContext().getDir("thumb", Context.MODE_PRIVATE).getPath() + File.separator;
    }

    /**
     * 下载文件目录
     */
    public static String getDownloadPath() {
        File file = Runtime.getInstance().getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // getExternalFilesDir returns null when shared storage is unavailable, and this method
        // then returns null, so callers must check the result before using it.
        if (file == null) {
            return null;
        }
        return file.getPath() + File.separator;
    }

    public static String getVideoPath() {
        return Runtime.getInstance().getContext().getDir("Video", Context.MODE_PRIVATE).getPath() + File.separator;
    }

    public static String getAudioPath() {
        return Runtime.getInstance().getContext().getDir("Audio", Context.MODE_PRIVATE).getPath() + File.separator;
    }

    public static Uri createImageUri(@NonNull String filename) {
        Uri uri;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DESCRIPTION, "image from acuchat");//描述
        values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);//文件名
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");//类型，这里是png
        // On Android 10 and later, MediaStore places the file by its relative path DCIM. Older
        // versions need the absolute path in the DATA column instead, for example
        // "<external>/DCIM/a.png" for "a.png".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);//保存路径
        } else {
            values.put(MediaStore.Images.Media.DATA, Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DCIM + File.separator + filename);//路径(绝对)
        }
        ContentResolver contentResolver = Runtime.getInstance().getContext().getContentResolver();
        // insert returns null when the provider cannot create the row, and that null is passed
        // straight to the caller. Nothing is written to the entry yet.
        uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        return uri;
    }

    /**
     * Reports true only if the URI opens read-only and returns a descriptor, which is then closed
     * at once. A FileNotFoundException gives false, but no other exception is caught here.
     */
    public static boolean isFileExists(@NonNull Context context, @NonNull String fileUri) {
        boolean ret = false;
        ContentResolver resolver = context.getContentResolver();
        Uri uri = Uri.parse(fileUri);
        ParcelFileDescriptor descriptor = null;
        try {
            descriptor = resolver.openFileDescriptor(uri, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        if (descriptor != null) {
            ret = true;
            try {
                // A failure to close is only logged, and the result stays true because the open
                // already succeeded.
                descriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
}
