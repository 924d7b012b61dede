/*
 * Handles result replies routed by type byte 100. It reads the code from the Result and, for any
 * code other than 1 and 11, logs it as an error and then reacts to specific codes. The Observable
 * emits true only in that branch.
 */
package com.lornevo.new_im.handleReceiveMessage;

import com.lornevo.new_im.transport.tcp.data.Data;
import com.lornevo.new_im.transport.tcp.data.Result;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

/**
 *
 * 处理普通的result 回复
 */

public class ResultPackageHandler extends  IncomingPackageHandler{
    @Override
    public ObservableSource<Boolean> handleIncomingPackage(Data data, boolean isNeedResult) {

        return Observable.create(e->{
            // The packet must be a Result; any other Data subclass fails this cast inside the
            // Observable.
            Result r = (Result) data;
            int code = r.getCode();
            // codes 1 and 11 are handled silently
            if (code != 1 && code != 11) {
                // The log line attaches the numeric code to a fixed block of text; no lookup is
                // done on the code.
                Logger.t("Conference").e("code:" + r.getCode() + "=========ERROR_NO_AVAILABLE_SERVER(2042, \"No available server\"),\n    ERROR_RETURNDATA(2035, \"Return data is error\"),\n    PARAM_ERROR(2007, \"Param is error\"),\n    ERROR_GET_CLASS_USER(PARAM_ERROR.code + 1, \"Deleting classroom failed\"),\n    HTTP_POST_FAILED(2005, \"Http post failed\"),\n    VERIFY_CODE_ILLEGAL(2006, \"code illegal\"),\n    METHOD_NOT_FOUND(2007, \"Method not found, check you message type\"),\n    NO_EMPTY_SEAT(2008, \"Room is full\"),\n    USER_NOT_FOUND(200, \"User not found\")");
                switch (r.getCode()){
                    case 1:
                        String successId = r.getForId();
                        if (successId != null) {
                            Logger.d("send  success:" + successId);
                            r.getServerId();
                            r.getTime();
                        }
                        break;

                    // For example, code 2047 logs a kicked message and then calls senNotifyCation
                    // with the Result.
                    case 2047: //被踢
                        Logger.v("IMLog=====kicked from " + "ResultPackageHandler" + " resultCode=" + r.getCode() + "=========");
                        //通知显示被踢
                        senNotifyCation(r);

                        break;

                    // Code 101010 logs the forId as failed when one is present; any other code
                    // gets only the error log above.
                    case 101010:
                        String forId = r.getForId();
                        if (forId != null ) {

                            Logger.e("send  failed:" + forId);
                        }
                        break;
                }
                e.onNext(true);
            }
        });
    }



    private void senNotifyCation(Result r) {

    }
}
