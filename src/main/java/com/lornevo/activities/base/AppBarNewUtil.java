package com.lornevo.activities.base;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.lornevo.R;

/**
 * Gives the action bar of the newer screens their common look: the app bar colour, no shadow,
 * and the given back arrow.
 */
public class AppBarNewUtil {

    public static void setBackgroundDrawable(ActionBar actionBar, Context context) {
        if (actionBar == null || context == null) {
            return;
        }
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.app_bar_new_bg)));
        actionBar.setElevation(0);
    }

    public static void setHomeAsUpIndicatorLogic(ActionBar actionBar, int resId) {
        if (actionBar == null) {
            return;
        }
        actionBar.setHomeAsUpIndicator(resId);
    }
}
