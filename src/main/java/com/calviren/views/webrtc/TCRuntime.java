package com.calviren.views.webrtc;

import com.calviren.data.MemberBean;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.webrtc.VideoTrack;

/**
 * State of the running conference, shared by the call screen, the floating window and
 * WebRTCManager: its members (the local one first), their video tracks and sinks, and whether the
 * call screen is open and the callee has tapped answer.
 */
public class TCRuntime {

    /**
     * Local broadcast action of the conference events (WebRTCConferenceEvent in extra "event").
     */
    public static final String ACTION_FROM_CONFERENCE = "com.calviren.action.FROM_CONFERENCE";

    public static volatile boolean isClickAnswer = false;
    public static volatile boolean isOpenSuccess = false;

    public static final List<MemberBean> roomMembers = new CopyOnWriteArrayList<>();
    public static final Map<String, VideoTrack> roomVideoTrack = new ConcurrentHashMap<>();
    private static final Map<String, WebRTCManager.ProxyVideoSink> rendererMap = new ConcurrentHashMap<>();

    public static Map<String, WebRTCManager.ProxyVideoSink> getRendererMap() {
        return rendererMap;
    }

    /**
     * Marks the conference as over: the members left in the room are no longer connected and the
     * next conference starts unanswered.
     */
    public static void tcIsFinished() {
        for (MemberBean member : roomMembers) {
            member.setConnected(false);
        }
        isClickAnswer = false;
    }
}
