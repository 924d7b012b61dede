/*
 * Persists incoming events by sending each one, by its integer type, to a storage handler looked
 * up in a type-keyed table, then records the batch's last event time. The singleton builds the
 * table in its constructor. Types from one area share a single handler instance: launcher url
 * entities, session and topic entities, user updates, messages, location, notes, and voip and
 * conference calls. onEvent works through events in list order and catches failures per event, so
 * one failing event does not stop the rest.
 */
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

public class EventStorage implements AllEventsListener {
    private static EventStorage instance = new EventStorage();

    /**
     * Type-to-handler table; a later put for the same type replaces the earlier handler.
     * getEventStorageHandlers returns this live map, so changes made through it affect dispatch.
     */
    private HashMap<Integer, EventStorageHandler> map = new HashMap<>();

    private EventStorage() {
        initEventStorageHandlers();
    }

    /**
     * Public, so it can be called again. A repeat call builds new handler instances and overwrites
     * the existing entries instead of adding duplicates.
     */
    public void initEventStorageHandlers() {
        LauncherEventStorageHandler launcherEventHandler = new LauncherEventStorageHandler();
        map.put(Event.TYPE_ADDURLENTITY, launcherEventHandler);
        map.put(Event.TYPE_UPDATEURLENTITY, launcherEventHandler);
        map.put(Event.TYPE_DELETEURLENTITY, launcherEventHandler);

        // Session handler also receives location-sharing and service permission changes besides
        // the topic entity add, update and delete types.
        SessionEventStorageHandler sessionEventHandler = new SessionEventStorageHandler();
        map.put(Event.TYPE_ADDTOPICENTITY, sessionEventHandler);
        map.put(Event.TYPE_UPDATE_TOPIC_ENTITY, sessionEventHandler);
        map.put(Event.TYPE_DELETETOPICENTITY, sessionEventHandler);
        map.put(Event.TYPE_SHARELOCATIONEVENT_EVENT, sessionEventHandler);
        map.put(Event.TYPE_SERVICE_PER_CHANGED_EVENT, sessionEventHandler);

        OtherEventStorageHandler otherEventStorageHandler = new OtherEventStorageHandler();
        map.put(Event.TYPE_TARGET_USERUPDATE, otherEventStorageHandler);

        // Topic-level message events (add, delete, read, update) share one handler.
        MessageEventStorageHandler messageEventHandler = new MessageEventStorageHandler();
        map.put(Event.TYPE_ADDTOPIC, messageEventHandler);
        map.put(Event.TYPE_DELETETOPIC, messageEventHandler);
        map.put(Event.TYPE_TOPICREAD, messageEventHandler);
        map.put(Event.TYPE_UPDATETOPIC, messageEventHandler);

        LocationEventHandler locationEventHandler = new LocationEventHandler();
        map.put(Event.TYPE_REQUESTLOCATION, locationEventHandler);

        NoteEventStorageHandler noteEventHandler = new NoteEventStorageHandler();

        map.put(Event.TYPE_READ_NOTEORCOMMENT_EVENT, noteEventHandler);
        map.put(Event.TYPE_ADD_NOTE_EVENT, noteEventHandler);
        map.put(Event.TYPE_ADD_COMMENT_EVENT, noteEventHandler);

        // One handler covers sixteen call types: voip, WebRTC, TC and conference start, answer,
        // reject, cancel, enter and end events.
        VoipEventStorageHandler voipEventStorageHandler = new VoipEventStorageHandler();
        map.put(Event.TYPE_INVITED_VOIPCALL_EVENT, voipEventStorageHandler);
        map.put(Event.TYPE_REJECT_VOIPCALL_EVENT, voipEventStorageHandler);
        map.put(Event.TYPE_CANCELVOIPBYCALLER_EVENT, voipEventStorageHandler);
        map.put(Event.TYPE_ANSWERVOIPCALL_EVENT, voipEventStorageHandler);
        map.put(Event.TYPE_INVITE_WEBRTC_EVENT, voipEventStorageHandler);
        map.put(Event.TYPE_REJECTE_WEBRTC_EVENT, voipEventStorageHandler);
        map.put(Event.TYPE_CANCEL_WEBRTC_EVENT, voipEventStorageHandler);
        map.put(Event.TYPE_ANSWERE_WEBRTC_EVENT, voipEventStorageHandler);
        map.put(Event.TYPE_TC_START_EVENT, voipEventStorageHandler);
        map.put(Event.TYPE_TC_ANSWERED_EVENT, voipEventStorageHandler);
        map.put(Event.TYPE_TC_REJECTED_EVENT, voipEventStorageHandler);
        map.put(Event.TYPE_TC_CANCELLED_EVENT, voipEventStorageHandler);
        map.put(Event.TYPE_START_CONFERENCE, voipEventStorageHandler);
        map.put(Event.TYPE_END_CONFERENCE, voipEventStorageHandler);
        map.put(Event.TYPE_ANSWER_CONFERENCE, voipEventStorageHandler);
        map.put(Event.TYPE_ENTER_CONFERENCE, voipEventStorageHandler);
    }

    public static EventStorage getInstance() {
        return  instance;
    }

    public HashMap<Integer, EventStorageHandler> getEventStorageHandlers() {
        return  map;
    }

    @Override
    public void onEvent(List<? extends Event> events, long lastEventTime) {
        for (Event event : events) {
            // Types with no entry get a null handler; they are logged and skipped.
            EventStorageHandler handler = map.get(event.getType());
            if (handler !=null) {
                // Catching Throwable, Errors included, means a failure is only printed and the
                // loop moves to the next event.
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
