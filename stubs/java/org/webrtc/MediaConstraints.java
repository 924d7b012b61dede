/*
 * Stand-in for org.webrtc (the WebRTC media engine). It replaces the served
 * io.getstream:stream-webrtc-android AAR entirely (pom.xml no longer declares it: its native
 * engine only loads on Android). Only the members that the project calls are here. No media
 * flows; offers, answers, ICE candidates, tracks and data channels are real objects that peer
 * connections of this process exchange, see PeerConnection.
 */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaConstraints {
    public final List<KeyValuePair> mandatory = new ArrayList<>();
    public final List<KeyValuePair> optional = new ArrayList<>();

    public static class KeyValuePair {
        private final String key;
        private final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return key + ": " + value;
        }
    }
}
