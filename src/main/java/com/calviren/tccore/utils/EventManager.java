package com.calviren.tccore.utils;

import com.calviren.modules.signal.models.MediaUser;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide event bus of the conference core. sendEvent delivers at once, on the caller's
 * thread, to every listener registered under that event name; a listener that throws is logged
 * and the others still run. Listeners registered with an owner are removed together by
 * unregisterEventListener(owner).
 */
public class EventManager {
    private static final String TAG = EventManager.class.getSimpleName();

    private static volatile EventManager instance;

    private final List<Registration> registrations = new CopyOnWriteArrayList<>();

    public interface EventListener<T> {
        void onEvent(String eventName, T data);
    }

    /**
     * Listener of the signal user events (UserAdded, UserChanged, UserLeft), whose data is the list
     * of users concerned.
     */
    public interface MediaUsersListener extends EventListener<List<MediaUser>> {
    }

    private static class Registration {
        final Object owner;
        final String eventName;
        final EventListener<Object> listener;

        Registration(Object owner, String eventName, EventListener<Object> listener) {
            this.owner = owner;
            this.eventName = eventName;
            this.listener = listener;
        }
    }

    public static EventManager getInstance() {
        if (instance == null) {
            synchronized (EventManager.class) {
                if (instance == null) {
                    instance = new EventManager();
                }
            }
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    public <T> void registerEventListener(Object owner, String eventName, EventListener<T> listener) {
        registrations.add(new Registration(owner, eventName, (EventListener<Object>) listener));
    }

    public void registerEventListener(Object owner, String eventName, MediaUsersListener listener) {
        registerEventListener(owner, eventName, (EventListener<List<MediaUser>>) listener);
    }

    public <T> void registerEventListener(String eventName, EventListener<T> listener) {
        registerEventListener(null, eventName, listener);
    }

    public void registerEventListener(String eventName, MediaUsersListener listener) {
        registerEventListener(null, eventName, listener);
    }

    public void unregisterEventListener(Object owner) {
        for (Registration registration : registrations) {
            if (registration.owner != null && registration.owner == owner) {
                registrations.remove(registration);
            }
        }
    }

    public void sendEvent(String eventName, Object data) {
        for (Registration registration : registrations) {
            if (registration.eventName.equals(eventName)) {
                try {
                    registration.listener.onEvent(eventName, data);
                } catch (Throwable t) {
                    LoggerEx.error(TAG, "Listener of " + eventName + " failed, " + t.getMessage(), t);
                }
            }
        }
    }
}
