/*
 * Int constants distinguishing audio calls from video calls; the annotation is retained only in
 * source.
 */
package com.lornevo.webrtc_conference.type;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Description：WebRTC视频通话类型
 */
@Retention(RetentionPolicy.SOURCE)
public @interface WebRTCCallType {
    int AUDIO_CALL = 1;
    int VIDEO_CALL = 2;
}
