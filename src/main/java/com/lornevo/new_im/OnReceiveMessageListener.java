/*
 * Callbacks the WebSocket client uses to deliver new messages, offline messages and result
 * packets.
 */
package com.lornevo.new_im;

import com.lornevo.new_im.transport.tcp.data.Data;

public interface OnReceiveMessageListener {
    void onReceiveNewMessage(Data data);
    void onReceiveOutlineMessage(Data data);
    void onReceiveResult(Data data);
}
