/*
 * Facade over the EventManager singleton that holds no state of its own. It sets or clears the two
 * catch-all listeners (all events and all UI events), edits the per-event-class listener map
 * returned by getListenerMap, forwards event batches to the manager, and stores the latest event
 * time in the runtime.
 */
package com.lornevo.modules.net.impl;

import com.lornevo.messagecenter.AllEventsListener;
import com.lornevo.messagecenter.EventListener;
import com.lornevo.messagecenter.EventManager;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.modules.net.IEventModule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 事件接口的实现类
 */
public class EventModuleImpl implements IEventModule {
	
	@Override
	public void registerAllEventListener(AllEventsListener listener) {
		EventManager.getInstance().setAllEventsListener(listener);
	}

	@Override
	public void unRegisterAllEventListener() {
		EventManager.getInstance().setAllEventsListener(null);
	}

	@Override
	public void registerAllUIEventListener(AllEventsListener listener) {
		EventManager.getInstance().setAllUIEventsListener(listener);
	}

	@Override
	public void unRegisterAllUIEventListener() {
		EventManager.getInstance().setAllUIEventsListener(null);
	}

	/**
	 * The first registration for a class creates its list. A listener already in the list, by
	 * equals, is not added again, so registering twice never causes double delivery.
	 */
	@Override
	public <T extends Event> void registerEventListener(EventListener<T> listener, Class<T> clazz) {
		Map<Class<? extends Event>, List<EventListener>> listenerMap = EventManager.getInstance().getListenerMap();
		List<EventListener> listeners = listenerMap.get(clazz);
		if (listeners == null) {
			listeners = new ArrayList<EventListener>();
			listeners.add(listener);
			listenerMap.put(clazz, listeners);
		} else if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * Stops after the first match across all classes, so a listener registered for several event
	 * classes stays registered for the rest. A list emptied by this removal stays in the map.
	 */
	@Override
	public <T extends Event> void unRegisterEventListener(EventListener<T> listener) {
		Map<Class<? extends Event>, List<EventListener>> listenerMap = EventManager.getInstance().getListenerMap();
		boolean flag = false;
		for (Map.Entry<Class<? extends Event>, List<EventListener>> entity : listenerMap.entrySet()) {
			if (flag)
				break;
			List<EventListener> listeners = entity.getValue();
			Iterator<?> interator = listeners.iterator();
			while (interator.hasNext()) {
				@SuppressWarnings("rawtypes")
				EventListener l = (EventListener) interator.next();
				if (l.equals(listener)) {
					interator.remove();
					flag = true;
					break;
				}
			}
		}
	}

	/**
	 * Drops every listener for that class at once, including ones registered by other callers.
	 */
	@Override
	public <T extends Event> void unRegisterEvent(Class<T> clazz) {
		Map<Class<? extends Event>, List<EventListener>> listenerMap = EventManager.getInstance().getListenerMap();
		listenerMap.remove(clazz);
	}

	/**
	 * Resets the manager completely: the class map plus both catch-all listeners.
	 */
	@Override
	public void unRegisterAllEventListeners() {
		EventManager.getInstance().getListenerMap().clear();
		EventManager.getInstance().setAllEventsListener(null);
		EventManager.getInstance().setAllUIEventsListener(null);
	}

	@Override
	public void processEvents(List<Event> events) {
		EventManager.getInstance().processEvents(events);
	}

	@Override
	public void setLatestEventTime(Long timestamp) {
		com.lornevo.runtime.Runtime.getInstance().setLastEventTime(timestamp);
	}

}
