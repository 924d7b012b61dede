package com.lornevo.webrtc_conference.type;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Description：取消通话类型
 */
@Retention(RetentionPolicy.SOURCE)
public @interface WebRTCCancelType {
    /**
     * Values start at 1, so 0 never names a cancel type.
     */
    int IN_USE = 1;//ring and in use
    int REJECT = 2;//reject call
    int REJECT_AFTER_ANSWER = 3;//reject after answer
}
