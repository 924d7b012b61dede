package com.lornevo.util;

import android.text.TextUtils;

import com.lornevo.runtime.Runtime;

/**
 * Whether a user is logged in.
 */
public class AccountUtils {

    private AccountUtils() {
    }

    public static boolean isSidExist() {
        return !TextUtils.isEmpty(Runtime.getInstance().getSid());
    }

    /** True when the logged-in user is known (an id and a user record). */
    public static boolean isUserIntegrate() {
        Runtime rt = Runtime.getInstance();
        return rt.getCurrentUser() != null && !TextUtils.isEmpty(rt.getUserId());
    }
}
