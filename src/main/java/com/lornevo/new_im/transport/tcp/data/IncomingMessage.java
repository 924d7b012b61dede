/*
 * Holds one message addressed to a list of user ids and converts it to and from the byte payload
 * kept by the base class. resurrect reads getData() and decodes it into the fields according to
 * getEncode(), 1 for protobuf and 10 for JSON. persistent does the reverse: it encodes the fields,
 * stores the bytes with setData and writes the encode byte back. The constructor presets server
 * and service, so a protobuf payload overwrites only the fields it carries. Getters for the string
 * fields turn null into an empty string, while the array, number and byte fields are returned as
 * stored.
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
import java.util.List;

public class IncomingMessage extends TCPMessage {

    private String  id;
    private String  server;
    private String  service;
    private String[]  userIds;
    private String  contentType;
    /**
     * Boxed so that null means "not set", which persistent uses to leave the field out of the
     * protobuf output.
     */
    private Integer contentEncode;
    private byte[]  content;
    /**
     * Only reachable through getTime and setTime; neither resurrect nor persistent reads or writes
     * it.
     */
    private Long sendTime;
    private String userService;

    public IncomingMessage() {
        // Passes a fixed byte to the base constructor, then presets server from the login data in
        // Config and service from Config.
        super((byte) 15);
        server = Config.imLoginData.getServer();
        service = Config.service;
    }

    @Override
    public void resurrect() throws CoreException {
        byte[] data = this.getData();
        Byte encode = this.getEncode();
        // With no payload there is nothing to decode, and every field keeps its current value.
        if(data==null) {
            return;
        }
        // 1 = protobuf, 10 = JSON
        switch (encode) {
            case 1:
                try {
                    MobilePB.IncomingMessage tmpResult = MobilePB.IncomingMessage.parseFrom(data);
                    // Only fields that PBUtils.hasField reports as present are copied. The others
                    // keep their current values, such as the server and service preset in the
                    // constructor.
                    if(PBUtils.hasField(tmpResult, MobilePB.IncomingMessage.getDescriptor(), "id")) {
                        id = tmpResult.getId();
                    }
                    // This repeated field is read without a presence check. An empty list yields
                    // an empty array, not null.
                    List<String> userIdList = tmpResult.getUserIdsList();
                    if(userIdList!=null) {
                        userIds = userIdList.toArray(new String[userIdList.size()]);
                    }
                    if(PBUtils.hasField(tmpResult, MobilePB.IncomingMessage.getDescriptor(), "server")) {
                        server = tmpResult.getServer();
                    }
                    if(PBUtils.hasField(tmpResult, MobilePB.IncomingMessage.getDescriptor(), "service")) {
                        service = tmpResult.getService();
                    }
                    if(PBUtils.hasField(tmpResult, MobilePB.IncomingMessage.getDescriptor(), "contentType")) {
                        contentType = tmpResult.getContentType(); ;
                    }
                    if(PBUtils.hasField(tmpResult, MobilePB.IncomingMessage.getDescriptor(), "contentEncode")) {
                        contentEncode = tmpResult.getContentEncode();
                    }
                    if(PBUtils.hasField(tmpResult, MobilePB.IncomingMessage.getDescriptor(), "userService")) {
                        userService = tmpResult.getUserService();
                    }
                    // Content is copied without a presence check. When the payload has none,
                    // content becomes an empty array.
                    ByteString byteString = tmpResult.getContent();
                    if(byteString!=null) {
                        content = byteString.toByteArray();
                    }
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                    // Parse failures are rethrown as CoreException, so the caller learns that the
                    // payload could not be decoded.
                    throw new CoreException(123, "PB parse data failed, "+e.getMessage());
                }
                break;
            case 10: {
                try {
                    String jsonString = new String(data, "UTF-8");
                    // The JSON is decoded into a temporary instance whose fields are then copied
                    // one by one. sendTime is not among them.
                    IncomingMessage imMessage = Json.getInstance().fromJson(jsonString, IncomingMessage.class);
                    id = imMessage.id;
                    userIds = imMessage.userIds;
                    server = imMessage.server;
                    service = imMessage.service;
                    contentType = imMessage.contentType;
                    contentEncode = imMessage.contentEncode;
                    userService = imMessage.userService;
                    content = imMessage.content;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            }
            default:
                // Any encode value other than 1 or 10 is rejected.
                throw new CoreException(324, "Encoder chatType doesn't be found for resurrect");
            }
    }

    @Override
    public void persistent() throws CoreException {
        // The encode byte chooses the output format and is written back after encoding, so
        // resurrect can later pick the same decoder.
        Byte encode = this.getEncode();
        switch(encode) {
            case 1 : {
                MobilePB.IncomingMessage.Builder builder = MobilePB.IncomingMessage.newBuilder();
                // Each field is set only when non-null, because protobuf builders do not accept
                // null values; unset fields are left out of the bytes.
                if(server!=null) {
                    builder.setServer(server);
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
                if(contentEncode!=null) {
                    builder.setContentEncode(contentEncode);
                }
                if(userIds!=null) {
                    // Ids are appended in array order, and resurrect reads them back in the same
                    // order.
                    for(int i=0,len=userIds.length; i<len; i++) {
                        builder.addUserIds(userIds[i]);
                    }
                }
                if(id!=null) {
                    builder.setId(id);
                }
                if(userService!=null) {
                    builder.setUserService(userService);
                }
                // The encoded bytes replace the base class payload, which is the data that
                // resurrect reads.
                this.setData(builder.build().toByteArray());
                this.setEncode((byte) 1);
                break;
            }
            case 10: {
                // A fresh instance carries the fields into the JSON serializer. Its constructor
                // presets server and service from Config, but the setters below overwrite both
                // with this message's values.
                IncomingMessage imMessage = new IncomingMessage();
                imMessage.setServer(server);
                imMessage.setService(service);
                imMessage.setContent(content);
                imMessage.setContentType(contentType);;
                imMessage.setContentEncode(contentEncode);
                imMessage.setUserIds(userIds);
                imMessage.setId(id);
                imMessage.setUserService(userService);
                String jsonString = Json.getInstance().toJson(imMessage);
                try {
                    // UTF-8 matches the charset that resurrect uses to rebuild the string.
                    this.setData(jsonString.getBytes("UTF-8"));
                    this.setEncode((byte) 10);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    Logger.e(e, e.getMessage());
                }
                break;
            }
            default: throw new CoreException(123, "Encoder chatType doesn't be found for persistent");
        }
    }

    @Override
    public String getId() {
        // Null becomes an empty string, so callers need no null check.
        return id==null? "":id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public String getServer() {
        return server==null ? "":server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    @Override
    public String getService() {
        return service==null ? "":service;
    }

    @Override
    public void setService(String service) {
        this.service = service;
    }

    /**
     * Unlike the string getters, this returns null when no ids were set.
     */
    public String[] getUserIds() {
        return userIds;
    }

    public void setUserIds(String[] userIds) {
        this.userIds = userIds;
    }

    @Override
    public String getContentType() {
        return contentType==null ? "":contentType;
    }

    @Override
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    @Override
    public Integer getContentEncode() {
        // May return null when no content encoding was set.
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

    @Override
    public Long getTime() {
        return this.sendTime;
    }
    @Override
    public void setTime(Long time) {
        this.sendTime = time;
    }

    public String getUserService() {
        return userService==null ? "":userService;
    }

    public void setUserService(String userService) {
        this.userService = userService;
    }

    @Override
    public String toString() {
        // Prints every field, with the id list and content bytes formatted through
        // Arrays.toString.
        return "IncomingMessage{" +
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
