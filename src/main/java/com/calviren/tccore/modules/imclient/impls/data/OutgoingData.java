package com.calviren.tccore.modules.imclient.impls.data;

/**
 * Data that the IM server pushes to this client, for a content type that has no registered
 * IMData class: its content stays the raw UTF-8 bytes.
 */
public class OutgoingData {

    private final String id;
    private final long time;
    private final String contentType;
    private final byte[] content;

    public OutgoingData(String id, long time, String contentType, byte[] content) {
        this.id = id;
        this.time = time;
        this.contentType = contentType;
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public long getTime() {
        return time;
    }

    public String getContentType() {
        return contentType;
    }

    public byte[] getContent() {
        return content;
    }
}
