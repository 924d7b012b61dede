package com.calviren.http;

/**
 * Envelope of the conference REST answers: code 1 is success and data holds the payload.
 */
public class Result<T> {

    private int code;
    private String message;
    public T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "Result{code=" + code + ", message='" + message + "', data=" + data + '}';
    }
}
