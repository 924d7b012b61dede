/*
 * Login identity payload with type code 1, holding the session, user, device, app and SDK details.
 * persistent encodes the non-null fields into protobuf bytes and marks the encode as 1. resurrect
 * parses such bytes back, setting only the fields present in the message. Both support only encode
 * 1 and throw CoreException otherwise. String getters turn null into an empty string, while
 * terminal and sdkVersion stay nullable.
 */
package com.lornevo.new_im.transport.tcp.data;

import com.lornevo.new_im.transport.CoreException;
import com.lornevo.new_im.util.PBUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.zensalix.generated.mobile.MobilePB;

public class Identity extends Data {
    /**
     * 本次通讯的ID
     */
    private String id;
    /**
     * 会话标识符
     */
    private String sessionId;
    /**
     * 终端
     */
    private Byte terminal;
    /**
     * 用户id
     */
    private String userId;
    /**
     * 设备token
     */
    private String deviceToken;
    /**
     * 服务
     */
    private String service;
    /**
     * 提供给API用的
     */
    private String key;
    /**
     * 应用ID
     */
    private String appId;
    /**
     * 应用授权码
     */
    private String code;
    /**
     * SDK版本
     */
    private Integer sdkVersion;


    /**
     * Type code 1 is the one DataVersioning.getData maps to Identity.
     */
    public Identity() {
        super((byte) 1);
    }

    @Override
    public void persistent() throws CoreException {
        if (getEncode() == 1) {
            MobilePB.Identity.Builder builder = MobilePB.Identity.newBuilder();
            // Each field is set only when non-null, because protobuf builder setters reject null;
            // unset fields are simply absent in the encoded message.
            if (appId != null) {
                builder.setAppId(appId);
            }
            if (code != null) {
                builder.setCode(code);
            }
            if (deviceToken != null) {
                builder.setDeviceToken(deviceToken);
            }
            if (key != null) {
                builder.setKey(key);
            }
            if (sdkVersion != null) {
                builder.setSdkVersion(sdkVersion);
            }
            if (service != null) {
                builder.setService(service);
            }
            if (sessionId != null) {
                builder.setSessionId(sessionId);
            }
            if (terminal != null) {
                builder.setTerminal(terminal);
            }
            if (userId != null) {
                builder.setUserId(userId);
            }
            if (id != null) {
                builder.setId(id);
            }
            // Replaces the held data with the encoded bytes and records encode 1, so a later
            // resurrect can read them back.
            setData(builder.build().toByteArray());
            setEncode((byte) 1);
        } else {
            throw new CoreException(213, "Encoder chatType doesn't be found for persistent");
        }
    }

    @Override
    public void resurrect() throws CoreException {
        byte[] bytes = getData();
        Byte type = getEncode();
        // With no bytes or no encode flag there is nothing to decode, so the fields keep their
        // current values and no error is raised.
        if (bytes == null || type == null) {
            return;
        }
        if (type == 1) {
            // PB解析
            try {
                MobilePB.Identity identity = MobilePB.Identity.parseFrom(bytes);
                // Each field is copied only if present, checked by name through the descriptor, so
                // fields missing from the message keep their previous values instead of being
                // overwritten with protobuf defaults.
                if (PBUtils.hasField(identity, MobilePB.Identity.getDescriptor(), "userId"))
                    setUserId(identity.getUserId());
                if (PBUtils.hasField(identity, MobilePB.Identity.getDescriptor(), "appId"))
                    setAppId(identity.getAppId());
                if (PBUtils.hasField(identity, MobilePB.Identity.getDescriptor(), "code"))
                    setCode(identity.getCode());
                if (PBUtils.hasField(identity, MobilePB.Identity.getDescriptor(), "deviceToken"))
                    setDeviceToken(identity.getDeviceToken());
                if (PBUtils.hasField(identity, MobilePB.Identity.getDescriptor(), "id"))
                    setId(identity.getId());
                if (PBUtils.hasField(identity, MobilePB.Identity.getDescriptor(), "key"))
                    setKey(identity.getKey());
                if (PBUtils.hasField(identity, MobilePB.Identity.getDescriptor(), "sessionId"))
                    setSessionId(identity.getSessionId());
                if (PBUtils.hasField(identity, MobilePB.Identity.getDescriptor(), "sdkVersion"))
                    setSdkVersion(identity.getSdkVersion());
                if (PBUtils.hasField(identity, MobilePB.Identity.getDescriptor(), "service"))
                    setService(identity.getService());
                // The cast narrows the terminal value to a byte, so a value outside -128 to 127
                // wraps.
                if (PBUtils.hasField(identity, MobilePB.Identity.getDescriptor(), "terminal"))
                    setTerminal((byte) identity.getTerminal());
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
                // Malformed bytes surface as CoreException, which DataVersioning.get logs before
                // returning null.
                throw new CoreException(123, "PB parse data failed, " + e.getMessage());
            }
        } else {
            // Any encode other than 1, such as the JSON value 10 that IncomingData handles, is
            // rejected here.
            throw new CoreException(321, "Encoder chatType doesn't be found for resurrect");
        }
    }

    /**
     * Like the other String getters, this turns null into an empty string, so an unset ID cannot
     * be told apart from an empty one.
     */
    @Override
    public String getId() {
        return id == null ? "" : id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSessionId() {
        return sessionId == null ? "" : sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Unlike the String fields, terminal and sdkVersion are returned as is and may be null.
     */
    public Byte getTerminal() {
        return terminal;
    }

    public void setTerminal(Byte terminal) {
        this.terminal = terminal;
    }

    public String getUserId() {
        return userId == null ? "" : userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDeviceToken() {
        return deviceToken == null ? "" : deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getService() {
        return service == null ? "" : service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getKey() {
        return key == null ? "" : key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getAppId() {
        return appId == null ? "" : appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getCode() {
        return code == null ? "" : code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Integer getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(Integer sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    /**
     * Prints the raw fields, so unset ones show as null rather than the empty strings the getters
     * return.
     */
    @Override
    public String toString() {
        return "Identity{" +
                "id='" + id + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", terminal=" + terminal +
                ", userId='" + userId + '\'' +
                ", deviceToken='" + deviceToken + '\'' +
                ", service='" + service + '\'' +
                ", key='" + key + '\'' +
                ", appId='" + appId + '\'' +
                ", code='" + code + '\'' +
                ", sdkVersion=" + sdkVersion +
                '}';
    }
}
