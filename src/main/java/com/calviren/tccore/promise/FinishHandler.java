/*
 * Callback run when a chain ends, with its result or throwable.
 */
package com.calviren.tccore.promise;

public interface FinishHandler<R>  {
    void handle(R currentReturn, Throwable throwable) throws Throwable;
}
