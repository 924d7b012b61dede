/*
 * Contract for event dispatch. Listeners register per Event subclass, catch-all listeners register
 * for all events or all UI events, and processEvents hands a batch of events over for delivery.
 * Every method carries @DontCareDisconnect. Unlike the sibling interfaces, this one does not
 * extend IModule.
 */
package com.lornevo.modules.net;

import com.lornevo.annotations.DontCareDisconnect;
import com.lornevo.messagecenter.AllEventsListener;
import com.lornevo.messagecenter.EventListener;
import com.lornevo.messagecenter.event.Event;

import java.util.List;

public interface IEventModule {

    /**
     * Binds a listener to one Event subclass. The generic type ties the listener's event type to
     * the class passed in.
     */
    @DontCareDisconnect
    <T extends Event> void registerEventListener(EventListener<T> listener, Class<T> eventClass);

    @DontCareDisconnect
    <T extends Event> void unRegisterEventListener(EventListener<T> listener);

    /**
     * Removes registrations by event class, in contrast to the method above, which removes one
     * listener.
     */
    @DontCareDisconnect
    <T extends Event> void unRegisterEvent(Class<T> eventClass);

    /**
     * Differs from unRegisterAllEventListener only by the trailing s. Check which one a caller
     * means before changing either.
     */
    @DontCareDisconnect
    void unRegisterAllEventListeners();

    @DontCareDisconnect
    void registerAllEventListener(AllEventsListener listener);

    @DontCareDisconnect
    void registerAllUIEventListener(AllEventsListener listener);

    @DontCareDisconnect
    void processEvents(List<Event> eventList);

    /**
     * Takes a boxed Long, so callers may pass null.
     */
    @DontCareDisconnect
    void setLatestEventTime(Long eventTime);

    @DontCareDisconnect
    void unRegisterAllEventListener();

    @DontCareDisconnect
    void unRegisterAllUIEventListener();

}
