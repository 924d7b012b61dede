/*
 * Callback for a connection attempt: either success, or failure with a message.
 */
package com.lornevo.webrtc_conference;

public interface IConnectEvent {
    void onSuccess();
    void onFailed(String msg);
}
