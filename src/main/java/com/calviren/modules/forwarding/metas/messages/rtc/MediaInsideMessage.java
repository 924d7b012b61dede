/*
 * Generic JSON message pairing an action name with typed content. The constants name the SDP
 * offer, SDP answer and ICE candidate actions.
 */
package com.calviren.modules.forwarding.metas.messages.rtc;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

public class MediaInsideMessage<T> {
    public static final String ACTION_SDP_OFFER = "sdpOffer";
    public static final String ACTION_SDP_ANSWER = "sdpAnswer";
    public static final String ACTION_ICE_CANDIDATE = "candidate";

    /**
     * Passing clazz to the TypeReference binds T to that class, so content is deserialized as a
     * clazz instance.
     */
    public static <T> MediaInsideMessage<T> from(String json, Class<T> clazz) {
        return JSON.parseObject(json, new TypeReference<MediaInsideMessage<T>>(clazz) {
        });
    }
    /**
     * Untyped variant: content is read as Object.
     */
    public static MediaInsideMessage<Object> from(String json) {
        return JSON.parseObject(json, new TypeReference<MediaInsideMessage<Object>>() {
        });
    }

    private String action;
    private T content;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public T getContent() {
        return content;
    }

    public void setContent(T content) {
        this.content = content;
    }
}
