/*
 * Limits heartbeat type strings to ping or pong through a source-only StringDef check.
 */
package com.lornevo.webrtc_conference;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@StringDef({HeartBeatType.PING, HeartBeatType.PONG})
public @interface HeartBeatType {
    String PING = "ping";
    String PONG = "pong";
}
