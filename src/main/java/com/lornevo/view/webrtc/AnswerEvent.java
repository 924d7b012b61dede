package com.lornevo.view.webrtc;

/**
 * An answer from a peer; it carries the same fields as an offer.
 */
public class AnswerEvent extends OfferEvent {
}
