/*
 * Receives a whole event batch with the time of its last event.
 */
package com.lornevo.messagecenter;

import com.lornevo.messagecenter.event.Event;

import java.util.List;

public interface AllEventsListener {
    void onEvent(List<? extends Event> events, long latestTime);
}
