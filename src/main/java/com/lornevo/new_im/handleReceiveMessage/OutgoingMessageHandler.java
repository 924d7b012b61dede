/*
 * Turns a received OutgoingData into its typed message and posts it on the RxBus. The content type
 * picks the class from MessageConfigProcess, TransmissionData.fromOutgoingMessage builds and fills
 * the message, and the result is logged and published. The returned Observable emits true and
 * completes once this work has run.
 */
package com.lornevo.new_im.handleReceiveMessage;

import com.lornevo.activities.manager.dummy.util.RxBus;
import com.lornevo.new_im.event.TransmissionData;
import com.lornevo.new_im.transport.CoreException;
import com.lornevo.new_im.transport.tcp.data.Data;
import com.lornevo.new_im.transport.tcp.data.OutgoingData;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

public class OutgoingMessageHandler  extends  IncomingPackageHandler{


    @Override
    public ObservableSource<Boolean> handleIncomingPackage(Data data, boolean isNeedResult) throws CoreException {

        // The body runs only when subscribed; TheMessageFromServerMessageHandler subscribes to it
        // through flatMap.
        return  Observable.create(e->{
            // The packet must be an OutgoingData; MessageConfigProcess routes only type byte 11
            // here.
            OutgoingData receiveData  = (OutgoingData) data;
            Class<? extends TransmissionData> messageClass = MessageConfigProcess.getInstance().getTransmissionDataMap().get(receiveData.getContentType());
            // Unregistered content types, and messages that fail to instantiate, are dropped
            // without being posted.
            if (messageClass!=null){
                // For example, contentType join selects ConferenceJoinMessage, which parses
                // content into a ConferenceJoinContent before the message is posted.
                TransmissionData transmissionData = TransmissionData.fromOutgoingMessage(receiveData, messageClass);
                if (transmissionData != null) {
                    Logger.t("Conference").d("receive message:" + transmissionData);
                    RxBus.create().postE(transmissionData);

                    switch (transmissionData.getContentType()){

                        case TransmissionData.TYPE_GETPEERS:// 获取在线用户列表
                            break;
                        case TransmissionData.TYPE_JOIN:// 加入在线用户列表
                            break;
                        case TransmissionData.TYPE_LEAVE:// 离开在线用户列表
                            break;
                        case TransmissionData.TYPE_MSGARRIVED:// 有新消息
                            break;
                        case TransmissionData.TYPE_UPDATEEXTRA:// 更新自定义信息
                            break;
                        case TransmissionData.TYPE_PEERS:// 获取在线用户列表
                            break;
                        case TransmissionData.TYPE_POSTMSG:// 发送消息

                            break;
                    }



                }

            }
            // True is emitted whether the message was posted or dropped, so the stream cannot tell
            // the two cases apart.
            e.onNext(true);
            e.onComplete();
        });

    }
}
