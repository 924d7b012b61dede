/*
 * A callback pair for one request: the result on success, a message on failure.
 */
package com.lornevo.activities.module;

public interface HttpRequestListener<T> {
    void onSuccess(T data);

    void onError(String message);

}
