/*
 * Hides the soft keyboard through an InputMethodManager that the static init stores for later
 * calls.
 */
package com.lornevo.view.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;

public final class KeyboardManager {

    private static InputMethodManager sInputMethodManager;

    public static void init(Context context) {
        sInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * init must have run first, or sInputMethodManager is null and this call throws. Flag 0 hides
     * the keyboard unconditionally.
     */
    public void hide(@NonNull final View view) {
        sInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
