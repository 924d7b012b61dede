/*
 * Holds one message tied to a single user id and a time, and converts it to and from the byte
 * payload kept by the base class. Its fields are inherited and assigned here directly. resurrect
 * decodes getData() according to getEncode(), 1 for protobuf and 10 for JSON. persistent encodes
 * the fields back with setData, records the encode byte it used, and falls back to protobuf when
 * no encode byte is set.
 */
package com.lornevo.new_im.transport.tcp.data;

import com.lornevo.new_im.transport.CoreException;
import com.lornevo.new_im.util.PBUtils;
import com.lornevo.view.util.json.Json;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.orhanobut.logger.Logger;
import com.zensalix.generated.mobile.MobilePB;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class OutgoingMessage extends TCPMessage {

    public OutgoingMessage() {
        // Passes a fixed byte to the base constructor and presets no fields here.
        super((byte) 10);
    }

    @Override
    public void resurrect() throws CoreException {
        byte[] data = this.getData();
        Byte encode = this.getEncode();
        // An absent payload leaves all fields untouched.
        if(data==null) {
            return;
        }
        // 1 = protobuf, 10 = JSON
        switch (encode) {
            case 1:
                try {
                    MobilePB.OutgoingMessage tmpResult = MobilePB.OutgoingMessage.parseFrom(data);
                    // Only fields reported as present are copied, so a missing id, userId or time
                    // keeps its previous value.
                    if(PBUtils.hasField(tmpResult, MobilePB.OutgoingMessage.getDescriptor(), "id")) {
                        id = tmpResult.getId();
                    }
                    if(PBUtils.hasField(tmpResult, MobilePB.OutgoingMessage.getDescriptor(), "userId")) {
                        userId = tmpResult.getUserId();
                    }
                    if(PBUtils.hasField(tmpResult, MobilePB.OutgoingMessage.getDescriptor(), "time")) {
                        time = tmpResult.getTime();
                    }
                    if(PBUtils.hasField(tmpResult, MobilePB.OutgoingMessage.getDescriptor(), "service")) {
                        service = tmpResult.getService();
                    }
                    if(PBUtils.hasField(tmpResult, MobilePB.OutgoingMessage.getDescriptor(), "contentType")) {
                        contentType = tmpResult.getContentType(); ;
                    }
                    if(PBUtils.hasField(tmpResult, MobilePB.OutgoingMessage.getDescriptor(), "contentEncode")) {
                        contentEncode = tmpResult.getContentEncode();
                    }
                    // Content is taken without a presence check; an unset content field yields an
                    // empty array.
                    ByteString byteString = tmpResult.getContent();
                    if(byteString!=null) {
                        content = byteString.toByteArray();
                    }
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                    // A malformed protobuf payload surfaces to the caller as a CoreException.
                    throw new CoreException(234, "PB parse data failed, "+e.getMessage());
                }
            break;
            case 10: {
                try {
                    String jsonString = new String(data, "UTF-8");
                    // The JSON is decoded into a temporary instance, and its fields are copied
                    // onto this one.
                    OutgoingMessage imMessage = Json.getInstance().fromJson(jsonString, OutgoingMessage.class);
                    id = imMessage.id;
                    userId = imMessage.userId;
                    time = imMessage.time;
                    service = imMessage.service;
                    contentType = imMessage.contentType;
                    contentEncode = imMessage.contentEncode;
                    content = imMessage.content;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            }
            // Any encode value other than 1 or 10 is rejected.
            default: throw new CoreException(234, "Encoder chatType doesn't be found for resurrect");
        }
    }

    @Override
    public void persistent() throws CoreException {
        // defaults to protobuf when no encoder is set
        Byte encode = this.getEncode()==null ? (byte) 1 : this.getEncode();
        // Example: a message whose encode byte was never set takes the protobuf branch, and its
        // encode byte becomes 1 afterwards.
        switch(encode) {
            case 1 : {
                MobilePB.OutgoingMessage.Builder builder = MobilePB.OutgoingMessage.newBuilder();
                // Null fields are skipped, because protobuf builders do not accept null values.
                if(userId!=null) {
                    builder.setUserId(userId);
                }
                if(service!=null) {
                    builder.setService(service);
                }
                if(content!=null) {
                    builder.setContent(ByteString.copyFrom(content));
                }
                if(contentType!=null) {
                    builder.setContentType(contentType);;
                }
                if(time!=null) {
                    builder.setTime(time);
                }
                if(id!=null) {
                    builder.setId(id);
                }
                if(contentEncode!=null) {
                    builder.setContentEncode(contentEncode);
                }
                // The encoded bytes become the base class payload that resurrect reads back.
                this.setData(builder.build().toByteArray());
                this.setEncode((byte) 1);
                break;
            }
            case 10: {
                // A fresh instance carries just these seven fields into the JSON serializer.
                OutgoingMessage imMessage = new OutgoingMessage();
                imMessage.setUserId(userId);
                imMessage.setService(service);
                imMessage.setContent(content);
                imMessage.setContentType(contentType);;
                imMessage.setTime(time);
                imMessage.setId(id);
                imMessage.setContentEncode(contentEncode);
                String jsonString = Json.getInstance().toJson(imMessage);
                try {
                    // UTF-8 matches the charset that resurrect uses when it decodes JSON.
                    this.setData(jsonString.getBytes("UTF-8"));
                    this.setEncode((byte) 10);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    Logger.e(e, e.getMessage());
                }
                break;
            }
            default: throw new CoreException(234, "Encoder chatType doesn't be found for persistent");
        }
    }

    @Override
    public String toString() {
        // Prints every field, with content formatted through Arrays.toString.
        return "OutgoingMessage{" +
                "id='" + id + '\'' +
                ", userId='" + userId + '\'' +
                ", service='" + service + '\'' +
                ", time=" + time +
                ", contentType='" + contentType + '\'' +
                ", content=" + Arrays.toString(content) +
                ", contentEncode=" + contentEncode +
                '}';
    }
}
