/*
 * Message payload with type code 16 carrying an ID, routing fields (server, service, target users,
 * user service), content type and encode, the content bytes and a send time. resurrect and
 * persistent convert between these fields and the held data bytes in one of two encodings:
 * protobuf when the encode flag is 1, and UTF-8 JSON text when it is 10. The protobuf form carries
 * only id, service, contentType, contentEncode and content; the JSON form also carries server,
 * userIds and userService. Construction fills server and service from Config.
 */
package com.lornevo.new_im.transport.tcp.data;

import com.lornevo.new_im.Config;
import com.lornevo.new_im.transport.CoreException;
import com.lornevo.new_im.util.PBUtils;
import com.lornevo.view.util.json.Json;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.orhanobut.logger.Logger;
import com.zensalix.generated.mobile.MobilePB;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class IncomingData extends TCPMessage {
    /**
     * 消息ID
     */
    private String id;
    /**
     * 发送的服务器
     */
    private String server;
    /**
     * 指定的服务
     */
    private String service;

    /**
     * 目标用户
     */
    private String[] userIds;
    /**
     * 内容类型
     */
    private String contentType;
    /**
     * 内容编码类型
     */
    private Integer contentEncode;
    /**
     * 消息本体内容
     */
    private byte[] content;
    /**
     * 发送的时间
     */
    private Long sendTime;
    /**
     * 用户指定的服务
     */
    private String userService;

    /**
     * Config.imLoginData must be set before construction, since its server becomes the default;
     * both defaults stay unless a decode or a setter replaces them.
     */
    public IncomingData() {
        super((byte) 16);
        this.server = Config.imLoginData.getServer();
        this.service = Config.service;
    }

    @Override
    public void resurrect() throws CoreException {
        byte[] bytes = getData();
        Byte type = getEncode();
        // With no bytes the fields keep their current values.
        if (bytes == null) {
            return;
        }
        if (type == 1) {
            // PB解析
            try {
                MobilePB.IncomingData data = MobilePB.IncomingData.parseFrom(bytes);
                // Fields are copied only when present in the message, so absent ones keep their
                // prior values, including the server and service defaults from the constructor.
                if (PBUtils.hasField(data, MobilePB.IncomingData.getDescriptor(), "id"))
                    setId(data.getId());
                if (PBUtils.hasField(data, MobilePB.IncomingData.getDescriptor(), "service"))
                    setService(data.getService());
                if (PBUtils.hasField(data, MobilePB.IncomingData.getDescriptor(), "contentType"))
                    setContentType(data.getContentType());
                if (PBUtils.hasField(data, MobilePB.IncomingData.getDescriptor(), "contentEncode"))
                    setContentEncode(data.getContentEncode());
                // Protobuf returns an empty ByteString for an absent bytes field, so content
                // becomes an empty array rather than staying null.
                ByteString bs = data.getContent();
                if (bs != null) {
                    setContent(bs.toByteArray());
                }
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
                throw new CoreException(123, "PB parse data failed, " + e.getMessage());
            }
        } else if (type == 10) {
            // JSON解析
            try {
                String json = new String(bytes, "UTF-8");
                // Parses into a temporary instance, then copies its fields across; sendTime is not
                // among them, so it keeps its current value.
                IncomingData tmp = Json.getInstance().fromJson(json, IncomingData.class);
                setId(tmp.id);
                setUserIds(tmp.userIds);
                setServer(tmp.server);
                setService(tmp.service);
                setContentType(tmp.contentType);
                setContentEncode(tmp.contentEncode);
                setUserService(tmp.userService);
                setContent(tmp.content);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            throw new CoreException(324, "Encoder chatType doesn't be found for resurrect");
        }
    }

    @Override
    public void persistent() throws CoreException {
        byte type = getEncode();
        // Encode 1: only fields that are non-null go on the builder, since protobuf setters reject
        // null.
        if (type == 1) {
            MobilePB.IncomingData.Builder builder = MobilePB.IncomingData.newBuilder();
            if (this.service != null) {
                builder.setService(this.service);
            }
            if (this.content != null) {
                // copyFrom copies the array, so later changes to content do not alter the built
                // message.
                builder.setContent(ByteString.copyFrom(this.content));
            }
            if (this.contentType != null) {
                builder.setContentType(this.contentType);
            }
            if (this.contentEncode != null) {
                builder.setContentEncode(this.contentEncode);
            }
            if (this.id != null) {
                builder.setId(this.id);
            }
            // Replaces the held data with the encoded bytes and keeps encode 1.
            setData(builder.build().toByteArray());
            setEncode((byte) 1);
        } else if (type == 10) {
            // Encode 10: the fields are copied into a fresh instance and that instance is
            // serialized, so this object's current data buffer is not what goes into the JSON;
            // sendTime is not copied.
            IncomingData data = new IncomingData();
            data.setServer(this.server);
            data.setService(this.service);
            data.setContent(this.content);
            data.setContentType(this.contentType);
            data.setContentEncode(this.contentEncode);
            data.setUserIds(this.userIds);
            data.setId(this.id);
            data.setUserService(this.userService);
            String json = Json.getInstance().toJson(data);
            try {
                setData(json.getBytes("UTF-8"));
                // The encode flag is set only after the bytes are produced, which keeps data and
                // flag in step.
                setEncode((byte) 10);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Logger.e(e, e.getMessage());
            }
        } else {
            throw new CoreException(123, "Encoder chatType doesn't be found for persistent");
        }
    }

    @Override
    public String getId() {
        return id == null ? "" : id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public String getServer() {
        return server == null ? "" : server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    @Override
    public String getService() {
        return service == null ? "" : service;
    }

    @Override
    public void setService(String service) {
        this.service = service;
    }

    /**
     * Returned as is and may be null; the array is not copied.
     */
    public String[] getUserIds() {
        return userIds;
    }

    public void setUserIds(String[] userIds) {
        this.userIds = userIds;
    }

    @Override
    public String getContentType() {
        return contentType == null ? "" : contentType;
    }

    @Override
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    @Override
    public Integer getContentEncode() {
        return contentEncode;
    }

    @Override
    public void setContentEncode(Integer contentEncode) {
        this.contentEncode = contentEncode;
    }

    @Override
    public byte[] getContent() {
        return content;
    }

    @Override
    public void setContent(byte[] content) {
        this.content = content;
    }

    /**
     * The time accessors read and write sendTime.
     */
    @Override
    public Long getTime() {
        return sendTime;
    }

    @Override
    public void setTime(Long time) {
        this.sendTime = time;
    }

    public String getUserService() {
        return userService == null ? "" : userService;
    }

    public void setUserService(String userService) {
        this.userService = userService;
    }

    /**
     * Arrays.toString prints userIds and content element by element instead of as array
     * references.
     */
    @Override
    public String toString() {
        return "IncomingData{" +
                "id='" + id + '\'' +
                ", server='" + server + '\'' +
                ", service='" + service + '\'' +
                ", userIds=" + Arrays.toString(userIds) +
                ", contentType='" + contentType + '\'' +
                ", contentEncode=" + contentEncode +
                ", content=" + Arrays.toString(content) +
                ", sendTime=" + sendTime +
                ", userService='" + userService + '\'' +
                '}';
    }
}
