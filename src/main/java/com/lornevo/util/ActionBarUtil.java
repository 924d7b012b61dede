package com.lornevo.util;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import androidx.core.content.ContextCompat;

import com.lornevo.R;

/**
 * The app's look of the platform action bar.
 */
public class ActionBarUtil {

    private ActionBarUtil() {
    }

    public static void setBackgroundDrawable(ActionBar bar, Context context) {
        if (bar != null) {
            bar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.actionbar_bg)));
        }
    }

    public static void setHomeAsUpIndicatorLogic(ActionBar bar, int resId) {
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setHomeAsUpIndicator(resId);
        }
    }
}
