/*
 * Keeps the callbacks registered on the singleton, grouped by mark string; register adds a
 * callback once per mark and unregister removes it.
 */
package com.obralia.ui.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownLoadUIManager {
	private static DownLoadUIManager instance = new DownLoadUIManager();
	private HashMap<String, List<DownLoadUICallBack>> map = new HashMap<String, List<DownLoadUICallBack>>();

	public static DownLoadUIManager getInstace() {
		return instance;
	}

	/**
	 * Returns the stored list itself, not a copy, and returns null only for a mark never
	 * registered; a mark whose callbacks were all unregistered yields an empty list.
	 */
	public List<DownLoadUICallBack> getDownLoadUICallBack(String mark) {
		if (map.containsKey(mark)) {
			return map.get(mark);
		}
		return null;
	}

	public void registerDownLoadUICallBack(String mark,
			DownLoadUICallBack callBack) {
		if (map.containsKey(mark)) {
			List<DownLoadUICallBack> list = map.get(mark);
			if (list != null) {
				// contains uses equals, so a callback already in the list is not added twice.
				if (!list.contains(callBack)) {
					list.add(callBack);
				}
			}
		} else {
			List<DownLoadUICallBack> list = new ArrayList<DownLoadUICallBack>();
			list.add(callBack);
			map.put(mark, list);
		}
	}

	public void unregisterDownLoadUICallBack(String mark,
			DownLoadUICallBack callBack) {
		if (map.containsKey(mark)) {
			List<DownLoadUICallBack> list = map.get(mark);
			if (list != null) {
				list.remove(callBack);
			}
		}
	}
}
