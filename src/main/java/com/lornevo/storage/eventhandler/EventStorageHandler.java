package com.lornevo.storage.eventhandler;

import com.lornevo.messagecenter.event.Event;

import org.exception.MException;

/**
 * Stores one kind of incoming event; EventStorage picks the handler by the event's type.
 */
public abstract class EventStorageHandler {

    public abstract void handleEvent(Event event) throws MException;
}
