/*
 * Routes each received Data to the handler registered for its type byte, and flattens the Boolean
 * results of every handler into one stream.
 */
package com.lornevo.new_im.handleReceiveMessage;

import com.lornevo.new_im.transport.tcp.data.Data;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;

/**
 *
 * 处理服务器给到客户端的消息的统一处理类
 */

public class TheMessageFromServerMessageHandler {

    public static ObservableTransformer<Data, Boolean> process(boolean isNeedResult){
        return dataObservable -> {
            // flatMap merges the inner Observables, so results from different packets can
            // interleave; for example, a type 100 packet goes to ResultPackageHandler.
            return  dataObservable.flatMap(data -> {
                Byte type = data.getType();
                Logger.t("Conference").d("result message type:"+type);
                IncomingPackageHandler incomingPackageHandler  = MessageConfigProcess.getInstance().getOutgoingPackageHandlerMap().get(type);
                // A type with no registered handler yields a single true and is otherwise ignored.
                if (incomingPackageHandler !=null)
                    return incomingPackageHandler.handle(data,isNeedResult);
                else
                    return  Observable.just(true);

            });
        };
    }
}
