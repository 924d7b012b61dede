/*
 * Keeps one RemoteMediaUser peer connection for each connected room participant other than the
 * local user. start() subscribes to EventManager: user added, changed and left events rebuild
 * roomParticipants, after which checkRemoteUser opens or closes connections. Arrived IM messages
 * carry SDP offers, answers and ICE candidates to the matching RemoteMediaUser. Between two users
 * only the one with the larger terminal value creates the connection as creator, and the other
 * builds its side when the offer arrives. Local tracks pass through sendTrack into
 * awaitingSendTracks, which every new connection receives, and shutdown() closes all connections
 * and ends use of the manager.
 */
package com.calviren.modules.forwarding;

import com.alibaba.fastjson.JSON;
import com.calviren.modules.forwarding.listeners.ForwardingManagerObserver;
import com.calviren.modules.forwarding.metas.MessageSender;
import com.calviren.modules.forwarding.metas.Participant;
import com.calviren.modules.forwarding.metas.RemoteMediaUser;
import com.calviren.modules.forwarding.metas.messages.rtc.ForwardingMessage;
import com.calviren.modules.forwarding.metas.messages.rtc.MediaInsideMessage;
import com.calviren.modules.forwarding.metas.messages.rtc.RTCMessage;
import com.calviren.modules.signal.data.MsgArrivedData;
import com.calviren.modules.signal.models.MediaUser;
import com.calviren.tccore.utils.EventManager;
import com.calviren.tccore.utils.LoggerEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;

public class ForwardingManager {
    private final static String TAG = ForwardingManager.class.getSimpleName();

    /**
     * ICE servers from Builder.configTurns, given to every connection built here.
     */
    private List<PeerConnection.IceServer> turns = new ArrayList<>();
    /**
     * Remote users
     */
    private Map<String, RemoteMediaUser> remoteUsers = new HashMap<>();
    /**
     * Local tracks keyed by stream id; the same map is handed to each new RemoteMediaUser so later
     * connections also get tracks added earlier.
     */
    private Map<String, MediaStreamTrack> awaitingSendTracks = new HashMap<>();
    private PeerConnectionFactory factory;
    private MessageSender<RTCMessage<ForwardingMessage>> sender;
    private ForwardingManagerObserver observer;
    private String myUserId;
    /**
     * Latest known state for each user id, the local user included; only signal events change it.
     */
    private Map<String, Participant> roomParticipants = new HashMap<>();
    /**
     * The local user's entry, set when a signal event names myUserId; until it has a terminal no
     * connection is created.
     */
    private Participant myself;

    private EventManager eventManager = EventManager.getInstance();
    private boolean isAudioOnly = false;
    /**
     * Set by readyToGo; until then creator connections are built but send no SDP.
     */
    private boolean isReady = false;

    /**
     * Instances come only from Builder, which guarantees that myUserId, sender and factory are
     * non-null.
     */
    private ForwardingManager() {
    }

    /**
     * Must be called for the manager to react to any signal or IM event.
     */
    public void start() {
        registerEvents();
    }

    /**
     * Marks every existing connection ready and makes the creator ones send their SDP; connections
     * that checkRemoteUser creates afterwards send at once because isReady stays true.
     */
    public void readyToGo() {
        isReady = true;

        for (Map.Entry<String, RemoteMediaUser> entry : remoteUsers.entrySet()) {
            RemoteMediaUser remoteUser = entry.getValue();
            remoteUser.setReady(true);

            if (remoteUser.isCreator()) {
                remoteUser.toSendSdp();
            }
        }
    }

    /**
     * All listeners are registered with this as owner, which lets shutdown drop them in one
     * unregisterEventListener call; the three user events share onSignalMessage.
     */
    private void registerEvents() {
        eventManager.registerEventListener(this, "signal.data.UserAdded", (eventName, users) -> onSignalMessage(eventName, users));
        eventManager.registerEventListener(this, "signal.data.UserLeft", (eventName, users) -> onSignalMessage(eventName, users));
        eventManager.registerEventListener(this, "signal.data.UserChanged", (eventName, users) -> onSignalMessage(eventName, users));
        eventManager.registerEventListener(this, "p2p.imdata.msgArrived", (String eventName, MsgArrivedData msgArrivedData) -> onIMMessage(eventName, msgArrivedData));
    }

    /**
     * A null track is ignored. The track is added to every current connection and stored so that
     * connections created later can pick it up from awaitingSendTracks.
     */
    public void sendTrack(MediaStreamTrack track, String streamId) {
        if (track != null) {
            awaitingSendTracks.put(streamId, track);
            for (Map.Entry<String, RemoteMediaUser> entry : remoteUsers.entrySet()) {
                entry.getValue().addTrack(track);
            }
        }
    }

    /**
     * Removes the stream's track from every current connection; the entry itself stays in
     * awaitingSendTracks.
     */
    public void stopTrack(String streamId) {
        MediaStreamTrack track = awaitingSendTracks.get(streamId);
        for (Map.Entry<String, RemoteMediaUser> entry : remoteUsers.entrySet()) {
            entry.getValue().removeTrack(track);
        }
    }

    /**
     * Added and changed events replace the participant with a fresh one built from the event, and
     * left events drop it; checkRemoteUser runs even when users is null.
     */
    private void onSignalMessage(String eventName, List<MediaUser> users) {
        if (users != null) {
            for (MediaUser user : users) {
                switch (eventName) {
                    case "signal.data.UserAdded":
                    case "signal.data.UserChanged":
                        Participant participant = new Participant();
                        participant.setUserId(user.getId());
                        // Example: getConnected() false gives CONNECT_STATE_DISCONNECT, which
                        // later makes checkRemoteUser close any connection to that user.
                        participant.setConnectState(user.getConnected() ? Participant.CONNECT_STATE_CONNECTED : Participant.CONNECT_STATE_DISCONNECT);
                        participant.setTerminal(user.getTerminal());
                        roomParticipants.put(participant.getUserId(), participant);
                        if (myUserId.equals(participant.getUserId())) {
                            myself = participant;
                        }
                        break;
                    case "signal.data.UserLeft":
                        roomParticipants.remove(user.getId());
                        break;
                }
            }
        }
        checkRemoteUser();
    }

    /**
     * The text is parsed once to read the action, then again with the content type that action
     * needs; any action other than the three below is ignored.
     */
    private void onIMMessage(String eventName, MsgArrivedData data) {
        LoggerEx.info(TAG, "onIMMessage, event: " + eventName + ", data: " + JSON.toJSONString(data));
        String text = data.getMsg();
        String from = data.getFrom();
        RemoteMediaUser fromUser = remoteUsers.get(from);
        MediaInsideMessage insideMessage = MediaInsideMessage.from(text);
        String action = insideMessage.getAction();
        switch (action) {
            case "sdpOffer":
                RemoteMediaUser user = fromUser;
                // An offer from an unknown sender creates the non-creator side of the connection
                // before the offer is handled.
                if (user == null) {
                    user = toCreateRemoteUser(from, false);
                }
                MediaInsideMessage<String> stringMediaInsideMessage = MediaInsideMessage.from(text, String.class);
                user.handleSdpOffer(stringMediaInsideMessage.getContent());
                break;
            case "sdpAnswer":
                // An answer only follows our own offer, so a missing sender is logged as an error
                // and dropped.
                if (fromUser != null) {
                    MediaInsideMessage<String> msg = MediaInsideMessage.from(text, String.class);
                    fromUser.receiveSdpAnswer(msg.getContent());
                } else {
                    LoggerEx.error(TAG, "FATAL! Can not come here");
                }
                break;
            case "candidate":
                // Candidates for an unknown sender are logged and discarded, not buffered.
                if (fromUser != null) {
                    insideMessage = MediaInsideMessage.from(text, Map.class);
                    Map<String, String> iceMap = (Map<String, String>) insideMessage.getContent();
                    fromUser.addIceCandidate(iceMap);
                } else {
                    LoggerEx.warn(TAG, "WARNING! No remote user found, will throw out ice:" + insideMessage.getContent());
                }
                break;
        }
    }

    /**
     * The first pass creates the connections this side must start and closes those whose
     * participant is disconnected; the second pass closes connections whose user id is no longer
     * in roomParticipants.
     */
    private void checkRemoteUser() {
        // Add remote user
        LoggerEx.info(TAG, "Checking remote user, current:" + JSON.toJSONString(roomParticipants));
        for (Map.Entry<String, Participant> entry : roomParticipants.entrySet()) {
            Participant participant = entry.getValue();

            // Nothing can be decided until our own terminal is known, because every comparison
            // uses it.
            if (myself == null || myself.getTerminal() == null) {
                continue;
            }

            if (participant.getTerminal() == null) {
                continue;
            }

            String userId = entry.getKey();
            boolean self = userId.equals(myUserId);
            boolean exists = remoteUsers.containsKey(userId);
            boolean isConnected = Objects.equals(participant.getConnectState(), Participant.CONNECT_STATE_CONNECTED);

            // Example: our terminal 3 and theirs 1 makes us the creator; theirs 5 means we wait
            // for their sdpOffer; equal terminals means neither side creates.
            boolean smallerTerminal = participant.getTerminal() < myself.getTerminal();

            // Only the side with the larger terminal initiates the connection
            if (!self && !exists && isConnected && smallerTerminal) {
                toCreateRemoteUser(userId, true);

                // Before readyToGo the creator connection exists but holds back its SDP until
                // readyToGo calls toSendSdp.
                if (isReady) {
                    remoteUsers.get(userId).toSendSdp();
                }
            }

            RemoteMediaUser remoteUser = remoteUsers.get(userId);
            // Covers connections made either way, including non-creator ones built from an offer,
            // once the participant turns disconnected.
            if (remoteUser != null && !isConnected) {
                LoggerEx.info(TAG, "User quit, delete him: " + JSON.toJSONString(participant));
                remoteUser.close();
                remoteUsers.remove(userId);
            }
        }

        // Delete remote users that are no longer among the room participants
        Set<String> existingUserId = new HashSet(roomParticipants.keySet());
        Set<String> exitedUserId = new HashSet(remoteUsers.keySet());
        exitedUserId.removeAll(existingUserId);
        if (!exitedUserId.isEmpty()) {
            LoggerEx.info(TAG, "Founded missing remote user, will delete : " + JSON.toJSONString(exitedUserId));
            for (String userId : exitedUserId) {
                RemoteMediaUser user = remoteUsers.remove(userId);
                if (user != null) {
                    Participant participant = roomParticipants.get(userId);
                    LoggerEx.info(TAG, "User quit, delete him: " + JSON.toJSONString(participant));
                    user.close();
                }
            }
        }
    }

    /**
     * The connection is stored before connect() runs, so it can already be found by user id; the
     * creator flag decides which side offers.
     */
    private RemoteMediaUser toCreateRemoteUser(String userId, boolean creator) {
        LoggerEx.info(TAG, "To create connection for " + userId);
        RemoteMediaUser remoteUser = new RemoteMediaUser
                .Builder()
                .configUserId(userId)
                .configPeerConnectionFactory(factory)
                .configAwaitingSendTracks(awaitingSendTracks)
                .configIsCreator(creator)
                .configMessageSender(sender)
                .configIceServers(turns)
                .configObserver(observer)
                .build();

        remoteUsers.put(userId, remoteUser);
        remoteUser.connect();
        return remoteUser;
    }

    /**
     * A failure to close one connection is logged and the loop goes on; listeners are unregistered
     * afterwards and the maps set to null, so the manager cannot be used again after shutdown.
     */
    public void shutdown() {
        try {
            Set<String> remoteUserIds = remoteUsers.keySet();
            for (String userId : remoteUserIds) {
                try {
                    RemoteMediaUser remoteUser = remoteUsers.get(userId);
                    remoteUser.close();
                } catch (Throwable e) {
                    LoggerEx.warn(TAG, "Release remote user throw exception, message " + e.getMessage());
                }
            }

            eventManager.unregisterEventListener(this);
            awaitingSendTracks = null;
            roomParticipants = null;
            remoteUsers = null;
        } catch (Exception e) {

        }
    }

    /**
     * Collects settings for build(); turns defaults to an empty list and observer may stay null.
     */
    public static class Builder {
        private List<PeerConnection.IceServer> turns = new ArrayList<>();
        private PeerConnectionFactory factory;
        private MessageSender<RTCMessage<ForwardingMessage>> sender;
        private ForwardingManagerObserver observer;
        private String myUserId;
        private boolean isAudioOnly;

        public Builder configTurns(List<PeerConnection.IceServer> turns) {
            this.turns = turns;
            return this;
        }

        public Builder configMessageSender(MessageSender<RTCMessage<ForwardingMessage>> sender) {
            this.sender = sender;
            return this;
        }

        public Builder configObserver(ForwardingManagerObserver observer) {
            this.observer = observer;
            return this;
        }

        public Builder configMyUserId(String myUserId) {
            this.myUserId = myUserId;
            return this;
        }

        public Builder configPeerConnectionFactory(PeerConnectionFactory factory) {
            this.factory = factory;
            return this;
        }

        public Builder configIsAudioOnly(boolean isAudioOnly) {
            this.isAudioOnly = isAudioOnly;
            return this;
        }

        /**
         * Throws IllegalArgumentException for a missing myUserId, sender or factory, checked in
         * that order; the values are then assigned to the instance as the same references.
         */
        public ForwardingManager build() throws IllegalArgumentException {
            if (myUserId == null) {
                throw new IllegalArgumentException("(String)myUserId is required");
            }
            if (sender == null) {
                throw new IllegalArgumentException("(MessageSender)sender is required");
            }
            if (factory == null) {
                throw new IllegalArgumentException("(PeerConnectionFactory)factory is required");
            }

            ForwardingManager instance = new ForwardingManager();
            instance.turns = this.turns;

            instance.sender = this.sender;
            instance.observer = this.observer;
            instance.myUserId = this.myUserId;
            instance.factory = factory;
            instance.isAudioOnly = isAudioOnly;
            return instance;
        }
    }
}
