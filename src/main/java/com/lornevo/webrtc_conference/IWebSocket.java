/*
 * Signalling transport contract: connect and close it, join a room, send ICE candidates, answers
 * and offers to one socket id, and handle incoming text.
 */
package com.lornevo.webrtc_conference;

import org.webrtc.IceCandidate;

public interface IWebSocket {
    void connect();

    boolean isOpen();

    void close();

    void joinRoom(String roomId);

    void sendIceCandidate(String socketId, IceCandidate iceCandidate);

    void sendAnswer(String socketId, String des);

    void sendOffer(String socketId, String des);

    void handleMessage(String message);
}
