package com.calviren.tccore.modules.imclient.data;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.UUID;

/**
 * Data sent to or received from the IM server under a content type. The content on the wire is
 * the JSON of the subclass's own fields; id, time and contentType travel beside it.
 */
public class IMData {

    @JSONField(serialize = false)
    private String id;
    @JSONField(serialize = false)
    private long time;
    @JSONField(serialize = false)
    private String contentType;

    /**
     * A new instance of clz with a fresh id, the current time and the given content type.
     */
    public static <T extends IMData> T buildSendingData(String contentType, Class<T> clz) {
        try {
            T data = clz.newInstance();
            IMData imData = data;
            imData.id = UUID.randomUUID().toString();
            imData.time = System.currentTimeMillis();
            imData.contentType = contentType;
            return data;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException("Cannot build " + clz.getName(), e);
        }
    }

    /**
     * A received content of the given type, parsed into clz.
     */
    public static <T extends IMData> T fromContent(String id, long time, String contentType, String content, Class<T> clz) {
        T data = JSON.parseObject(content, clz);
        IMData imData = data;
        imData.id = id;
        imData.time = time;
        imData.contentType = contentType;
        return data;
    }

    @JSONField(serialize = false)
    public String getId() {
        return id;
    }

    @JSONField(serialize = false)
    public long getTime() {
        return time;
    }

    @JSONField(serialize = false)
    public String getContentType() {
        return contentType;
    }

    /**
     * The content part of the wire form.
     */
    public String toContent() {
        return JSON.toJSONString(this);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " id " + id + " contentType " + contentType + " time " + time;
    }
}
