package com.lornevo.new_im.transport.tcp.data;

import com.lornevo.new_im.transport.CoreException;
import com.google.protobuf.InvalidProtocolBufferException;
import com.zensalix.generated.mobile.MobilePB;

/**
 * Answer of the server, wire type 100: to the login (code 11 = logged in, 1075 = kicked out) or to
 * a sent message (forId = its id, code 1 = delivered). Only encode 1 (protobuf) is handled.
 */
public class Result extends Data {
    private int code;
    private String description;
    private String forId;
    private String serverId;
    private Long time;

    public Result() {
        super((byte) 100);
    }

    @Override
    public void persistent() throws CoreException {
        if (getEncode() == null || getEncode() != 1) {
            throw new CoreException(213, "Encoder chatType doesn't be found for persistent");
        }
        MobilePB.Result.Builder builder = MobilePB.Result.newBuilder().setCode(code);
        if (description != null) {
            builder.setDescription(description);
        }
        if (forId != null) {
            builder.setForId(forId);
        }
        if (serverId != null) {
            builder.setServerId(serverId);
        }
        if (time != null) {
            builder.setTime(time);
        }
        setData(builder.build().toByteArray());
    }

    @Override
    public void resurrect() throws CoreException {
        if (getData() == null || getEncode() == null) {
            return;
        }
        if (getEncode() != 1) {
            throw new CoreException(321, "Encoder chatType doesn't be found for resurrect");
        }
        try {
            MobilePB.Result result = MobilePB.Result.parseFrom(getData());
            code = result.getCode();
            if (result.hasDescription()) {
                description = result.getDescription();
            }
            if (result.hasForId()) {
                forId = result.getForId();
            }
            if (result.hasServerId()) {
                serverId = result.getServerId();
            }
            if (result.hasTime()) {
                time = result.getTime();
            }
        } catch (InvalidProtocolBufferException e) {
            throw new CoreException(123, "PB parse data failed, " + e.getMessage());
        }
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getForId() {
        return forId;
    }

    public void setForId(String forId) {
        this.forId = forId;
    }

    public String getServerId() {
        return serverId;
    }

    public Long getTime() {
        return time;
    }

    @Override
    public String toString() {
        return "Result{code=" + code + ", description='" + description + "', forId='" + forId
                + "', serverId='" + serverId + "', time=" + time + '}';
    }
}
