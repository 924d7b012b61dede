/*
 * Source-retained int annotation limiting a device status value to Open (1) or Close (2).
 */
package com.calviren.views.status;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

//设备状态
@IntDef({DeviceStatus.Open, DeviceStatus.Close})
@Retention(RetentionPolicy.SOURCE)
public @interface DeviceStatus {
	int Open = 1;   // 打开
	int Close = 2;  // 关闭
}
