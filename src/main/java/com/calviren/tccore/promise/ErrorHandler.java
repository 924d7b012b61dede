/*
 * Callback that receives the throwable of a failed promise chain.
 */
package com.calviren.tccore.promise;

public interface ErrorHandler {
    void handle(Throwable throwable) throws Throwable;
}
