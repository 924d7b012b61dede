/*
 * Checks whether the camera, audio recording and external storage permissions are still missing.
 * If any are, it starts a runtime request for just those and returns true.
 */
package com.lornevo.webrtc_conference;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    public static boolean isNeedRequestPermission(Activity activity) {
        // Before API 23, permissions are granted at install time, so nothing is requested and
        // false is returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { // API 23
            return false;
        }
        return isNeedRequestPermission(activity, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

    }

    private static boolean isNeedRequestPermission(Activity activity, String... pers) {
        List<String> needRequestPermissionList = new ArrayList<>();
        for (String per : pers) {
            if (checkPermission(activity, per) != PackageManager.PERMISSION_GRANTED) {
                needRequestPermissionList.add(per);
            }
        }
        if (needRequestPermissionList.size() > 0) {
            // The request is asynchronous. True only means a request was started, with request
            // code 0, and the user's answer arrives later through the activity's permission result
            // callback.
            ActivityCompat.requestPermissions(activity, needRequestPermissionList.toArray(new String[needRequestPermissionList.size()]), 0);
            return true;
        }
        return false;
    }

    private static int checkPermission(Activity activity, String permiss) {
        return ContextCompat.checkSelfPermission(activity, permiss);
    }
}
