package com.lornevo.webrtc_conference;

import com.lornevo.new_im.event.content.ConferencePeersContent;

import java.util.List;
import java.util.Map;

import org.webrtc.IceCandidate;

/**
 * What WebRTCWebSocket reports from the conference room: the socket opening, members joining and
 * leaving, and the SDP and ICE messages that other members send to this one.
 */
public interface ISignalingEvents {

    void onWebSocketOpen();

    void onWebSocketOpenFailed(String msg);

    /**
     * This user is in the room; connections lists the members already connected there.
     */
    void onJoinToRoom(List<String> connections, String myId);

    void onRemoteJoinToRoom(String socketId);

    void onRemoteOutRoom(String socketId);

    void onReceiveOffer(String socketId, String sdp);

    void onReceiverAnswer(String socketId, String sdp);

    void onRemoteIceCandidate(String socketId, IceCandidate iceCandidate);

    void peerStateChange(Map<String, ConferencePeersContent.PeerBean> peers);
}
