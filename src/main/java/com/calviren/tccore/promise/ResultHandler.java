/*
 * Completion callbacks that async handlers use to resolve or reject.
 */
package com.calviren.tccore.promise;

public interface ResultHandler<R> {
    void resolve(R r);
    void reject(Throwable throwable);
}
