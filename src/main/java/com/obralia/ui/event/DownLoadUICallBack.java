/*
 * Receives download progress for a download identified by mark and markId.
 */
package com.obralia.ui.event;

public interface DownLoadUICallBack {
	// 下载进度
	public void downloadProgress(String url, long total, long speen,
			String downLoadedPath, String mark, String markId);
}
