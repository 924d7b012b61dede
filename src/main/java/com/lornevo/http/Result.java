package com.lornevo.http;

import com.google.gson.annotations.SerializedName;

/**
 * The chat server's JSON envelope: a code (1 is success), a description and the data.
 * RxHelper.handleResult turns it into the data or an HttpRuntimeException.
 */
public class Result<T> {
    private int code;
    @SerializedName(value = "description", alternate = {"message", "desp"})
    private String message;
    T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "Result{code=" + code + ", message='" + message + "', data=" + data + '}';
    }
}
