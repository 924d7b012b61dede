package com.lornevo.new_im;

/**
 * Maps the code of a transport failure to the cause a channel closes with
 * (OkWebSocketTcpPushChannel.CauseClosed): 2, kicked out, for 1075; else 1, connect failed.
 */
public class Cause {

    public static int getCause(int code) {
        return code == 1075 ? OkWebSocketTcpPushChannel.CauseClosed.CAUSE_KICK_OUT : OkWebSocketTcpPushChannel.CauseClosed.CAUSE_CONNECT_FAILED;
    }
}
