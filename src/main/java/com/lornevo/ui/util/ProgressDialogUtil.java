package com.lornevo.ui.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lornevo.R;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * One modal progress dialog per screen: shown by showLoading/showWaiting, closed by dismiss with
 * the same context. Showing again on a screen replaces the dialog it already has.
 */
public class ProgressDialogUtil {

    private static final Map<Context, WeakReference<ProgressDialog>> DIALOGS = new WeakHashMap<>();

    public static void showLoading(Context context) {
        showLoading(context, null);
    }

    /** A cancelable "loading" dialog; back cancels it and calls the listener. */
    public static void showLoading(Context context, DialogInterface.OnCancelListener listener) {
        show(context, R.string.progress_loading, listener, true);
    }

    /** A "please wait" dialog that back cancels only when cancelable. */
    public static void showWaiting(Context context, DialogInterface.OnCancelListener listener, boolean cancelable) {
        show(context, R.string.progress_waiting, listener, cancelable);
    }

    private static synchronized void show(Context context, int message, DialogInterface.OnCancelListener listener, boolean cancelable) {
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        dismiss(context);
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(message));
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(listener);
        DIALOGS.put(context, new WeakReference<>(dialog));
        dialog.show();
    }

    public static synchronized void dismiss(Context context) {
        WeakReference<ProgressDialog> ref = DIALOGS.remove(context);
        ProgressDialog dialog = ref != null ? ref.get() : null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // the window is already gone with its activity
            }
        }
    }
}
