/*
 * Process-wide singleton that shows toasts through whichever Activity was last passed to init,
 * posting each toast to that Activity's UI thread. Calls made before init or after release are
 * dropped without any error.
 */
package com.lornevo.ui.util;

import android.app.Activity;
import android.widget.Toast;

public class ToastHelper {

    private Activity activity;

    /**
     * The holder class is loaded only on the first getInstance call, so the single instance is
     * created lazily without explicit locking.
     */
    private static class SingletonHolder{
        private static final ToastHelper INSTANCE = new ToastHelper();
    }

    public static ToastHelper getInstance() {
        return ToastHelper.SingletonHolder.INSTANCE;
    }

    public void init(Activity activity){
        this.activity = activity;
    }

    public void show(final CharSequence text, final int duration) {
        // Copying the field to a local keeps the null check and the posted toast on the same
        // Activity, even if release runs in between.
        final Activity current = activity;
        if (current != null) {
            current.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(current, text, duration).show();
                }
            });
        }

    }

    /**
     * Clears the Activity reference; until init is called again, show does nothing.
     */
    public void release(){
        activity = null;
    }

}
