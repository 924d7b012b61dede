package com.lornevo.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.lornevo.messagecenter.AllEventsListener;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.runtime.Runtime;
import com.lornevo.storage.eventhandler.EventStorageHandler;
import com.lornevo.storage.eventhandler.LauncherEventStorageHandler;
import com.lornevo.storage.eventhandler.LocationEventHandler;
import com.lornevo.storage.eventhandler.MessageEventStorageHandler;
import com.lornevo.storage.eventhandler.NoteEventStorageHandler;
import com.lornevo.storage.eventhandler.OtherEventStorageHandler;
import com.lornevo.storage.eventhandler.SessionEventStorageHandler;
import com.lornevo.storage.eventhandler.VoipEventStorageHandler;
import com.lornevo.util.LogEx;

import java.util.HashMap;
import java.util.List;

/**
 * Sends each incoming event to a storage handler chosen by its numeric type, then saves the last
 * event time.
 */
public class EventStorage implements AllEventsListener {
    private static EventStorage instance = new EventStorage();

    /**
     * Maps event type to handler. One handler instance serves several types.
     */
    private HashMap<Integer, EventStorageHandler> map = new HashMap<>();

    private EventStorage() {
        initEventStorageHandlers();
    }

    /**
     * Called from the constructor. Types not registered here are logged and not stored.
     */
    public void initEventStorageHandlers() {
        LauncherEventStorageHandler launcherEventHandler = new LauncherEventStorageHandler();
        map.put(51, launcherEventHandler);
        map.put(52, launcherEventHandler);
        map.put(53, launcherEventHandler);

        SessionEventStorageHandler sessionEventHandler = new SessionEventStorageHandler();
        map.put(1, sessionEventHandler);
        map.put(2, sessionEventHandler);
        map.put(3, sessionEventHandler);
        map.put(101, sessionEventHandler);
        map.put(301, sessionEventHandler);

        OtherEventStorageHandler otherEventStorageHandler = new OtherEventStorageHandler();
        map.put(45, otherEventStorageHandler);

        MessageEventStorageHandler messageEventHandler = new MessageEventStorageHandler();
        map.put(11, messageEventHandler);
        map.put(12, messageEventHandler);
        map.put(21, messageEventHandler);
        map.put(13, messageEventHandler);

        LocationEventHandler locationEventHandler = new LocationEventHandler();
        map.put(42, locationEventHandler);

        NoteEventStorageHandler noteEventHandler = new NoteEventStorageHandler();

        map.put(81, noteEventHandler);
        map.put(82, noteEventHandler);
        map.put(83, noteEventHandler);

        VoipEventStorageHandler voipEventStorageHandler = new VoipEventStorageHandler();
        map.put(91, voipEventStorageHandler);
        map.put(92, voipEventStorageHandler);
        map.put(93, voipEventStorageHandler);
        map.put(94, voipEventStorageHandler);
        map.put(201, voipEventStorageHandler);
        map.put(202, voipEventStorageHandler);
        map.put(203, voipEventStorageHandler);
        map.put(204, voipEventStorageHandler);
        map.put(96, voipEventStorageHandler);
        map.put(99, voipEventStorageHandler);
        map.put(97, voipEventStorageHandler);
        map.put(98, voipEventStorageHandler);
        map.put(111, voipEventStorageHandler);
        map.put(112, voipEventStorageHandler);
        map.put(113, voipEventStorageHandler);
        map.put(114, voipEventStorageHandler);
    }

    public static EventStorage getInstance() {
        return  instance;
    }

    /**
     * Returns the live map, not a copy, so changes made by callers affect dispatch.
     */
    public HashMap<Integer, EventStorageHandler> getEventStorageHandlers() {
        return  map;
    }

    /**
     * A handler failure is printed and the loop goes on, so one bad event does not stop the rest
     * of the batch.
     */
    @Override
    public void onEvent(List<? extends Event> events, long lastEventTime) {
        for (Event event : events) {
            EventStorageHandler handler = map.get(event.getType());
            if (handler !=null) {
                try {
                    handler.handleEvent(event);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            } else {
                LogEx.e(EventStorage.class.getName(), "Unsupport event type,can't store");
            }
        }

        // Saved even when some events had no handler or failed. Kept in memory and in the
        // "lornevoUser" preferences, and apply writes asynchronously.
        Runtime.getInstance().setLastEventTime(lastEventTime);
        SharedPreferences sharedPreferences 
                = Runtime.getInstance().getContext().getSharedPreferences("lornevoUser", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putLong("lastEventTime", lastEventTime);
        edit.apply();
        LogEx.d(EventStorage.class.getName(), "Receive events,and set lastEventTime is " + lastEventTime);
    }
}
