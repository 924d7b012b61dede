/*
 * Unchecked exception for HTTP failures that may carry a numeric code alongside the message.
 */
package com.calviren.exception;

public class HttpRuntimeException extends RuntimeException {
    private  String mMessage;
    private int  mCode;
    /**
     * Leaves the code at 0 and the stored message null, so getCode returns 0 and toString shows
     * null.
     */
    public HttpRuntimeException(String message) {
        super(message);
    }

    public HttpRuntimeException(int code,String message) {
        super(message);
        this.mMessage = message;
        this.mCode = code;

    }

    public int getCode() {
        return mCode;
    }

    @Override
    public String toString() {
        return "HttpRuntimeException{" +
                "mCode=" + mCode +
                "message"+mMessage+
                '}';
    }
}
