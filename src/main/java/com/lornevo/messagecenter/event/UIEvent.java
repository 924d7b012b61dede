/*
 * A subclass of Event that adds no fields or behaviour.
 */
package com.lornevo.messagecenter.event;

public class UIEvent extends Event {

    private static final long serialVersionUID = -7666555906771771955L;

}
