package com.calviren.views.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission helper that checks permissions and, when any are missing, requests them in
 * the same call.
 */
public class PermissionUtil {

    /**
     * Check to see we have the necessary permissions, and Request them if we do not.
     */
    public static boolean isNeedRequestPermission(Activity activity) {

        // Below API 23 permissions are granted at install, so nothing is requested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        // Camera, microphone and storage are checked together, and any missing ones go into a
        // single request.
        return isNeedRequestPermission(activity, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 判断是否需要申请权限
     *
     * @param activity    activit
     * @param permissions 权限列表
     * @return true(需要申请), false(不需要申请)
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static boolean isNeedRequestPermission(Activity activity, String... permissions) {
        // Only permissions not yet granted are collected and requested.
        List<String> permissionList = new ArrayList<>();
        // 判断权限是否授予
        for (String permission : permissions) {
            if (checkPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                // 添加未授予权限
                permissionList.add(permission);
            }
        }
        // Request code 0. A true result means a request dialog is pending, not that permission was
        // refused.
        if (permissionList.size() > 0) {
            // 请求权限
            ActivityCompat.requestPermissions(activity, permissionList.toArray(new String[permissionList.size()]), 0);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 检查权限
     *
     * @param activity   activity
     * @param permission 权限
     */
    private static int checkPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission);

    }
}
