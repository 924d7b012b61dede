/*
 * Base for handlers of one received packet type: handle passes the packet and the isNeedResult
 * flag straight to handleIncomingPackage, and the Observable that comes back is merged into the
 * incoming stream.
 */
package com.lornevo.new_im.handleReceiveMessage;

import com.lornevo.new_im.transport.CoreException;
import com.lornevo.new_im.transport.tcp.data.Data;

import io.reactivex.ObservableSource;

/**
 * 处理收到的数据的抽象类
 */

public abstract class IncomingPackageHandler {



    public  ObservableSource<Boolean> handle(Data data,boolean isNeedResult) throws CoreException {
        return  handleIncomingPackage(data,isNeedResult);
    }

    public abstract  ObservableSource<Boolean> handleIncomingPackage(Data data, boolean isNeedResult) throws CoreException;
}
