/*
 * Contract for an instant-messaging client. It has start and stop, sends messages or data with a
 * Promise of IMResult, and registers which IMData subclass goes with a content-type string.
 */
package com.calviren.tccore.modules.imclient;

import com.calviren.tccore.modules.imclient.data.IMData;
import com.calviren.tccore.modules.imclient.data.IMMessage;
import com.calviren.tccore.modules.imclient.data.IMResult;
import com.calviren.tccore.promise.Promise;

public interface IMClient {
    public String getPrefix();
    public void start();
    public void stop();
    public Promise<IMResult> sendMessage(IMMessage message);
    public Promise<IMResult> sendData(IMData data);
    public void registerDataContentType(String contentType, Class<? extends IMData> clz);
}
