package com.lornevo.util;

import android.text.TextUtils;
import android.util.Log;

import com.lornevo.hailstorm.push.FCMPushUtil;
import com.lornevo.hailstorm.push.PushUtil;
import com.lornevo.runtime.Runtime;

public class ConfUtil {

    private static final String TAG = "ConfUtil";

    /**
     * The URL (the "host_account" setting, else the default) is non-empty, so setAccountServer
     * always stores it. A non-empty wholeDomain still
     * wins in Conf.getAccountServer.
     */
    public static void initConf() {
        String accountUrl = com.lornevo.http.NetClient.host("account", "https://accounts.messenger.example");
        Log.d(TAG, "initConf: accountUrl == " + accountUrl);
        Conf.setAccountServer(accountUrl);
    }

    /**
     * The result is either the raw device token or the stored FCM token with an "FCM_" prefix, so
     * callers can tell the two kinds apart.
     */
    public static String getJudgedAcuToken(){
        String result = Runtime.getInstance().getDeviceToken();
        PushUtil.isChinaSimService();
        // Prefer the FCM token; if none is stored yet, keep the device token and fetch the FCM token asynchronously.
        String fcmPushToken = FCMPushUtil.getFCMPushTokenFromSp();
        if (!TextUtils.isEmpty(fcmPushToken)) {
            result = "FCM_" + fcmPushToken;
            LogEx.d(TAG, "getAcuToken: fcmPushToken : " + fcmPushToken);
        } else {
            FCMPushUtil.getFCMPushTokenAsync();
        }
        return result;
    }

    /**
     * Falls back to Runtime's device token whenever no token was stored, so the result is empty
     * only if that is empty too.
     */
    public static String getLatestUpdatedAcuToken() {
        String token = PushUtil.getLatestUpdatedAcuTokenFromSp();
        if (TextUtils.isEmpty(token)) {
            Log.d(TAG, "getLatestUpdatedAcuToken: " + "getLatestUpdatedAcuTokenFromSp == null !! will use uuid replace");
            token = Runtime.getInstance().getDeviceToken();
        }
        Log.d(TAG, "getLatestUpdatedAcuToken: " + "token present == " + !TextUtils.isEmpty(token));
        return token;
    }
}
