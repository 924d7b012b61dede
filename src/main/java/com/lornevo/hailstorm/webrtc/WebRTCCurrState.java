/*
 * Integer codes for the current WebRTC state, grouped in a source-only annotation so they can tag
 * int values without being kept in compiled classes.
 */
package com.lornevo.hailstorm.webrtc;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface WebRTCCurrState {
    /**
     * Fields of an annotation type are implicitly public static final, so these are constants.
     */
    public static int NEW_PEER_STATE = 2;
    public static int PEER_STATE = 4;
}
