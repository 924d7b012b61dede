package com.lornevo.new_im.transport.tcp.data;

/**
 * Fields shared by the message and data frames: id, sender, send time, service and the typed
 * content.
 */
public abstract class TCPMessage extends Data {
    protected String id;
    protected String userId;
    protected Long time;
    protected String service;
    protected String contentType;
    protected Integer contentEncode;
    protected byte[] content;

    public TCPMessage(byte type) {
        super(type);
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public Integer getContentEncode() {
        return contentEncode;
    }

    public void setContentEncode(Integer contentEncode) {
        this.contentEncode = contentEncode;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }
}
