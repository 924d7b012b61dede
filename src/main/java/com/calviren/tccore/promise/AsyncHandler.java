/*
 * Asynchronous first step that reports its value through the given ResultHandler.
 */
package com.calviren.tccore.promise;

public interface AsyncHandler<R> {
    void handle(ResultHandler<R> resultHandler) throws Throwable;
}
