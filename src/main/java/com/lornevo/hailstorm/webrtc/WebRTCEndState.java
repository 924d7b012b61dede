/*
 * Terminal WebRTC state that implements every WebRTCState callback with an empty body. Any start,
 * peer, offer, answer or ICE event delivered to it does nothing.
 */
package com.lornevo.hailstorm.webrtc;

import com.lornevo.view.webrtc.ICECandidateEvent;
import com.lornevo.view.webrtc.NewPeerEvent;
import com.lornevo.view.webrtc.OfferEvent;
import com.lornevo.view.webrtc.ReadyEvent;

/**
 * WebRTC终态类
 */

public class WebRTCEndState implements WebRTCState {
    @Override
    public void start() {

    }

    @Override
    public void peers() {

    }

    @Override
    public void newPeer(NewPeerEvent event) {

    }

    @Override
    public void createNewOffer(ReadyEvent event) {

    }

    @Override
    public void createAnswer(OfferEvent event) {

    }

    @Override
    public void addICECandidate(ICECandidateEvent event) {

    }
}
