/*
 * One action that may throw any Throwable, left for the caller to handle.
 */
package com.lornevo.new_im;

public interface HandlerEx {
    void handle() throws Throwable;
}
