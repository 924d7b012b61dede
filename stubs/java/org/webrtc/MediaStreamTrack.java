/*
 * Stand-in for org.webrtc (the WebRTC media engine). It replaces the served
 * io.getstream:stream-webrtc-android AAR entirely (pom.xml no longer declares it: its native
 * engine only loads on Android). Only the members that the project calls are here. No media
 * flows; offers, answers, ICE candidates, tracks and data channels are real objects that peer
 * connections of this process exchange, see PeerConnection.
 */
package org.webrtc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A track is a handle (nativeTrack) on shared track state, so several wrappers of one handle,
 * such as a receiver's track and a VideoTrack made from its handle, are the same track.
 */
public class MediaStreamTrack {
    public static final String AUDIO_TRACK_KIND = "audio";
    public static final String VIDEO_TRACK_KIND = "video";

    static final class State {
        final String id;
        final String kind;
        volatile boolean enabled = true;
        volatile boolean disposed;
        final java.util.List<VideoSink> sinks = new java.util.concurrent.CopyOnWriteArrayList<>();

        State(String id, String kind) {
            this.id = id;
            this.kind = kind;
        }
    }

    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static final Map<Long, State> states = new ConcurrentHashMap<>();

    private final long nativeTrack;

    MediaStreamTrack(long nativeTrack) {
        if (!states.containsKey(nativeTrack)) {
            throw new IllegalStateException("No track with handle " + nativeTrack);
        }
        this.nativeTrack = nativeTrack;
    }

    static long newTrack(String id, String kind) {
        long handle = nextHandle.getAndIncrement();
        states.put(handle, new State(id, kind));
        return handle;
    }

    State state() {
        return states.get(nativeTrack);
    }

    long handle() {
        return nativeTrack;
    }

    public String id() {
        return state().id;
    }

    public String kind() {
        return state().kind;
    }

    public boolean enabled() {
        return state().enabled;
    }

    public boolean setEnabled(boolean enable) {
        state().enabled = enable;
        return true;
    }

    public void dispose() {
        state().disposed = true;
    }
}
