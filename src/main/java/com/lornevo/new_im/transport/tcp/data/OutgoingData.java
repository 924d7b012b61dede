package com.lornevo.new_im.transport.tcp.data;

import com.lornevo.new_im.transport.CoreException;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.zensalix.generated.mobile.MobilePB;

import java.util.Arrays;

/**
 * Data the server delivers, wire type 11: a conference signalling message whose contentType names
 * its TransmissionData class (MessageConfigProcess). Only encode 1 (protobuf) is handled.
 */
public class OutgoingData extends TCPMessage {

    public OutgoingData() {
        super((byte) 11);
    }

    @Override
    public void resurrect() throws CoreException {
        if (getData() == null || getEncode() == null) {
            return;
        }
        if (getEncode() != 1) {
            throw new CoreException(234, "Encoder chatType doesn't be found for resurrect");
        }
        try {
            MobilePB.OutgoingData pb = MobilePB.OutgoingData.parseFrom(getData());
            if (pb.hasId()) id = pb.getId();
            if (pb.hasTime()) time = pb.getTime();
            if (pb.hasService()) service = pb.getService();
            if (pb.hasContentType()) contentType = pb.getContentType();
            if (pb.hasContentEncode()) contentEncode = pb.getContentEncode();
            content = pb.getContent().toByteArray();
        } catch (InvalidProtocolBufferException e) {
            throw new CoreException(234, "PB parse data failed, " + e.getMessage());
        }
    }

    @Override
    public void persistent() throws CoreException {
        if (getEncode() == null || getEncode() != 1) {
            throw new CoreException(234, "Encoder chatType doesn't be found for persistent");
        }
        MobilePB.OutgoingData.Builder builder = MobilePB.OutgoingData.newBuilder();
        if (id != null) builder.setId(id);
        if (time != null) builder.setTime(time);
        if (service != null) builder.setService(service);
        if (contentType != null) builder.setContentType(contentType);
        if (contentEncode != null) builder.setContentEncode(contentEncode);
        if (content != null) builder.setContent(ByteString.copyFrom(content));
        setData(builder.build().toByteArray());
    }

    @Override
    public String toString() {
        return "OutgoingData{id='" + id + "', service='" + service + "', time=" + time
                + ", contentType='" + contentType + "', contentEncode=" + contentEncode
                + ", content=" + Arrays.toString(content) + '}';
    }
}
