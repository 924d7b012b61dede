/*
 * Synchronous step that returns its value, or throws to fail.
 */
package com.calviren.tccore.promise;

public interface Handler<R> {
    R handle() throws Throwable;
}
