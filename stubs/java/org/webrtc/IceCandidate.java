/*
 * Stand-in for org.webrtc (the WebRTC media engine). It replaces the served
 * io.getstream:stream-webrtc-android AAR entirely (pom.xml no longer declares it: its native
 * engine only loads on Android). Only the members that the project calls are here. No media
 * flows; offers, answers, ICE candidates, tracks and data channels are real objects that peer
 * connections of this process exchange, see PeerConnection.
 */
package org.webrtc;

public class IceCandidate {
    public final String sdpMid;
    public final int sdpMLineIndex;
    public final String sdp;
    public final String serverUrl;

    public IceCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
        this(sdpMid, sdpMLineIndex, sdp, "");
    }

    IceCandidate(String sdpMid, int sdpMLineIndex, String sdp, String serverUrl) {
        this.sdpMid = sdpMid;
        this.sdpMLineIndex = sdpMLineIndex;
        this.sdp = sdp;
        this.serverUrl = serverUrl;
    }

    @Override
    public String toString() {
        return sdpMid + ":" + sdpMLineIndex + ":" + sdp;
    }
}
