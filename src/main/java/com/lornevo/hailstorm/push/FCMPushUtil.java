/*
 * Manages the Firebase push token. getFCMPushTokenAsync asks FirebaseInstanceId for the token,
 * saves it with an "FCM_" prefix in the "sysContant" shared preferences and sends the bare token
 * to the server. saveFCMPushToken2Sp and getFCMPushTokenFromSp write and read that stored value,
 * and FCMMessagingService.onNewToken uses the same save path.
 */
package com.lornevo.hailstorm.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;

import com.lornevo.runtime.Runtime;
import com.lornevo.util.LogEx;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public class FCMPushUtil {

    private static final String TAG = "FCMPushUtil";

    /**
     * 异步获取FCM token，保存到SP并更新到服务器
     */
    public static void getFCMPushTokenAsync() {
        // The Play Services availability result is only logged; the token request below runs
        // whatever the result is.
        Log.d(TAG, "getFCMPushTokenAsync: " +
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(Runtime.getInstance().getContext()));

        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(Runtime.getInstance().getContext());


        // The try only covers exceptions thrown while starting the request; anything thrown later
        // inside the callback is not caught here.
        try {
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(@NonNull Task<InstanceIdResult> task) {
                    // On failure or an empty result nothing is saved or sent, so the previously
                    // stored token stays in place.
                    if (!task.isSuccessful()) {
                        Log.d(TAG, "getFCMPushToken onComplete: get fcm token failed");
                            return;
                    }
                    if (task.getResult() == null) {
                            return;
                    }

                    String fcmToken = task.getResult().getToken();
                    String fcmPushToken = "FCM_" + fcmToken;
                    saveFCMPushToken2Sp(fcmPushToken);

                    // Unlike onNewToken, this path sends the token to the server without checking
                    // for a session id.
                    PushUtil.updateNewToken2Server(fcmToken);
                    Log.d(TAG, "getFCMPushToken onComplete: fcmToken == " + fcmToken);
                }
            });

        } catch (Exception e) {
            Log.e(TAG, "getFCMPushTokenAsync: ", e);
        }
    }

    /**
     * 保存到SP
     * @param token
     */
    public static void saveFCMPushToken2Sp(String token) {
        SharedPreferences sharedPreferences = Runtime.getInstance().getContext()
                .getSharedPreferences("sysContant", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // apply updates the in-memory preferences at once and writes to disk asynchronously, so a
        // read that follows sees the new value.
        editor.putString("FCMPushToken", token);
        editor.apply();
    }

    /**
     * 从SP拿
     */
    public static String getFCMPushTokenFromSp() {
        // The returned value keeps its "FCM_" prefix, or is the given default when nothing was
        // saved.
        String fcmPushToken = Runtime.getInstance().getContext()
                .getSharedPreferences("sysContant", Context.MODE_PRIVATE)
                .getString("FCMPushToken", "");
        LogEx.d(TAG, "getFCMTokenFromSp() fcmPushToken sp = " + fcmPushToken);

        return fcmPushToken;
    }
}
