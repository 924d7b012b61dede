package com.lornevo.util;

import android.content.Context;

/**
 * Fills the placeholders of a translated string.
 */
public class I18nUtils {

    private I18nUtils() {
    }

    /** The string resource with its %s (or %1$s ...) placeholders filled in order. */
    public static String formatString(Context context, int resId, String... args) {
        String pattern = context.getString(resId);
        if (args == null || args.length == 0) {
            return pattern;
        }
        return String.format(pattern, (Object[]) args);
    }
}
