// Stand-in for CameraView (com.cjt2325.cameralibrary), which no registry serves:
// screen sizes and units, the phone's image store read newest first, date labels for it, the
// fading between the photo strip and the full gallery as the bottom sheet slides, vibration.
package com.cjt2325.cameralibrary.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Utility {

    public static int WIDTH;
    public static int HEIGHT;

    /** Keeps the screen's width and height in WIDTH and HEIGHT. */
    public static void getScreenSize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        WIDTH = metrics.widthPixels;
        HEIGHT = metrics.heightPixels;
    }

    public static float convertDpToPixel(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /** The height of the navigation bar below the app in portrait, 0 when there is none. */
    public static int getSoftButtonsBarSizePort(Activity activity) {
        DisplayMetrics usable = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(usable);
        DisplayMetrics real = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        return Math.max(0, real.heightPixels - usable.heightPixels);
    }

    /** The phone's images, newest first, with their id, file path and date taken; null if unreadable. */
    public static Cursor getCursor(Context context) {
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_TAKEN};
        try {
            return context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** "Today", "Yesterday", "This week", "This month", else the month and year of the date. */
    public static String getDateDifference(Context context, Calendar date) {
        Calendar now = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (sameDay(date, now)) {
            return "Today";
        }
        if (sameDay(date, yesterday)) {
            return "Yesterday";
        }
        if (date.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && date.get(Calendar.WEEK_OF_YEAR) == now.get(Calendar.WEEK_OF_YEAR)) {
            return "This week";
        }
        if (date.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && date.get(Calendar.MONTH) == now.get(Calendar.MONTH)) {
            return "This month";
        }
        return new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(date.getTime());
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * slideOffset runs from 0 (sheet collapsed: photo strip and capture bar show) to 1 (sheet
     * expanded: the gallery grid, its top bar and the status bar background show).
     */
    public static void manipulateVisibility(Activity activity, float slideOffset, View instantList,
                                            View gallery, View statusBarBg, View topbar, View clickMe,
                                            View sendButton, boolean isLongSelection, View captureLayout) {
        float hidden = 1f - slideOffset;
        setAlpha(instantList, hidden);
        setAlpha(captureLayout, hidden);
        setAlpha(clickMe, hidden);
        setAlpha(gallery, slideOffset);
        setAlpha(topbar, slideOffset);
        setAlpha(statusBarBg, slideOffset);
        if (slideOffset == 0f) {
            setVisibility(gallery, View.INVISIBLE);
            setVisibility(topbar, View.GONE);
            setVisibility(instantList, View.VISIBLE);
            setVisibility(captureLayout, View.VISIBLE);
            if (isLongSelection) {
                setVisibility(sendButton, View.VISIBLE);
            }
        } else {
            setVisibility(topbar, View.VISIBLE);
            setVisibility(gallery, View.VISIBLE);
            if (slideOffset == 1f) {
                setVisibility(instantList, View.GONE);
                setVisibility(captureLayout, View.GONE);
            }
        }
    }

    private static void setAlpha(View view, float alpha) {
        if (view != null) {
            view.setAlpha(alpha);
        }
    }

    private static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public static void vibe(Context context, long millis) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(millis);
        }
    }
}
