package com.lornevo.messagecenter.event;

/**
 * Tells the listeners that the server demanded a disconnection of the push channel.
 */
public class DisconnectDemandEvent extends Event {

	private static final long serialVersionUID = 1L;

}
