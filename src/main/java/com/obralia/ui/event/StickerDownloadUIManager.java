/*
 * Does the same progress tracking as the acu manager but is fixed to the "sticker" key.
 * downloadProgress stores each id's rounded percentage in stickersMap and limits
 * notifyStickerSuitListChanged calls to roughly one per second. The getters and clearDoneData let
 * the UI read and prune entries.
 */
package com.obralia.ui.event;

import com.lornevo.util.AcuServerUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StickerDownloadUIManager implements DownLoadUICallBack {
	public static final String REGISTKEY_STICKER = "sticker";
	private static StickerDownloadUIManager instance = new StickerDownloadUIManager();
	private HashMap<String, Integer> stickersMap = new HashMap<String, Integer>();
	private Long latestUpdateTime = System.currentTimeMillis();
	private NumberFormat numberFormat;

	public static StickerDownloadUIManager getInstance() {
		return instance;
	}

	public StickerDownloadUIManager() {
		numberFormat = NumberFormat.getInstance();
		numberFormat.setMaximumFractionDigits(0);
	}

	/**
	 * Registering twice has no effect, because DownLoadUIManager skips a callback already listed
	 * under the key.
	 */
	public void registCallBack() {
		DownLoadUIManager.getInstace().registerDownLoadUICallBack(
				REGISTKEY_STICKER, this);
	}

	public void unregistCallBack() {
		DownLoadUIManager.getInstace().unregisterDownLoadUICallBack(
				REGISTKEY_STICKER, this);
	}

	public void clearDoneData() {
		List<String> removeList = new ArrayList<String>();
		// Removal waits for a second loop to avoid ConcurrentModificationException on the entry
		// set.
		for (Map.Entry<String, Integer> entry : stickersMap.entrySet()) {
			if (entry.getValue() != null && entry.getValue() == 100) {
				removeList.add(entry.getKey());
			}
		}
		for (String suitId : removeList) {
			stickersMap.remove(suitId);
		}
	}

	public Integer getProNumBySuitId(String suitId) {
		if (stickersMap.containsKey(suitId)) {
			return stickersMap.get(suitId);
		}
		return null;
	}

	public void clearProNumBySuitId(String suitId) {
		if (stickersMap.containsKey(suitId)) {
			stickersMap.remove(suitId);
		}
	}

	@Override
	public void downloadProgress(String url, long total, long speen,
			String downLoadedPath, String type, String id) {
		if (total > 0) {
			int num = Integer.parseInt(numberFormat.format((float) speen
					/ (float) total * 100));
			// Zero percent is not stored; stickersMap still updates on every call even when the
			// notification below is skipped.
			if (num > 0) {
				stickersMap.put(id, num);
				// More than 1000 ms must pass since the last notification for any id, e.g. updates
				// 400 ms and 900 ms after one are stored but not announced.
				if (System.currentTimeMillis() - latestUpdateTime > 1000) {
					latestUpdateTime = System.currentTimeMillis();
					AcuServerUtils.notifyStickerSuitListChanged(type, id, num);
				}
			}
		}
	}
}
