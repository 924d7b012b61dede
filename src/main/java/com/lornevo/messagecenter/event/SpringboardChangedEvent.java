package com.lornevo.messagecenter.event;

/**
 * Sent after the launcher (springboard) entries changed, so the lists showing them refresh.
 */
public class SpringboardChangedEvent extends UIEvent {

	private static final long serialVersionUID = 1L;

}
