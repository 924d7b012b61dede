/*
 * Stand-in for org.webrtc (the WebRTC media engine). It replaces the served
 * io.getstream:stream-webrtc-android AAR entirely (pom.xml no longer declares it: its native
 * engine only loads on Android). Only the members that the project calls are here. No media
 * flows; offers, answers, ICE candidates, tracks and data channels are real objects that peer
 * connections of this process exchange, see PeerConnection.
 */
package org.webrtc;

/**
 * The render context that views and capture share; the stand-in has no GL.
 */
public class EglBase {

    public interface Context {
    }

    private final Context context = new Context() {
    };

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    public void release() {
    }
}
