package com.lornevo.new_im.transport.tcp.data;

import com.lornevo.new_im.transport.CoreException;
import com.google.protobuf.InvalidProtocolBufferException;
import com.zensalix.generated.mobile.MobilePB;

import java.util.Arrays;
import java.util.List;

/**
 * Receipt of delivered messages by their ids, wire type 3. Only encode 1 (protobuf) is handled.
 */
public class Acknowledge extends Data {
    private String[] msgIds;
    private String service;

    public Acknowledge() {
        super((byte) 3);
    }

    @Override
    public void persistent() throws CoreException {
        if (getEncode() == null || getEncode() != 1) {
            throw new CoreException(213, "Encoder chatType doesn't be found for persistent");
        }
        MobilePB.Acknowledge.Builder builder = MobilePB.Acknowledge.newBuilder();
        if (msgIds != null) {
            builder.addAllMsgIds(Arrays.asList(msgIds));
        }
        if (service != null) {
            builder.setService(service);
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
            MobilePB.Acknowledge ack = MobilePB.Acknowledge.parseFrom(getData());
            List<String> ids = ack.getMsgIdsList();
            msgIds = ids.toArray(new String[0]);
            if (ack.hasService()) {
                service = ack.getService();
            }
        } catch (InvalidProtocolBufferException e) {
            throw new CoreException(123, "PB parse data failed, " + e.getMessage());
        }
    }

    public String[] getMsgIds() {
        return msgIds;
    }

    public void setMsgIds(String[] msgIds) {
        this.msgIds = msgIds;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    @Override
    public String toString() {
        return "Acknowledge{msgIds=" + Arrays.toString(msgIds) + ", service='" + service + "'}";
    }
}
