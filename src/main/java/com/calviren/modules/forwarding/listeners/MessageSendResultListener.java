/*
 * Callback that reports whether one message send succeeded or failed, with a code.
 */
package com.calviren.modules.forwarding.listeners;

public interface MessageSendResultListener {

    void onSuccess();

    void onError(int errorCode, String errorMessage);
}
