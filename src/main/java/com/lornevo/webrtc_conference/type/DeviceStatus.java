/*
 * Int constants marking a device as open or closed, kept only at source level.
 */
package com.lornevo.webrtc_conference.type;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Description：设备状态
 */
@Retention(RetentionPolicy.SOURCE)
public @interface DeviceStatus {
    int Open = 1;
    int Close = 2;
}
