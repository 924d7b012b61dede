/*
 * Source-retained int annotation, checked by lint, restricting a call type to AUDIO_CALL (1) or
 * VIDEO_CALL (2).
 */
package com.calviren.views.type;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({ WebRTCCallType.AUDIO_CALL, WebRTCCallType.VIDEO_CALL })
@Retention(RetentionPolicy.SOURCE)
public @interface WebRTCCallType {

    /**
     * 语音呼叫
     */
    int AUDIO_CALL = 1;

    /**
     * 视频呼叫
     */
    int VIDEO_CALL = 2;

}
