/*
 * Holds one process-wide InputMethodManager so views can hide the soft keyboard; init must run
 * before hide, or sInputMethodManager is still null.
 */
package me.alnerix.imaging;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class KeyboardManager {

    private static InputMethodManager sInputMethodManager;

    public static void init(Context context) {
        sInputMethodManager = (InputMethodManager) context.getSystemService
                (Context.INPUT_METHOD_SERVICE);
    }

    public static void hide(View inputView) {
        sInputMethodManager.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
    }
}
