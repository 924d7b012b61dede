/*
 * Result codes CameraActivity sets: Result_Capture for images, Result_Record for recorded videos.
 */
package com.lornevo.activities.camera;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface CameraResultCode {
    int Result_Capture = 501;
    int Result_Record = 502;
}
