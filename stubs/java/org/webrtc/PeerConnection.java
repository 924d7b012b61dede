/*
 * Stand-in for org.webrtc (the WebRTC media engine). It replaces the served
 * io.getstream:stream-webrtc-android AAR entirely (pom.xml no longer declares it: its native
 * engine only loads on Android). Only the members that the project calls are here. No media
 * flows; offers, answers, ICE candidates, tracks and data channels are real objects that peer
 * connections of this process exchange, see PeerConnection.
 */
package org.webrtc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A peer connection without media transport. It writes and reads real SDP: createOffer and
 * createAnswer describe the local streams' tracks (a=ssrc ... msid) and ICE credentials; once a
 * local description is set it gathers one host candidate on 127.0.0.1 per media section, which
 * names its ICE user fragment. When both sides have each other's description and this side has
 * a candidate of the other, the two connections of this process that the fragments name are
 * connected: each reports CHECKING then CONNECTED, gets onAddTrack for the other side's tracks,
 * and their data channels are paired and open. Closing one side disconnects the other.
 * Observers are called on one signalling thread, as the engine does.
 */
public class PeerConnection {

    public enum SignalingState {
        STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED
    }

    public enum IceConnectionState {
        NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED
    }

    public enum IceGatheringState {
        NEW, GATHERING, COMPLETE
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
        }
    }

    public static class IceServer {
        public final List<String> urls;
        public final String username;
        public final String password;

        private IceServer(List<String> urls, String username, String password) {
            this.urls = urls;
            this.username = username;
            this.password = password;
        }

        public static Builder builder(String uri) {
            return new Builder(Collections.singletonList(uri));
        }

        @Override
        public String toString() {
            return urls + " [" + username + ":" + password + "]";
        }

        public static class Builder {
            private final List<String> urls;
            private String username = "";
            private String password = "";

            private Builder(List<String> urls) {
                this.urls = urls;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(urls, username, password);
            }
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    private static final ExecutorService signalingThread = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "webrtc-signaling");
        thread.setDaemon(true);
        return thread;
    });
    private static final Map<String, PeerConnection> byUfrag = new ConcurrentHashMap<>();
    private static final Random random = new Random();
    private static final AtomicInteger nextPort = new AtomicInteger(50000);

    static void post(Runnable runnable) {
        signalingThread.execute(() -> {
            try {
                runnable.run();
            } catch (Throwable t) {
                android.util.Log.e("PeerConnection", "observer failed", t);
            }
        });
    }

    private final Observer observer;
    private final RTCConfiguration configuration;
    private final String ufrag = token(8);
    private final String pwd = token(24);
    private final long sessionId = Math.abs(random.nextLong());
    private final List<MediaStream> localStreams = new CopyOnWriteArrayList<>();
    private final List<DataChannel> dataChannels = new CopyOnWriteArrayList<>();
    private final List<IceCandidate> remoteCandidates = new CopyOnWriteArrayList<>();
    private volatile SignalingState signalingState = SignalingState.STABLE;
    private volatile IceConnectionState iceConnectionState = IceConnectionState.NEW;
    private volatile SessionDescription localDescription;
    private volatile SessionDescription remoteDescription;
    private volatile boolean gathered;
    private volatile PeerConnection connectedTo;

    PeerConnection(RTCConfiguration configuration, Observer observer) {
        this.configuration = configuration;
        this.observer = observer;
        byUfrag.put(ufrag, this);
    }

    private static String token(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789+/";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    public SignalingState signalingState() {
        return signalingState;
    }

    public IceConnectionState iceConnectionState() {
        return iceConnectionState;
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public boolean addStream(MediaStream stream) {
        if (localStreams.contains(stream)) {
            return false;
        }
        localStreams.add(stream);
        return true;
    }

    public void removeStream(MediaStream stream) {
        localStreams.remove(stream);
    }

    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        DataChannel channel = new DataChannel(label);
        dataChannels.add(channel);
        return channel;
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        post(() -> {
            if (signalingState == SignalingState.CLOSED) {
                sdpObserver.onCreateFailure("CreateOffer called when PeerConnection is closed.");
            } else {
                sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, writeSdp(true)));
            }
        });
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        post(() -> {
            if (signalingState != SignalingState.HAVE_REMOTE_OFFER) {
                sdpObserver.onCreateFailure("CreateAnswer called in wrong state: " + signalingState);
            } else {
                sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, writeSdp(false)));
            }
        });
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        post(() -> {
            String error = null;
            if (!ufrag.equals(ufragOf(sdp.description))) {
                error = "SetLocalDescription: the description was not made by this connection";
            } else if (sdp.type == SessionDescription.Type.OFFER
                    && (signalingState == SignalingState.STABLE || signalingState == SignalingState.HAVE_LOCAL_OFFER)) {
                changeSignalingState(SignalingState.HAVE_LOCAL_OFFER);
            } else if (sdp.type == SessionDescription.Type.ANSWER && signalingState == SignalingState.HAVE_REMOTE_OFFER) {
                changeSignalingState(SignalingState.STABLE);
            } else {
                error = "Failed to set local " + sdp.type.canonicalForm() + " sdp: Called in wrong state: " + signalingState;
            }
            if (error != null) {
                sdpObserver.onSetFailure(error);
                return;
            }
            localDescription = sdp;
            sdpObserver.onSetSuccess();
            gather(sdp.description);
            tryConnect();
        });
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        post(() -> {
            String error = null;
            if (ufragOf(sdp.description) == null) {
                error = "SetRemoteDescription: no ice-ufrag in the description";
            } else if (sdp.type == SessionDescription.Type.OFFER
                    && (signalingState == SignalingState.STABLE || signalingState == SignalingState.HAVE_REMOTE_OFFER)) {
                changeSignalingState(SignalingState.HAVE_REMOTE_OFFER);
            } else if (sdp.type == SessionDescription.Type.ANSWER && signalingState == SignalingState.HAVE_LOCAL_OFFER) {
                changeSignalingState(SignalingState.STABLE);
            } else {
                error = "Failed to set remote " + sdp.type.canonicalForm() + " sdp: Called in wrong state: " + signalingState;
            }
            if (error != null) {
                sdpObserver.onSetFailure(error);
                return;
            }
            remoteDescription = sdp;
            sdpObserver.onSetSuccess();
            tryConnect();
        });
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        if (signalingState == SignalingState.CLOSED || candidate == null || candidate.sdp == null) {
            return false;
        }
        remoteCandidates.add(candidate);
        post(this::tryConnect);
        return true;
    }

    /**
     * Like the engine, close() returns once the observer has been told of the closed states.
     */
    public void close() {
        if (signalingState == SignalingState.CLOSED) {
            return;
        }
        byUfrag.remove(ufrag);
        changeSignalingState(SignalingState.CLOSED);
        changeIceState(IceConnectionState.CLOSED);
        if (!Thread.currentThread().getName().equals("webrtc-signaling")) {
            try {
                signalingThread.submit(() -> {
                }).get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (java.util.concurrent.ExecutionException ignored) {
                // the empty task cannot fail
            }
        }
        for (DataChannel channel : dataChannels) {
            channel.close();
        }
        PeerConnection other = connectedTo;
        connectedTo = null;
        if (other != null && other.connectedTo == this) {
            other.connectedTo = null;
            other.changeIceState(IceConnectionState.DISCONNECTED);
        }
    }

    public void dispose() {
        close();
    }

    private void changeSignalingState(SignalingState state) {
        if (signalingState != state) {
            signalingState = state;
            post(() -> observer.onSignalingChange(state));
        }
    }

    private void changeIceState(IceConnectionState state) {
        if (iceConnectionState != state) {
            iceConnectionState = state;
            post(() -> observer.onIceConnectionChange(state));
        }
    }

    private String writeSdp(boolean offer) {
        StringBuilder sb = new StringBuilder();
        sb.append("v=0\r\n");
        sb.append("o=- ").append(sessionId).append(" 2 IN IP4 127.0.0.1\r\n");
        sb.append("s=-\r\nt=0 0\r\n");
        sb.append("a=group:BUNDLE 0 1").append(dataChannels.isEmpty() ? "" : " 2").append("\r\n");
        section(sb, offer, "audio", 0, "111", "a=rtpmap:111 opus/48000/2\r\n");
        section(sb, offer, "video", 1, "96 102", "a=rtpmap:96 VP8/90000\r\na=rtpmap:102 H264/90000\r\n");
        if (!dataChannels.isEmpty()) {
            sb.append("m=application 9 UDP/DTLS/SCTP webrtc-datachannel\r\n");
            transport(sb, offer, 2);
            for (DataChannel channel : dataChannels) {
                sb.append("a=x-datachannel:").append(channel.label()).append("\r\n");
            }
        }
        return sb.toString();
    }

    private void section(StringBuilder sb, boolean offer, String kind, int mid, String payloads, String rtpmaps) {
        sb.append("m=").append(kind).append(" 9 UDP/TLS/RTP/SAVPF ").append(payloads).append("\r\n");
        transport(sb, offer, mid);
        sb.append("a=sendrecv\r\n").append(rtpmaps);
        for (MediaStream stream : localStreams) {
            List<? extends MediaStreamTrack> tracks = "audio".equals(kind) ? stream.audioTracks : stream.videoTracks;
            for (MediaStreamTrack track : tracks) {
                sb.append("a=ssrc:").append(track.handle()).append(" msid:").append(stream.getId())
                        .append(' ').append(track.id()).append("\r\n");
            }
        }
    }

    private void transport(StringBuilder sb, boolean offer, int mid) {
        sb.append("c=IN IP4 0.0.0.0\r\n");
        sb.append("a=ice-ufrag:").append(ufrag).append("\r\n");
        sb.append("a=ice-pwd:").append(pwd).append("\r\n");
        sb.append("a=setup:").append(offer ? "actpass" : "active").append("\r\n");
        sb.append("a=mid:").append(mid).append("\r\n");
    }

    private static String ufragOf(String sdp) {
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("a=ice-ufrag:")) {
                return line.substring("a=ice-ufrag:".length()).trim();
            }
        }
        return null;
    }

    private void gather(String sdp) {
        if (gathered) {
            return;
        }
        gathered = true;
        post(() -> observer.onIceGatheringChange(IceGatheringState.GATHERING));
        int port = nextPort.getAndIncrement();
        int index = 0;
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("m=")) {
                IceCandidate candidate = new IceCandidate(String.valueOf(index), index,
                        "candidate:1 1 udp 2122260223 127.0.0.1 " + port + " typ host generation 0 ufrag " + ufrag, "");
                post(() -> observer.onIceCandidate(candidate));
                index++;
            }
        }
        post(() -> observer.onIceGatheringChange(IceGatheringState.COMPLETE));
    }

    /**
     * Connects this connection and the one that the remote description names, once both sides
     * hold each other's descriptions and this side has a candidate of the other.
     */
    private void tryConnect() {
        if (connectedTo != null || signalingState != SignalingState.STABLE
                || localDescription == null || remoteDescription == null) {
            return;
        }
        String remoteUfrag = ufragOf(remoteDescription.description);
        boolean haveCandidate = false;
        for (IceCandidate candidate : remoteCandidates) {
            List<String> parts = Arrays.asList(candidate.sdp.split(" "));
            int i = parts.indexOf("ufrag");
            if (i >= 0 && i + 1 < parts.size() && parts.get(i + 1).equals(remoteUfrag)) {
                haveCandidate = true;
            }
        }
        PeerConnection other = byUfrag.get(remoteUfrag);
        if (!haveCandidate || other == null || other.connectedTo != null || other.localDescription == null
                || other.remoteDescription == null || !ufrag.equals(ufragOf(other.remoteDescription.description))) {
            return;
        }
        connectedTo = other;
        other.connectedTo = this;
        changeIceState(IceConnectionState.CHECKING);
        other.changeIceState(IceConnectionState.CHECKING);
        pairChannels(this, other);
        pairChannels(other, this);
        changeIceState(IceConnectionState.CONNECTED);
        other.changeIceState(IceConnectionState.CONNECTED);
        addRemoteTracks(remoteDescription.description);
        other.addRemoteTracks(other.remoteDescription.description);
    }

    private static void pairChannels(PeerConnection from, PeerConnection to) {
        for (DataChannel channel : from.dataChannels) {
            if (channel.partner != null) {
                continue;
            }
            DataChannel partner = null;
            for (DataChannel candidate : to.dataChannels) {
                if (candidate.partner == null && candidate.label().equals(channel.label())) {
                    partner = candidate;
                    break;
                }
            }
            boolean created = partner == null;
            if (created) {
                partner = new DataChannel(channel.label());
                to.dataChannels.add(partner);
            }
            channel.partner = partner;
            partner.partner = channel;
            DataChannel announced = partner;
            if (created) {
                post(() -> to.observer.onDataChannel(announced));
            }
            channel.changeState(DataChannel.State.OPEN);
            partner.changeState(DataChannel.State.OPEN);
        }
    }

    /**
     * One remote track per a=ssrc msid line of the remote description, of the kind of its section.
     */
    private void addRemoteTracks(String sdp) {
        String kind = null;
        List<String[]> seen = new ArrayList<>();
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("m=")) {
                kind = line.substring(2, line.indexOf(' '));
            } else if (line.startsWith("a=ssrc:") && line.contains(" msid:") && kind != null) {
                String[] msid = line.substring(line.indexOf(" msid:") + 6).split(" ");
                seen.add(new String[]{kind, msid[0], msid.length > 1 ? msid[1] : msid[0]});
            }
        }
        for (String[] track : seen) {
            MediaStreamTrack remote = new MediaStreamTrack(MediaStreamTrack.newTrack(track[2], track[0]));
            MediaStream stream = new MediaStream(track[1]);
            if (MediaStreamTrack.VIDEO_TRACK_KIND.equals(track[0])) {
                stream.addTrack(new VideoTrack(remote.handle()));
            } else {
                stream.addTrack(new AudioTrack(remote.handle()));
            }
            post(() -> observer.onAddTrack(new RtpReceiver(remote), new MediaStream[]{stream}));
        }
    }
}
