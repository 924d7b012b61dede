/*
 * Callback that receives each remote media track with its sender's user id.
 */
package com.calviren.modules.forwarding.listeners;

import org.webrtc.MediaStreamTrack;

public interface ForwardingManagerObserver {

    void onRemoteTrack(MediaStreamTrack track, String userId);
}
