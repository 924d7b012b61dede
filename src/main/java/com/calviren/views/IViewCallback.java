/*
 * Callback that receives a local WebRTC media stream together with an id.
 */
package com.calviren.views;

import org.webrtc.MediaStream;

public interface IViewCallback {
    void onSetLocalStream(MediaStream stream, String id);
}
