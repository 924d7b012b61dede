package com.lornevo.webrtc_conference;

import org.webrtc.MediaStream;

/**
 * UI-side callbacks keyed by the remote socket id.
 */
public interface IViewCallback {
    /**
     * create and get mLocalVideoTrack and show yourself.
     */
    void onSetLocalStream(MediaStream stream, String socketId);

    void onAddRemoteStream(MediaStream stream, String socketId);

    //可以回调出socket.ion传过来的peer_id来区分是谁下线了
    void onCloseWithId(String socketId);
}
