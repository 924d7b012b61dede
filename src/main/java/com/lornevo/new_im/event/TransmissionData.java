/*
 * Base envelope for conference messages, holding an id, time, service, a string type tag and a
 * JSON content string; it turns itself into an IncomingData for sending and fills itself from a
 * received OutgoingData. Subclasses set their type tag in their constructor and implement
 * fromOutgoing. fromOutgoingMessage creates the subclass chosen by content type through reflection
 * and then calls that fromOutgoing.
 */
package com.lornevo.new_im.event;

import com.lornevo.new_im.Config;
import com.lornevo.new_im.transport.tcp.data.IncomingData;
import com.lornevo.new_im.transport.tcp.data.OutgoingData;
import com.orhanobut.logger.Logger;

import java.io.UnsupportedEncodingException;

public abstract class TransmissionData {


    public static final String TYPE_GETPEERS = "getPeers";//获取在线用户列表
    public static final String TYPE_JOIN = "join";//加入在线用户列表
    public static final String TYPE_LEAVE = "leave";//离开在线用户列表
    public static final String TYPE_MSGARRIVED = "msgArrived";//有新消息
    public static final String TYPE_PEERS = "peers";//获取在线用户列表
    public static final String TYPE_POSTMSG = "postMsg";//发送消息
    public static final String TYPE_UPDATEEXTRA = "updateExtra";//更新自定义信息


    protected String id;
    protected long time;
    protected String service;





    ///content
    protected String contentType;
    protected String content;
    /**
     * Defaults to 1 for locally built messages; received messages overwrite it with the packet's
     * value, and toIncomingData passes it on unchanged.
     */
    private int contentEncode = 1;

    public String getId() {
        // Returns an empty string instead of null, so callers can compare or log it without a null
        // check; getService and getContentType do the same.
        return id == null ?"":id;
    }

    public long getTime() {
        return time;
    }

    public String getService() {
        return service == null?"":service;
    }


    protected void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() {
        return this.contentType ==null?"":this.contentType;
    }

    public IncomingData toIncomingData(){
        IncomingData incomingData =new IncomingData();
        incomingData.setId(id);
        incomingData.setTime(time);
        // The service sent is read from Config.verifyResponse, not from this object's service
        // field, so Config.verifyResponse must be set before sending.
        incomingData.setService(Config.verifyResponse.getService());

        incomingData.setContentType(contentType);
        Logger.t("Conference").d("send content:"+content);
        try {
            // content must be non-null here, normally set through a subclass setContent; it is
            // encoded as UTF-8 bytes.
            incomingData.setContent(content.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        incomingData.setContentEncode(contentEncode);

        return  incomingData;
    }

    public void fromOutgoingData(OutgoingData outgoingData){
        this.id = outgoingData.getId();
        this.time = outgoingData.getTime();
        this.service = outgoingData.getService();

        byte [] cont  = outgoingData.getContent();
        // The bytes are decoded with the platform default charset.
        this.content = new String(cont);
        this.contentType = outgoingData.getContentType();
        this.contentEncode = outgoingData.getContentEncode();
    }

    public abstract void fromOutgoing(OutgoingData outgoingData);


    public static TransmissionData fromOutgoingMessage( OutgoingData outgoingData,Class<? extends TransmissionData> messageClass ){
        synchronized (TransmissionData.class){
            try {
                // Needs a public no-argument constructor; for example, ConferenceJoinMessage.class
                // gives a message tagged join, whose fields fromOutgoing then overwrites from the
                // packet. Reflection failures are printed and null is returned.
                TransmissionData transmissionData = messageClass.newInstance();
                transmissionData.fromOutgoing(outgoingData);
                return transmissionData;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
            return null;
        }


    }

    @Override
    public String toString() {
        return "TransmissionData{" +
                "id='" + id + '\'' +
                ", time=" + time +
                ", service='" + service + '\'' +
                ", contentType='" + contentType + '\'' +
                ", content='" + content + '\'' +
                ", contentEncode=" + contentEncode +
                '}';
    }
}
