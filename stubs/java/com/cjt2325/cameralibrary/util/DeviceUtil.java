// Stand-in for CameraView (com.cjt2325.cameralibrary), which no registry serves:
// names the device.
package com.cjt2325.cameralibrary.util;

import android.os.Build;

public class DeviceUtil {

    public static String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
