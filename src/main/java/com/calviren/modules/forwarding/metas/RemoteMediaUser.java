/*
 * Runs one WebRTC peer connection to a single remote user: it sends the local tracks and hands
 * remote tracks to an observer. Outgoing signaling (SDP offers, answers and ICE candidates)
 * travels as Forwarding RTC messages through the injected MessageSender, addressed only to userId.
 * Incoming signaling is fed in through receiveSdpAnswer, handleSdpOffer and addIceCandidate.
 * Instances come only from Builder, and connect() must run before addTrack because it creates the
 * local stream. The creator opens a "ping" data channel and runs a 5-second timer that rebuilds
 * the connection on connect or pong timeouts, while the other side answers pings with pongs.
 */
package com.calviren.modules.forwarding.metas;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calviren.modules.forwarding.listeners.ForwardingManagerObserver;
import com.calviren.modules.forwarding.listeners.MessageSendResultListener;
import com.calviren.modules.forwarding.metas.messages.datachannel.DataChannelMessage;
import com.calviren.modules.forwarding.metas.messages.datachannel.PingMessage;
import com.calviren.modules.forwarding.metas.messages.datachannel.PongMessage;
import com.calviren.modules.forwarding.metas.messages.rtc.ForwardingMessage;
import com.calviren.modules.forwarding.metas.messages.rtc.MediaInsideMessage;
import com.calviren.modules.forwarding.metas.messages.rtc.RTCMessage;
import com.calviren.modules.forwarding.util.PeerConnectionUtil;
import com.calviren.tccore.promise.Promise;
import com.calviren.tccore.utils.LoggerEx;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.webrtc.AudioTrack;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpSender;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoTrack;

/**
 * 客户端对象
 * 被转发的客户端对象
 */
public class RemoteMediaUser implements DataChannel.Observer, PeerConnection.Observer, SdpObserver {
    /**
     * Log tag set by Builder.build() to the class name, four dashes and userId, e.g.
     * "RemoteMediaUser----u1".
     */
    String TAG;

    /**
     * Tracks added to every fresh local stream in connect(). Builder hands its map over by
     * reference, so later changes to the caller's map show up on the next reconnect.
     */
    private Map<String, MediaStreamTrack> awaitingSendTracks = new HashMap<>();

    private Map<String, RtpSender> senderMap;
    private String userId;
    /**
     * Only the creator opens the ping channel, runs the heartbeat and sends the first offer; the
     * other side waits for an offer and answers pings.
     */
    private boolean isCreator = false;
    private List<PeerConnection.IceServer> iceServers = new ArrayList<>();
    private MessageSender<RTCMessage<ForwardingMessage>> messageSender;

    /**
     * 15 * 1000 = 15000 ms. The same default serves the pong gap and the connect wait, and either
     * can be overridden by setter or Builder.
     */
    private static final long DEFAULT_PING_TIMEOUT = 15 * 1000;
    private long pingTimeout = DEFAULT_PING_TIMEOUT;
    private static final long DEFAULT_CONNECT_TIMEOUT = 15 * 1000;
    private long connectTimeout = DEFAULT_CONNECT_TIMEOUT;
    private PeerConnectionFactory factory;
    private MediaStream currentStream;
    /**
     * Last offer created by createSdpOffer. close() does not clear it, so it survives reconnects,
     * and receiveSdpAnswer reuses it as the cached offer.
     */
    private String localSdpStr;
    private State currentState = State.NEW;
    /**
     * Time of the last pong, or of the last ICE CONNECTED/CLOSED change; intervalCheck compares
     * the gap with pingTimeout.
     */
    private long lastPingTime;
    /**
     * Read only by connect(). When false, a creator connects without sending an offer until
     * toSendSdp is called.
     */
    private boolean isReady = false;

    /**
     * One Timer thread reused across heartbeat restarts. close() cancels it and nulls it, and
     * startPingTimer makes a new one when it is null.
     */
    private Timer timer;
    private TimerTask intervalTask;
    PeerConnection peerConnection;
    private DataChannel pingChannel;
    /**
     * Start of the current connect attempt, also reset on ICE CONNECTED or CLOSED; connectTimeout
     * is measured from here.
     */
    private long connectTime = System.currentTimeMillis();
    private ForwardingManagerObserver observer;

    /**
     * Remote offers that arrived while this side held its own local offer. After each applied
     * answer, one queued offer is taken off and handled.
     */
    Queue<String> remoteSdpOfferMessageQueue = new LinkedList<>();

    /**
     * Private so that instances come only from Builder, which checks the required factory, userId
     * and messageSender.
     */
    private RemoteMediaUser() {

    }


    /**
     * Rebuilds the connection from scratch: close() disposes any previous PeerConnection and
     * timer, then a new stream with all awaiting tracks goes onto a new PeerConnection. Both
     * callers and intervalCheck use it, so it may run on the timer thread. It throws
     * IllegalArgumentException when the factory returns no connection.
     */
    public void connect() {
        if (awaitingSendTracks.isEmpty()) {
            LoggerEx.info(TAG, "No awaiting send track! Warning!");
        }

        // Closing first means a repeated connect() never keeps the old PeerConnection alive. It
        // also sets CLOSED, which the next step replaces.
        close();

        currentState = State.CONNECTING;

        // A new stream per attempt; addTrack below writes into currentStream and fails if this has
        // not been set.
        currentStream = factory.createLocalMediaStream("ARDAMS");
        for (String id : awaitingSendTracks.keySet()) {
            MediaStreamTrack track = awaitingSendTracks.get(id);
            addTrack(track);
        }

        PeerConnection.RTCConfiguration configuration = new PeerConnection.RTCConfiguration(iceServers);
        MediaConstraints constraints = PeerConnectionUtil.mediaConstraints();
        PeerConnection connection = factory.createPeerConnection(configuration, constraints, this);
        if (connection == null) throw new IllegalArgumentException("FATAL! Create peer connection error, interrupted!");
        // Stamped here so the connect timeout counts from this attempt rather than from
        // construction.
        connectTime = System.currentTimeMillis();
        connection.addStream(currentStream);
        peerConnection = connection;

        if (isCreator) {
            // Creating the data channel before the offer lets the offer include it; the remote
            // side receives it in onDataChannel under the same "ping" label.
            setPingChannel(connection.createDataChannel("ping", new DataChannel.Init()));

            // 启动心跳
            startPingTimer();

            if (isReady) toSendSdp();
        }
    }

    /**
     * 启动心跳
     */
    private void startPingTimer() {
        // Cancelling the earlier task keeps a single heartbeat task per instance, while a
        // still-live Timer is reused.
        stopPingTimer();
        if (timer == null) timer = new Timer();
        intervalTask = new TimerTask() {
            @Override
            public void run() {
                intervalCheck();
            }
        };
        // The first check runs at once, then every 5000 ms.
        timer.schedule(intervalTask, 0L, TimeUnit.SECONDS.toMillis(5));
    }

    /**
     * 停止心跳
     */
    private void stopPingTimer() {
        if (intervalTask != null) {
            intervalTask.cancel();
            intervalTask = null;
        }
    }


    /**
     * With a cached offer and sendAnyway false, this resolves with localSdpStr; otherwise it asks
     * PeerConnectionUtil for a new offer and caches it. If the state is not CONNECTING at that
     * point, the handler is never resolved and nothing chained with then() runs. A creation error
     * is only logged and has the same effect.
     */
    private Promise<String> createSdpOffer(boolean sendAnyway) {
        return Promise.asyncHandle((handler) -> {
            if (localSdpStr != null && !sendAnyway) {
                handler.resolve(localSdpStr);
            } else {
                if (currentState != State.CONNECTING) return;
                PeerConnectionUtil.createSdpOffer(peerConnection).then((localSdpStr) -> {
                    this.localSdpStr = localSdpStr;
                    handler.resolve(localSdpStr);
                    return null;
                }).error(e -> LoggerEx.error(TAG, "Create sdp offer error, message: " + e.getMessage(), e));
            }
        });
    }

    /**
     * Always makes a fresh offer (sendAnyway true) and wraps it as an "sdpOffer"
     * MediaInsideMessage targeted only at userId, inside a Forwarding RTCMessage.
     */
    public void toSendSdp() {
        createSdpOffer(true).then((sdpOfferStr) -> {
            MediaInsideMessage mediaInsideMessage = new MediaInsideMessage();
            mediaInsideMessage.setAction("sdpOffer");
            mediaInsideMessage.setContent(sdpOfferStr);

            ForwardingMessage.InternalMessage internalMessage = new ForwardingMessage.InternalMessage();
            internalMessage.setTargets(Collections.singletonList(userId));
            internalMessage.setMessage(mediaInsideMessage);
            RTCMessage<ForwardingMessage> rtcMessage = new RTCMessage<>();
            rtcMessage.setType(RTCMessage.Type.Forwarding);
            rtcMessage.setContent(internalMessage.publish());

            holdToSendSdp(rtcMessage);

            return null;
        });
    }

    /**
     * The offer becomes the local description only after the sender reports success. A failed send
     * is logged and not retried, leaving no local offer set. It applies the field localSdpStr,
     * which createSdpOffer had just set to the text that was sent.
     */
    private void holdToSendSdp(RTCMessage<ForwardingMessage> rtcMessage) {
        messageSender.send(rtcMessage, new MessageSendResultListener() {
            @Override
            public void onSuccess() {
                LoggerEx.info(TAG, "Sent sdp offer success! " + localSdpStr);

                SessionDescription sdp = new SessionDescription(SessionDescription.Type.OFFER, localSdpStr);
                PeerConnectionUtil.setLocalDescription(peerConnection, sdp)
                        .then((__) -> {
                            LoggerEx.info(TAG, "Set local description offer success");
                            return null;
                        }).error(e -> LoggerEx.error(TAG, "Set local description offer error, message: " + e.getMessage(), e));
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                LoggerEx.info(TAG, "Sent sdp error! " + localSdpStr + ", code: " + errorCode + ", message: " + errorMessage);
            }
        });
    }


    /**
     * Applies the remote answer to the offer sent by toSendSdp. createSdpOffer(false) yields the
     * cached offer, which is set as local description again, and the answer is set as remote. The
     * two description calls are started without waiting on each other.
     */
    public void receiveSdpAnswer(String sdpAnswerStr) {
        LoggerEx.info(TAG, "Received sdp answer, sdp: " + sdpAnswerStr);
        createSdpOffer(false).then(localSdpStr -> {
            SessionDescription localsdp = new SessionDescription(SessionDescription.Type.OFFER, this.localSdpStr);
            SessionDescription remoteSdp = new SessionDescription(SessionDescription.Type.ANSWER, sdpAnswerStr);
            PeerConnectionUtil.setLocalDescription(peerConnection, localsdp)
                    .then((__) -> {
                        LoggerEx.info(TAG, "Set local description offer success");
                        return null;
                    }).error(e -> LoggerEx.error(TAG, "Set local description offer error, message: " + e.getMessage(), e));
            PeerConnectionUtil.setRemoteDescription(peerConnection, remoteSdp)
                    .then((__) -> {
                        // The local offer is now answered, so one remote offer queued during it
                        // can be handled.
                        String originMessage = remoteSdpOfferMessageQueue.poll();
                        if(originMessage != null) {
                            handleSdpOffer(originMessage);
                        }
                        LoggerEx.info(TAG, "Set remote description answer success");
                        return null;
                    }).error(e -> LoggerEx.error(TAG, "Set remote description answer error, message: " + e.getMessage(), e));
            return null;
        });
    }

    /**
     * Answers a remote offer in four steps: set it as remote description, create an answer, send
     * it as "sdpAnswer" to userId, and after a successful send set the answer locally. An offer
     * arriving in HAVE_LOCAL_OFFER is queued instead of applied.
     */
    public void handleSdpOffer(String sdpOfferStr) {
        LoggerEx.info(TAG, "Received sdp offer, sdp: " + sdpOfferStr);
        if(peerConnection.signalingState() == PeerConnection.SignalingState.HAVE_LOCAL_OFFER) {
            // May be 冲突 思考 谁是主叫方
            remoteSdpOfferMessageQueue.offer(sdpOfferStr);
            return;
        }
        SessionDescription offerSdp = new SessionDescription(SessionDescription.Type.OFFER, sdpOfferStr);
        // asyncThen makes the created answer the value of the next step. If creation fails, the
        // error is only logged and the chain stops.
        PeerConnectionUtil.setRemoteDescription(peerConnection, offerSdp)
                .<String>asyncThen(((handler, __) -> PeerConnectionUtil.createSdpAnswer(peerConnection)
                        .then((answerSdpStr) -> {
                            handler.resolve(answerSdpStr);
                            return null;
                        }).error(e -> LoggerEx.error(TAG, "Create description answer error, message: " + e.getMessage(), e)))
                ).then(answerSdpStr -> {
                    MediaInsideMessage mediaInsideMessage = new MediaInsideMessage();
                    mediaInsideMessage.setAction("sdpAnswer");
                    mediaInsideMessage.setContent(answerSdpStr);

                    ForwardingMessage.InternalMessage internalMessage = new ForwardingMessage.InternalMessage();
                    internalMessage.setTargets(Collections.singletonList(userId));
                    internalMessage.setMessage(mediaInsideMessage);
                    RTCMessage<ForwardingMessage> rtcMessage = new RTCMessage<>();
                    rtcMessage.setType(RTCMessage.Type.Forwarding);
                    rtcMessage.setContent(internalMessage.publish());

                    messageSender.send(rtcMessage, new MessageSendResultListener() {
                        @Override
                        public void onSuccess() {
                            LoggerEx.info(TAG, "Sent sdp answer success, sdp: " + answerSdpStr);
                            SessionDescription description = new SessionDescription(SessionDescription.Type.ANSWER, answerSdpStr);
                            PeerConnectionUtil.setLocalDescription(peerConnection, description)
                                    .then((__) -> {
                                            LoggerEx.info(TAG, "Set sdp answer success, sdp: " + answerSdpStr);
                                            // Our answer is in place, so the next queued offer, if
                                            // any, goes through this same method.
                                            String originMessage = remoteSdpOfferMessageQueue.poll();
                                            if(originMessage != null) {
                                                handleSdpOffer(originMessage);
                                            }
                                            return null;
                                    }).error(e -> LoggerEx.error(TAG, "Set description answer error, message: " + e.getMessage(), e));
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            LoggerEx.error(TAG, "Sent sdp answer error, sdp: " + answerSdpStr + ", code: " + errorCode + ", message: " + errorMessage);
                        }
                    });
                    return null;
                }).error(e -> LoggerEx.error(TAG, "Set remote description offer error, message: " + e.getMessage(), e));
    }

    /**
     * Adds only tracks whose kind() is "audio" or "video", cast to the matching type; null and
     * other kinds are ignored. Tracks added here are not put into awaitingSendTracks, so the next
     * connect() builds a stream without them.
     */
    public void addTrack(MediaStreamTrack track) {
        if (track != null) {
            if ("audio".equals(track.kind())) {
                currentStream.addTrack((AudioTrack) track);
            } else if ("video".equals(track.kind())) {
                currentStream.addTrack((VideoTrack) track);
            }
        }
    }

    /**
     * Acts on the current stream only; awaitingSendTracks is untouched, so a removed track comes
     * back on the next connect().
     */
    public void removeTrack(MediaStreamTrack track) {
        if (track != null) {
            if ("audio".equals(track.kind())) {
                currentStream.removeTrack((AudioTrack) track);
            } else if ("video".equals(track.kind())) {
                currentStream.removeTrack((VideoTrack) track);
            }
        }
    }

    /**
     * Expects the keys onIceCandidate sends: "sdpMid" (String), "sdpMLineIndex" (Integer) and
     * "candidate" (String). A missing index fails while unboxing null and a wrong type fails the
     * cast. Such exceptions, and one from a null peerConnection, are logged and the candidate is
     * dropped.
     */
    public void addIceCandidate(Map iceCandidate) {
        try {
            String sdpMid = (String) iceCandidate.get("sdpMid");
            int sdpMLineIndex = (Integer) iceCandidate.get("sdpMLineIndex");
            String sdp = (String) iceCandidate.get("candidate");
            LoggerEx.info(TAG, "Will set ice: " + JSON.toJSONString(iceCandidate));
            peerConnection.addIceCandidate(new IceCandidate(sdpMid, sdpMLineIndex, sdp));
        } catch (Exception e) {
            LoggerEx.info(TAG, "Set ice candidate error, " + e.getMessage());
        }
    }


    /**
     * 心跳检查
     */
    private void intervalCheck() {
        // Runs on the timer thread and acts only for the creator. In CONNECTING or CLOSED it
        // rebuilds after more than connectTimeout since connectTime. In CONNECTED it rebuilds
        // after more than pingTimeout without a pong, and otherwise sends a ping. NEW is never
        // acted on.
        if (isCreator) {
            long now = System.currentTimeMillis();
            if (currentState == State.CONNECTING || currentState == State.CLOSED) {
                long timeout = now - connectTime;
                // With defaults, an attempt started at t=0 is rebuilt at the first check after
                // 15000 ms, so between 15 and 20 s in.
                if (timeout > connectTimeout) {
                    connect();
                    LoggerEx.info(TAG, "Connect timeout, rebuilding the connection...");
                    connectTime = now;
                }
            } else if (currentState == State.CONNECTED) {
                // lastPingTime is refreshed by each pong and when the connection is established.
                // The gap measured is therefore the time since the last pong.
                long timeout = now - lastPingTime;  // 心跳超时
                // With defaults and checks falling at 5, 10, 15 and 20 s after the last pong, the
                // first three send pings (15000 is not greater than 15000) and the fourth
                // rebuilds.
                if (timeout > pingTimeout) {
                    connect();
                    lastPingTime = now;
                    LoggerEx.info(TAG, "Ping timeout, rebuilding the connection...");
                } else {
                    // The pong that answers this ping is what refreshes lastPingTime in onMessage.
                    if (pingChannel != null) dataChannelSend(new PingMessage());
                    LoggerEx.info(TAG, "Sent ping to " + userId);
                }
            }
        }
    }

    /**
     * 心跳发送
     *
     * @param message 心跳消息
     */
    private void dataChannelSend(DataChannelMessage message) {
        // Requires pingChannel to be set; heartbeat pings and reply pongs both go through it.
        pingChannel.send(message.toBuffer());
    }


    /**
     * 设置心跳管道,接收消息观察者.
     *
     * @param pingChannel 数据通道
     */
    private void setPingChannel(DataChannel pingChannel) {
        // Registering this instance routes every message on the channel to onMessage. It is used
        // for the creator's own channel and for the channel the other side receives.
        this.pingChannel = pingChannel;
        pingChannel.registerObserver(this);
    }


    /**
     * 设置心跳连接超时
     *
     * @param timeout 超时时间 ms
     */
    public void setPingTimeout(long timeout) {
        pingTimeout = timeout;
    }

    /**
     * 设置连接超时
     *
     * @param timeout 超时时间 ms
     */
    public void setConnectTimeout(long timeout) {
        connectTimeout = timeout;
    }

    /**
     * Sets CLOSED, detaches the stream and disposes the PeerConnection, then stops the heartbeat
     * and cancels the Timer. A Throwable from any step is swallowed and skips the remaining steps.
     * With the timer gone, intervalCheck stays idle until connect() runs again.
     */
    public void close() {
        try {
            currentState = State.CLOSED;
            if (peerConnection != null) {
                peerConnection.removeStream(currentStream);
                peerConnection.dispose();
                peerConnection = null;
            }
            stopPingTimer();
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Throwable e) {

        }
    }

    public boolean isReady() {
        return isReady;
    }

    /**
     * Only connect() reads this flag, so changing it has no effect on an attempt already started.
     */
    public void setReady(boolean ready) {
        isReady = ready;
    }

    public boolean isCreator() {
        return isCreator;
    }

    @Override
    public void onStateChange() {

    }

    /**
     * Decodes the buffer and acts on its type: "ping" is answered with a pong on the same channel,
     * and "pong" refreshes lastPingTime. Other types are ignored. Only the creator's intervalCheck
     * sends pings, so the creator records pongs and the other side answers.
     */
    @Override
    public void onMessage(DataChannel.Buffer buffer) {
        DataChannelMessage dataChannelMessage = DataChannelMessage.fromBuffer(buffer);
        if ("ping".equals(dataChannelMessage.getType())) {
            LoggerEx.info(TAG, "Received ping from " + userId);
            PongMessage pongMessage = new PongMessage();
            dataChannelSend(pongMessage);
            LoggerEx.info(TAG, "Sent pong to " + userId);
        } else if ("pong".equals(dataChannelMessage.getType())) {
            long now = System.currentTimeMillis();
            lastPingTime = now;
            LoggerEx.info(TAG, "Received pong from " + userId);
        }
    }

    @Override
    public void onBufferedAmountChange(long previousAmount) {

    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState signalingState) {

    }


    @Override
    public void onAddStream(MediaStream mediaStream) {

    }

    @Override
    public void onRemoveStream(MediaStream mediaStream) {

    }

    @Override
    public void onRenegotiationNeeded() {

    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {

    }

    @Override
    public void onIceConnectionReceivingChange(boolean b) {

    }

    @Override
    public void onSetSuccess() {
        LoggerEx.error(TAG, "Sdp onSetSuccess");
    }

    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {

    }

    @Override
    public void onCreateFailure(String s) {
        LoggerEx.error(TAG, "Sdp onCreateFailure, " + s);
    }

    @Override
    public void onSetFailure(String s) {
        LoggerEx.error(TAG, "Sdp onSetFailure, " + s);
    }

    /**
     * Maps ICE states onto State. CONNECTED and CLOSED set the state and restart both timestamps,
     * so the ping gap and the connect wait count from now. Other ICE states leave currentState
     * unchanged, so a CONNECTED user keeps being judged by pong gaps.
     */
    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
        LoggerEx.info(TAG, "PeerConnection.IceConnectionState changed, " + iceConnectionState);
        if (iceConnectionState == PeerConnection.IceConnectionState.CONNECTED) {
            currentState = State.CONNECTED;
            lastPingTime = System.currentTimeMillis();
            connectTime = System.currentTimeMillis();
        } else if (iceConnectionState == PeerConnection.IceConnectionState.CLOSED) {
            currentState = State.CLOSED;
            lastPingTime = System.currentTimeMillis();
            connectTime = System.currentTimeMillis();
        }
    }

    /**
     * Forwards each local candidate to userId as a "candidate" message carrying candidate,
     * sdpMLineIndex, sdpMid and serverUrl. The first three are the keys addIceCandidate reads.
     * Send results are ignored.
     */
    @Override
    public void onIceCandidate(IceCandidate candidate) {
        MediaInsideMessage mediaInsideMessage = new MediaInsideMessage();
        JSONObject content = new JSONObject();
        content.put("candidate", candidate.sdp);
        content.put("sdpMLineIndex", candidate.sdpMLineIndex);
        content.put("sdpMid", candidate.sdpMid);
        content.put("serverUrl", candidate.serverUrl);
        mediaInsideMessage.setAction("candidate");
        mediaInsideMessage.setContent(content);

        ForwardingMessage.InternalMessage internalMessage = new ForwardingMessage.InternalMessage();
        internalMessage.setTargets(Collections.singletonList(userId));
        internalMessage.setMessage(mediaInsideMessage);

        RTCMessage<ForwardingMessage> rtcMessage = new RTCMessage<>();
        rtcMessage.setType(RTCMessage.Type.Forwarding);
        rtcMessage.setContent(internalMessage.publish());

        messageSender.send(rtcMessage, new MessageSendResultListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {

    }

    /**
     * On the non-creator side this picks up the creator's "ping" channel so pings can be answered;
     * channels with other labels are not kept.
     */
    @Override
    public void onDataChannel(DataChannel dataChannel) {
        if ("ping".equals(dataChannel.label())) {
            setPingChannel(dataChannel);
        }
    }

    /**
     * Hands each remote track to the observer as a typed VideoTrack or AudioTrack built from the
     * native handle, read by reflection from MediaStreamTrack's private "nativeTrack" field. If
     * reading fails, the handle stays 0 and the observer is skipped. The observer is also skipped
     * when none is set or the kind is neither video nor audio.
     */
    @Override
    public void onAddTrack(RtpReceiver receiver, MediaStream[] streams) {
        LoggerEx.info(TAG, "On new track");
        MediaStreamTrack track = receiver.track();
        long nativeTrack = 0;
        try {
            Field field = MediaStreamTrack.class.getDeclaredField("nativeTrack");
            field.setAccessible(true);
            nativeTrack = (long) field.get(track);

        } catch (NoSuchFieldException | IllegalAccessException e) {
            LoggerEx.error(TAG, "Cannot change to VideoTrack/AudioTrack, message: " + e.getMessage());
            e.printStackTrace();
        }
        if(observer != null && nativeTrack != 0) {
            if(Objects.equals(track.kind(), "video")) observer.onRemoteTrack(new VideoTrack(nativeTrack), userId);
            else if(Objects.equals(track.kind(), "audio")) observer.onRemoteTrack(new AudioTrack(nativeTrack), userId);
        }
    }

    /**
     * Collects settings for one RemoteMediaUser. build() throws IllegalArgumentException naming
     * the first missing required value among factory, userId and messageSender. Both timeouts
     * default to 15000 ms, and the other values are copied as given.
     */
    public static class Builder {
        private PeerConnectionFactory factory;
        private String userId;
        private boolean isCreator = false;
        private Map<String, MediaStreamTrack> awaitingSendTracks = new HashMap<>();

        public Builder configUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder configPeerConnectionFactory(PeerConnectionFactory factory) {
            this.factory = factory;
            return this;
        }

        public Builder configAwaitingSendTracks(Map<String, MediaStreamTrack> tracks) {
            this.awaitingSendTracks = tracks;
            return this;
        }

        public Builder configIsCreator(boolean isCreator) {
            this.isCreator = isCreator;
            return this;
        }

        public Builder configMessageSender(MessageSender<RTCMessage<ForwardingMessage>> messageSender) {
            this.messageSender = messageSender;
            return this;
        }

        public Builder configIceServers(List<PeerConnection.IceServer> iceServers) {
            this.iceServers = iceServers;
            return this;
        }

        public Builder configObserver(ForwardingManagerObserver observer) {
            this.observer = observer;
            return this;
        }

        public Builder configPingTimeout(long pingTimeout) {
            this.pingTimeout = pingTimeout;
            return this;
        }

        public Builder configConnectTimeout(long connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        private List<PeerConnection.IceServer> iceServers;
        private MessageSender<RTCMessage<ForwardingMessage>> messageSender;
        private long pingTimeout = DEFAULT_PING_TIMEOUT;
        private long connectTimeout = DEFAULT_CONNECT_TIMEOUT;
        private ForwardingManagerObserver observer;

        public RemoteMediaUser build() throws IllegalArgumentException {
            if (this.factory == null) throw new IllegalArgumentException("(PeerConnectionFactory)factory is required");
            if (userId == null) throw new IllegalArgumentException("(String)userId is required");
            if (messageSender == null) throw new IllegalArgumentException("(MessageSender)messageSender is required");
            RemoteMediaUser user = new RemoteMediaUser();
            user.awaitingSendTracks = awaitingSendTracks;
            user.userId = userId;
            user.isCreator = isCreator;
            user.messageSender = messageSender;
            user.iceServers = iceServers;
            user.pingTimeout = pingTimeout;
            user.connectTimeout = connectTimeout;
            user.factory = this.factory;
            user.observer = this.observer;
            user.TAG = RemoteMediaUser.class.getSimpleName() + "----" + userId;
            return user;
        }
    }


    /**
     * Lifecycle read by intervalCheck: NEW until the first connect(), CONNECTING during an
     * attempt, CONNECTED only from ICE, and CLOSED from ICE or close().
     */
    enum State {
        // 未创建
        NEW,
        // 正在连接
        CONNECTING,
        // 已经连接
        CONNECTED,
        // 已经关闭（不连接）
        CLOSED
    }
}
