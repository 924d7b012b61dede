/*
 * Sends one message of type T and reports the outcome through a result listener.
 */
package com.calviren.modules.forwarding.metas;

import com.calviren.modules.forwarding.listeners.MessageSendResultListener;

public interface MessageSender<T> {

    void send(T message, MessageSendResultListener resultListener);

}
