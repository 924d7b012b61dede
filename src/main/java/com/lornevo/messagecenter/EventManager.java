/*
 * Singleton hub that routes event batches to listeners. processEvents and processUIEvents first
 * give the whole batch, with its last event's time, to the matching catch-all listener.
 * dispatchEvent then splits the batch by exact runtime class and calls each listener registered
 * for that class in listenerMap. Listener failures are caught and printed, so one failing listener
 * does not stop the rest. Both process methods and both catch-all setters lock the instance, so
 * batches never overlap and a listener swap waits for a running batch.
 */
package com.lornevo.messagecenter;

import android.util.Log;

import com.lornevo.messagecenter.event.Event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventManager {
    private static final String TAG = "EventManager";
    private static EventManager instance = new EventManager();
    private AllEventsListener allUIEventsListener;
    private AllEventsListener allEventsListener;
    /**
     * Keyed by exact event class. Lookup uses getClass, so a listener registered under a
     * superclass never sees subclass events.
     */
    private Map<Class<? extends Event>, List<EventListener<? extends Event>>> listenerMap;

    private EventManager() {
        listenerMap = Collections.synchronizedMap(new HashMap<Class<? extends Event>, List<EventListener<? extends Event>>>());
    }

    public static EventManager getInstance() {
        return instance;
    }

    public synchronized <T extends Event> void processUIEvents(final List<Event> uiEvents) {
        System.out.println("com.acucom>>>>>>>ProcessUIEvents");
        if (null != allUIEventsListener) {
            try {
                // An empty batch throws here; the catch absorbs it and dispatch still runs.
                allUIEventsListener.onEvent(uiEvents, uiEvents.get(uiEvents.size() - 1).getTime());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        dispatchEvent(uiEvents);
    }

    public synchronized <T extends Event> void processEvents(final List<Event> events) {
        Log.d(TAG, "processEvents: " + events);
        if (null != allEventsListener) {
            try {
                allEventsListener.onEvent(events, events.get(events.size() - 1).getTime());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        dispatchEvent(events);
    }

    private <T extends Event> void dispatchEvent(final List<Event> events) {
        // Grouping is skipped entirely when no class has listeners.
        if (listenerMap.size() > 0) {
            // Grouping keeps batch order within a class. For example, [A1, B1, A2] gives A to [A1,
            // A2] and B to [B1], while the order between classes follows the HashMap.
            Map<Class<? extends Event>, List<Event>> classListMap = new HashMap<>();

            for (Event event : events) {

                Class<? extends Event> clazz = event.getClass();

                System.out.println("com.lornevo>>>>>>receive " + clazz.getName());

                List<Event> list = classListMap.get(clazz);
                if (null == list) {
                    list = new ArrayList<>();
                    classListMap.put(clazz, list);
                }
                list.add(event);
            }

            for (Map.Entry<Class<? extends Event>, List<Event>> listEntry : classListMap.entrySet()) {
                List<EventListener<? extends Event>> listeners = listenerMap.get(listEntry.getKey());
                if (null != listeners) {
                    for (EventListener<? extends Event> listener : listeners) {
                        List<T> tList = (List<T>) listEntry.getValue();
                        // Throwable is caught, so even an Error from one listener leaves the
                        // others called.
                        try {
                            ((EventListener<T>) listener).onEvent(tList);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    public AllEventsListener getAllEventsListener() {
        return allEventsListener;
    }

    public synchronized void setAllEventsListener(AllEventsListener allEventsListener) {
        this.allEventsListener = allEventsListener;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public Map<Class<? extends Event>, List<EventListener>> getListenerMap() {
        // Returns the same synchronized map under a raw type, so listeners registered through it
        // are seen by dispatchEvent.
        return (Map) listenerMap;
    }

    private void notifyNewMessageReceived(List<Event> events) {
    }

    public synchronized void setAllUIEventsListener(AllEventsListener allUIEventsListener) {
        this.allUIEventsListener = allUIEventsListener;
    }
}
