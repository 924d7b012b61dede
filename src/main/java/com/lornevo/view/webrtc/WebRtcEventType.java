/*
 * Lists the string values a WebRTC signalling message type may take. The StringDef annotation is
 * kept only in source, and lint uses it to check that any string annotated with this type is one
 * of these constants.
 */
package com.lornevo.view.webrtc;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 *
 * 处理webrtc socket.ion消息的类型
 *
 */
@Retention(RetentionPolicy.SOURCE)
@StringDef({WebRtcEventType.OFFER, WebRtcEventType.ANSWER, WebRtcEventType._ICE_CANDIDATE
        , WebRtcEventType.NEW_PEERS, WebRtcEventType.PEERS, WebRtcEventType.READY
        , WebRtcEventType._NOTICE})
public @interface WebRtcEventType {
    /**
     * offer
     */
    String OFFER = "_offer";

    /**
     * answer
     */
    String ANSWER = "_answer";

    String _ICE_CANDIDATE = "_ice_candidate";

    String NEW_PEERS = "_new_peer";

    String PEERS = "_peers";

    String READY = "_ready";

    String _NOTICE = "_notice";
}
