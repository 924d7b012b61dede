/*
 * Singleton listener that hands each received event to the storage handler registered for its
 * type, then records the batch's last event time in the runtime and in the "lornevoUser"
 * preferences. Handlers come from whoever fills the map returned by getEventStorageHandlers.
 */
package com.lornevo.hailstorm;

import android.content.SharedPreferences;

import com.lornevo.messagecenter.AllEventsListener;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.storage.eventhandler.EventStorageHandler;
import com.lornevo.util.LogEx;

import java.util.HashMap;
import java.util.List;

public class OfflineEventStorage implements AllEventsListener {

	private static OfflineEventStorage instance = new OfflineEventStorage();

	/**
	 * Keyed by event type; a plain HashMap with no synchronization.
	 */
	private HashMap<String, EventStorageHandler> map = new HashMap<String, EventStorageHandler>();

	public static OfflineEventStorage getInstance() {
		return instance;
	}

	public void initEventStorageHandlers() {
	}

	private OfflineEventStorage() {
		initEventStorageHandlers();
	}

	public HashMap<String, EventStorageHandler> getEventStorageHandlers() {
		return map;
	}

	@Override
	public void onEvent(List<? extends Event> events, long lastEventTime) {
		// A failing handler is logged and skipped, so later events are still stored and
		// lastEventTime is saved regardless.
		for (Event event : events) {
			EventStorageHandler handler = map.get(event.getType());
			if (handler != null) {
				try {
					handler.handleEvent(event);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
			else {
				LogEx.e(OfflineEventStorage.class.getName(), "Unsupport event type,can't store");
			}
		}
	    
		com.lornevo.runtime.Runtime.getInstance().setLastEventTime(lastEventTime);
		SharedPreferences.Editor editor = com.lornevo.runtime.Runtime.getInstance().getContext().getSharedPreferences("lornevoUser", 0).edit();
		editor.putLong("lastEventTime", lastEventTime);
		editor.commit();
		LogEx.d(OfflineEventStorage.class.getName(), "Receive events,and set lastEventTime is " + lastEventTime);

	}

}
