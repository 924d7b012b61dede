/*
 * Contract for one state of the WebRTC signalling flow. Each method handles one step, from start
 * and peer listing to offers, answers and ICE candidates, and each implementation decides what
 * that step does in its state.
 */
package com.lornevo.hailstorm.webrtc;

import com.lornevo.view.webrtc.ICECandidateEvent;
import com.lornevo.view.webrtc.NewPeerEvent;
import com.lornevo.view.webrtc.OfferEvent;
import com.lornevo.view.webrtc.ReadyEvent;

/**
 * WebRTC状态接口类
 */

public interface WebRTCState {
   void start();
   void peers();
   void newPeer(NewPeerEvent event);
   void createNewOffer(ReadyEvent event);
   void createAnswer(OfferEvent event);
   void addICECandidate(ICECandidateEvent event);
}
