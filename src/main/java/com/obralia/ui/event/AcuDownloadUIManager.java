/*
 * Tracks per-id download percentages for the registered type and relays them to AcuServerUtils.
 * DownLoadUIManager delivers progress to downloadProgress, which stores the rounded percentage in
 * acuMap and calls notifyStickerSuitListChanged at most about once a second. Callers read or drop
 * entries by id, and clearDoneData prunes entries at 100.
 */
package com.obralia.ui.event;

import com.lornevo.util.AcuServerUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AcuDownloadUIManager implements DownLoadUICallBack {
	public static final String REGISTKEY_ACU = "acu";
	private static AcuDownloadUIManager instance = new AcuDownloadUIManager();
	private HashMap<String, Integer> acuMap = new HashMap<String, Integer>();
	/**
	 * Set when the instance is created, so no notification goes out until more than a second
	 * later; this one timestamp is shared by all ids.
	 */
	private Long latestUpdateTime = System.currentTimeMillis();
	private String type_registkey;
	private NumberFormat numberFormat;

	public static AcuDownloadUIManager getInstance() {
		return instance;
	}

	public AcuDownloadUIManager() {
		numberFormat = NumberFormat.getInstance();
		numberFormat.setMaximumFractionDigits(0);
	}

	public void registCallBack(String type) {
		DownLoadUIManager.getInstace().registerDownLoadUICallBack(
				type, this);
	}

	public void unregistCallBack(String type) {
		DownLoadUIManager.getInstace().unregisterDownLoadUICallBack(
				type, this);
	}

	public void clearDoneData() {
		List<String> removeList = new ArrayList<String>();
		// Keys are gathered first and removed after the loop, since removing from acuMap while
		// iterating its entry set would throw ConcurrentModificationException.
		for (Map.Entry<String, Integer> entry : acuMap.entrySet()) {
			if (entry.getValue() != null && entry.getValue() == 100) {
				removeList.add(entry.getKey());
			}
		}
		for (String acuId : removeList) {
			acuMap.remove(acuId);
		}
	}

	public Integer getProNumBySuitId(String suitId) {
		if (acuMap.containsKey(suitId)) {
			return acuMap.get(suitId);
		}
		return null;
	}

	public void clearProNumBySuitId(String suitId) {
		if (acuMap.containsKey(suitId)) {
			acuMap.remove(suitId);
		}
	}

	@Override
	public void downloadProgress(String url, long total, long speen,
			String downLoadedPath, String type, String id) {
		if (total > 0) {
			// The value is formatted with no fraction digits and then parsed back, e.g. speen 512
			// of total 2048 gives 25.0, formatted as "25", so num is 25.
			int num = Integer.parseInt(numberFormat.format((float) speen
					/ (float) total * 100));
			if (num > 0) {
				acuMap.put(id, num);
				if (System.currentTimeMillis() - latestUpdateTime > 1000) {
					latestUpdateTime = System.currentTimeMillis();
					AcuServerUtils.notifyStickerSuitListChanged(type, id, num);
				}
			}
		}
	}

}
