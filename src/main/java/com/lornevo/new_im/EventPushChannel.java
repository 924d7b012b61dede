/*
 * Base push channel that adds a shared entry point for incoming data. handleEvents runs one Data
 * item through the server-message processing pipeline and only logs success or the error, so
 * callers get no result back.
 */
package com.lornevo.new_im;

import android.content.Context;

import com.lornevo.new_im.handleReceiveMessage.TheMessageFromServerMessageHandler;
import com.lornevo.new_im.transport.tcp.data.Data;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;

public abstract class EventPushChannel extends NewPushChannel {

    public EventPushChannel(Context context) {
        super(context);
    }

    protected static void handleEvents(Data data, boolean fromServer) {
        // The service also calls this with fromServer false to feed locally built timeout Results
        // through the same processing.
        Observable.just(data)
                .compose(TheMessageFromServerMessageHandler.process(fromServer))
                .subscribe(result -> {
                    Logger.t(Config.TAG).v("handleEvents: success");
                }, throwable -> {
                    Logger.e(throwable, "process error");
                });
    }

}
