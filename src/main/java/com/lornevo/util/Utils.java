package com.lornevo.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lornevo.R;
import com.lornevo.data.msgs.ThumbnailMediaTopic;
import com.lornevo.runtime.Runtime;
import android.app.Dialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Device, file and system-intent helpers shared by the screens.
 */
public class Utils {
    private static final String TAG = "Utils";
    private static final List<String> IMAGE_SUFFIXES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final List<String> VIDEO_SUFFIXES = Arrays.asList("mp4", "3gp", "mov", "avi", "mkv");

    private Utils() {
    }

    private static Context app() {
        return Runtime.getInstance().getContext();
    }

    // ------------------------------------------------------------------ storage and files

    public static boolean isSDCardExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isSDCardExist(Context context) {
        boolean exist = isSDCardExist();
        AppBuffer.isSDCardExist = exist;
        return exist;
    }

    /** The app's own root folder for media and files (no storage permission needed). */
    public static String getSDAbsPath() {
        Context c = app();
        File root = c == null ? null : c.getExternalFilesDir(null);
        if (root == null && c != null) {
            root = c.getFilesDir();
        }
        String path = root == null ? Environment.getExternalStorageDirectory().getAbsolutePath() : root.getAbsolutePath();
        return path.endsWith(File.separator) ? path : path + File.separator;
    }

    public static boolean isFileIsExist(String path) {
        return FileUtil.isFileIsExist(path);
    }

    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File f = new File(path);
        return f.isFile() && f.delete();
    }

    public static void cleanTempPhoto(String path) {
        if (path != null && path.startsWith(DataUtil.getTempPath(getSDAbsPath()))) {
            deleteFile(path);
        }
    }

    public static void delAllFile(String folder) {
        File dir = folder == null ? null : new File(folder);
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                delAllFile(f.getAbsolutePath());
            }
            f.delete();
        }
    }

    public static void delFolder(String folder) {
        delAllFile(folder);
        if (folder != null) {
            new File(folder).delete();
        }
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        out.flush();
    }

    public static boolean copyFile(String src, String dst) {
        if (!isFileIsExist(src) || dst == null) {
            return false;
        }
        File out = new File(dst);
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(src); OutputStream os = new FileOutputStream(out)) {
            copy(in, os);
            return true;
        } catch (IOException e) {
            LogEx.e(TAG, "copyFile " + src + " -> " + dst + " failed: " + e);
            return false;
        }
    }

    /** Whether the download manager's download of that id ended successfully. */
    public static boolean isDownloadSuccessful(Context context, long downId) {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (dm == null) {
            return false;
        }
        Cursor c = dm.query(new DownloadManager.Query().setFilterById(downId));
        if (c == null) {
            return false;
        }
        try {
            return c.moveToFirst() && c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
        } finally {
            c.close();
        }
    }

    public static void writeImageByteToDisk(byte[] data, String path) {
        if (data == null || path == null) {
            return;
        }
        File f = new File(path);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        try (OutputStream os = new FileOutputStream(f)) {
            os.write(data);
        } catch (IOException e) {
            LogEx.e(TAG, "writeImageByteToDisk failed: " + e);
        }
    }

    /** The name a downloaded file is kept under: its own name, else its resource id. */
    public static String getFileNameByParame(String name, String rid) {
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        return rid;
    }

    /** A size in bytes as text: "512B", "1.5K", "2.3M". */
    public static String getResourceKBLength(Long length) {
        long l = length == null ? 0 : length;
        if (l < 1024) {
            return l + "B";
        }
        if (l < 1024 * 1024) {
            return String.format(Locale.US, "%.1fK", l / 1024f);
        }
        return String.format(Locale.US, "%.1fM", l / 1024f / 1024f);
    }

    public static List<String> getImageList() {
        return new ArrayList<>(IMAGE_SUFFIXES);
    }

    /** True when the file is a readable picture (its size can be decoded). */
    public static boolean isDesturbed(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        return o.outWidth > 0 && o.outHeight > 0;
    }

    /** The icon of a file type; set on the view when one is given. */
    public static int setImageViewByFileExtension(ImageView iv, String ext) {
        String e = ext == null ? "" : ext.toLowerCase(Locale.ROOT);
        int res;
        if (IMAGE_SUFFIXES.contains(e)) {
            res = R.drawable.image_default;
        } else if (VIDEO_SUFFIXES.contains(e)) {
            res = R.drawable.video_default;
        } else {
            res = R.drawable.timeline_icon_others;
        }
        if (iv != null) {
            iv.setImageResource(res);
        }
        return res;
    }

    // ------------------------------------------------------------------ images

    /** Scales, turns and saves a picture as JPEG; returns its new width and height. */
    public static int[] compressAndSaveImage(String src, String dst, int level, int orientation) {
        return ImageUtil.compressAndSaveImage(src, dst, level, orientation);
    }

    /** Width and height scaled down so that the height is at most maxHeight. */
    public static int[] getTargetWHByMaxHeight(int maxHeight, int width, int height, int srcWidth, int srcHeight) {
        if (height <= maxHeight || height == 0) {
            return new int[]{width, height};
        }
        return new int[]{Math.max(1, width * maxHeight / height), maxHeight};
    }

    /** Width and height scaled up so that the width is at least minWidth. */
    public static int[] getTargetWHByMinWidth(int minWidth, int width, int height, int srcWidth, int srcHeight) {
        if (width >= minWidth || width == 0) {
            return new int[]{width, height};
        }
        return new int[]{minWidth, height * minWidth / width};
    }

    public static Bitmap getFacebookPhoto(Context context, String uid) {
        String path = DataUtil.getIconStorePathByUrl(DataUtil.getIconPath(getSDAbsPath()), uid);
        return isFileIsExist(path) ? BitmapFactory.decodeFile(path) : null;
    }

    // ------------------------------------------------------------------ device

    public static int dip2px(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int sp2px(Context context, int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static int getDeviceWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getDeviceHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static float getTextDrawnSize(TextView tv, String text) {
        return tv.getPaint().measureText(text == null ? "" : text);
    }

    public static void setMaxTvLength(TextView tv, int maxPx) {
        if (tv != null && maxPx > 0) {
            tv.setMaxWidth(maxPx);
        }
    }

    public static String getCurVersionName(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionName;
        } catch (Exception e) {
            return com.lornevo.BuildConfig.VERSION_NAME;
        }
    }

    public static String getCurVersionCode(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return String.valueOf(pi.versionCode);
        } catch (Exception e) {
            return String.valueOf(com.lornevo.BuildConfig.VERSION_CODE);
        }
    }

    public static String getCurVersionCode() {
        return getCurVersionCode(app());
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isHaveHeadsetOn() {
        AudioManager am = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        return am != null && (am.isWiredHeadsetOn() || am.isBluetoothA2dpOn() || am.isBluetoothScoOn());
    }

    public static boolean isBluetoothON() {
        BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
        try {
            return ba != null && ba.isEnabled()
                    && ba.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
        } catch (SecurityException e) {
            return false;
        }
    }

    public static boolean checkAppPointPermission(String permission) {
        return ContextCompat.checkSelfPermission(app(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkPerssionLogic(String permission) {
        return checkAppPointPermission(permission);
    }

    /** True when the permission is granted; otherwise it is asked for and false is returned. */
    public static boolean checkPerssionLogic(String permission, Activity activity) {
        if (checkAppPointPermission(permission)) {
            return true;
        }
        androidx.core.app.ActivityCompat.requestPermissions(activity, new String[]{permission}, 0);
        return false;
    }

    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View v = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (v != null && imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public static void showSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = activity.getCurrentFocus();
        if (imm != null) {
            if (v != null) {
                imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
            } else {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        }
    }

    public static void dimissCustomDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** Turns the screen on and shows the activity over the lock screen (incoming calls). */
    public static void wakeUpAndUnlockScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        if (pm != null && !pm.isInteractive()) {
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP, "lornevo:wake");
            wl.acquire(10_000);
        }
        KeyguardManager km = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        if (km != null && android.os.Build.VERSION.SDK_INT >= 26) {
            km.requestDismissKeyguard(activity, null);
        }
    }

    /** A phone number in international form: "+" and country code, digits only. */
    public static String formatPhoneNum(String phone, String countryCode) {
        if (phone == null) {
            return null;
        }
        String p = phone.replaceAll("[^0-9+]", "");
        if (p.startsWith("+")) {
            return p;
        }
        if (p.startsWith("00")) {
            return "+" + p.substring(2);
        }
        if (TextUtils.isEmpty(countryCode)) {
            return p;
        }
        String cc = countryCode.startsWith("+") ? countryCode : "+" + countryCode;
        if (p.startsWith("0")) {
            p = p.substring(1);
        }
        return cc + p;
    }

    // ------------------------------------------------------------------ system intents

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogEx.e(TAG, "no activity for " + intent);
        }
    }

    private static Uri fileUri(Context context, String path) {
        File f = new File(path);
        try {
            return androidx.core.content.FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", f);
        } catch (Exception e) {
            return Uri.fromFile(f);
        }
    }

    private static String mimeOf(String path) {
        String ext = DataUtil.getSuffixByPath(path).replace(".", "").toLowerCase(Locale.ROOT);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return mime == null ? "*/*" : mime;
    }

    public static void callForBrowser(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void call4SysOpenFile(Context context, String path) {
        if (!isFileIsExist(path)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(fileUri(context, path), mimeOf(path));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(context, intent);
    }

    public static void call4SysOpenVideo(Context context, String path) {
        if (!isFileIsExist(path)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(fileUri(context, path), "video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(context, intent);
    }

    public static void openFileMsg(Context context, String path, String rid) {
        call4SysOpenFile(context, path);
    }

    public static void call4SysLocation(Context context, Double la, Double lo, String name) {
        if (la == null || lo == null) {
            return;
        }
        String label = name == null ? "" : "(" + Uri.encode(name) + ")";
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + la + "," + lo + label)));
    }

    public static void call4SysSendSmsMessage(Context context, String phone, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (phone == null ? "" : phone)));
        intent.putExtra("sms_body", body);
        start(context, intent);
    }

    public static void call4SysEmail(Context context, String to, String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        start(context, intent);
    }

    public static void refreshOnefileInGallery(Context context, String path) {
        if (path == null) {
            return;
        }
        android.media.MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /** Opens the picture viewer on the given URLs, at the given index. */
    public static void call4ImageBrower(Context context, int index, ArrayList<String> urls) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.lornevo.ui.photoviewer.ImagePagerActivity");
        intent.putExtra("image_index", index);
        intent.putStringArrayListExtra("image_urls", urls);
        start(context, intent);
    }

    /** Opens the chat picture viewer on one picture message. */
    public static void call4ImageBrower(Context context, ThumbnailMediaTopic topic, boolean isDestruct, Long curReadedSeq, boolean showGalleryIcon) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.lornevo.ui.photoviewer.ImagePagerActivityEx");
        intent.putExtra("image_topic", topic);
        intent.putExtra("isDestruct", isDestruct);
        intent.putExtra("curReadedSeq", curReadedSeq == null ? 0L : curReadedSeq);
        intent.putExtra("isNeedShowGalleryIcon", showGalleryIcon);
        start(context, intent);
    }
}
