/*
 * Stores and reads the XM push token under the key "XMPushToken" in the same "sysContant"
 * preferences that PushUtil uses.
 */
package com.lornevo.hailstorm.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.lornevo.runtime.Runtime;

public class XMPushUtil {
    private static final String TAG = "XMPushUtil";

    public static void saveXMPushToken2Sp(String token) {
        SharedPreferences.Editor edit = Runtime.getInstance().getContext().getSharedPreferences("sysContant", Context.MODE_PRIVATE).edit();
        edit.putString("XMPushToken", token);
        // apply() writes in the background, unlike commit() in PushUtil; readers in the same
        // process see the new value at once.
        edit.apply();
    }

    public static String getXMPushTokenFromSp() {
        // Returns null, not "", when no token was saved; PushUtil.isPushServiceWorked checks for
        // that.
        return Runtime.getInstance().getContext().getSharedPreferences("sysContant",
                Context.MODE_PRIVATE).getString("XMPushToken",
                null);
    }
}
