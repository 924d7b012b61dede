/*
 * Receives one batch of events, all of a single runtime class.
 */
package com.lornevo.messagecenter;

import com.lornevo.messagecenter.event.Event;

import java.util.List;

public interface EventListener<T extends Event> {
    void onEvent(List<T> events);
}
