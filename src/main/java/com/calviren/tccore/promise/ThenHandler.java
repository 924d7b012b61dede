/*
 * Synchronous follow-up step that maps the prior result to a new value.
 */
package com.calviren.tccore.promise;

public interface ThenHandler<R,P> {
    R handle(P param) throws Throwable;
}
