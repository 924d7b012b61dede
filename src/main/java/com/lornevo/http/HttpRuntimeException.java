/*
 * Unchecked exception that carries a numeric result code with its message. RxHelper.handleResult
 * and PushUtil raise it to end Rx chains with a server code or a local code.
 */
package com.lornevo.http;

/**
 * HTTP 响应异常封装
 *
 */
public class HttpRuntimeException extends RuntimeException {
    private String mMessage;
  private int mCode;

    /**
     * Leaves the code at 0 and mMessage null, so toString then reports code 0 and a null message
     * while getMessage still returns errMsg.
     */
    public HttpRuntimeException(String errMsg) {
        super(errMsg);
    }

    public HttpRuntimeException(int code, String errMsg) {
        super(errMsg);
        this.mMessage = errMsg;
        this.mCode = code;
    }

    public int getCode() {
        return mCode;
    }

    @Override
    public String toString() {
     return "HttpRuntimeException{mCode=" + mCode + "message" + mMessage + '}';
  }
}
