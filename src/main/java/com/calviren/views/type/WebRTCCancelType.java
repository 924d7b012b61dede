package com.calviren.views.type;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 网络视频通话cancel reason
 */
@IntDef({WebRTCCancelType.IN_USE, WebRTCCancelType.REJECT, WebRTCCancelType.REJECT_AFTER_ANSWER})
@Retention(RetentionPolicy.SOURCE)
public @interface WebRTCCancelType {

    /**
     * in use
     */
    int IN_USE = 1;

    /**
     * 拒绝通话
     */
    int REJECT = 2;

    /**
     * 双方接受通话，还未接通的时候可以挂断-
     */
    int REJECT_AFTER_ANSWER = 3;
}
