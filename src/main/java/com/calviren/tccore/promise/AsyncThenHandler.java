/*
 * Asynchronous follow-up step: takes the prior result and reports through ResultHandler.
 */
package com.calviren.tccore.promise;

public interface AsyncThenHandler<R, P>  {
    void handle(ResultHandler<R> resultHandler, P param) throws Throwable;
}
