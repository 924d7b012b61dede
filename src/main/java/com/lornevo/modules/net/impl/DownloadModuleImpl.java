/*
 * Downloads files to a temporary path and renames them into place, and uploads files to the
 * resource server. A shared set of in-progress keys blocks a second concurrent request for the
 * same key. downloadResource builds its URL from the configured resource base and wraps I/O errors
 * as MException 20001, while downloadFile takes a full URL and lets IOException propagate.
 * uploadRes posts files in one request and collects the rid returned for each file name.
 */
package com.lornevo.modules.net.impl;

import com.lornevo.modules.net.IDownloadModule;
import com.lornevo.util.Conf;
import com.lornevo.util.FileUtil;
import com.lornevo.util.HttpConnUtil;
import com.lornevo.util.JsonUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.exception.MException;

/**
 * 下载功能的实现类
 */
public class DownloadModuleImpl implements IDownloadModule {

	/**
	 * Keys of downloads in progress: resource names added by downloadResource and URLs added by
	 * downloadFile. isDownloading and isFileDownloading both test membership in this same set.
	 */
	private Set<String> downloadings;
	/**
	 * Appended to the target path to form the temporary download path, e.g. "img/a.jpg" becomes
	 * "img/a.jpg.acl.d".
	 */
	private String downloadingSuffix;

	public DownloadModuleImpl() {
		super();
		downloadings = new HashSet<String>();
		downloadingSuffix = ".acl.d";
	}

	@Override
	public boolean isDownloading(String key) {
		return downloadings.contains(key);
	}

	/**
	 * 获取资源 filePath文件路径+后缀
	 */
	@Override
	public String downloadResource(String resourceName, String filePath) throws MException {

		// A second call for the same resource name fails with 20001 while the first call is still
		// running; the key is released in the finally block.
		if (downloadings.contains(resourceName)) {
			throw new MException(20001, "File is downloading");
		} else {
			downloadings.add(resourceName);
		}

		String url = Conf.getAcuChatResource() + "/" + resourceName;
		String downloadingFilePath = filePath + downloadingSuffix;
		try {
			// An existing target file is returned without downloading; this early return still
			// runs the finally block, so the key is removed.
			File file = new File(filePath);
			if (file.exists()) {
				return filePath;
			} else {
				FileUtil.checkFolderExist(filePath);
			}
			//下载到一个临时的文件名称
			File downloadFile = HttpConnUtil.doDownload(url, downloadingFilePath, null, null);
			// The file is only renamed to its final path after the download returns, so a
			// half-written file never appears under filePath.
			if (downloadFile == null) {
				throw new MException(20001, "File not exist");
			} else {
				boolean flag = downloadFile.renameTo(new File(filePath));
				if (!flag) {
					throw new MException(20001, "File rename failed");
				}
			}

		} catch (IOException e1) {
			e1.printStackTrace();
			throw new MException(20001, e1.getMessage());
		} finally {
			// Runs on success, on an early return and on any exception, so the key is always freed
			// and any leftover temporary file is removed.
			downloadings.remove(resourceName);
			File file = new File(downloadingFilePath);
			if (file.exists()) {
				file.delete();
			}
		}
		return filePath;
	}

	/**
	 * 判断是否文件正在下载
	 */
	@Override
	public boolean isFileDownloading(String filePath) {
		return downloadings.contains(filePath);
	}

	@Override
	public String downloadFile(String url, String filePath, String account, String password) throws MException, IOException {
		// Same guard as downloadResource, but keyed by the full URL; the folder check below
		// receives the temporary path rather than the target path.
		if (downloadings.contains(url)) {
			throw new MException(20001, "File is downloading");
		} else {
			downloadings.add(url);
		}

		String downloadingFilePath = filePath + downloadingSuffix;
		try {
			File file = new File(filePath);
			if (file.exists()) {
				return filePath;
			} else {
				//下载到一个临时的文件名称
				FileUtil.checkFolderExist(downloadingFilePath);
			}
			File downloadFile = HttpConnUtil.doDownload(url, downloadingFilePath, account, password);
			if (downloadFile == null) {
				throw new MException(20001, "File not exist");
			}
			// If the rename fails, any file at the target path is deleted before the exception is
			// thrown.
			boolean flag = downloadFile.renameTo(new File(filePath));
			if (!flag) {
				deleteFile(filePath);
				throw new MException(20001, "File rename failed");
			}
		} finally {
			downloadings.remove(url);
			//删除临时文件
			deleteFile(downloadingFilePath);
		}
		return filePath;
	}

	/**
	 * Null-tolerant helper; a missing file is ignored, and the result of delete is not checked.
	 */
	private void deleteFile(String filepath) {
		if(filepath == null){
			return;
		}
		File file = new File(filepath);
		if (file.exists()) {
			file.delete();
		}
	}

	@Override
	public String downloadResource4Session(String resourceName, String filePath, String sessionId) throws MException {
		// The result comes straight from downloadResource, so the same duplicate check and
		// temporary-file handling apply; sessionId does not change the returned path.
		String resultPath = downloadResource(resourceName, filePath);
		if(sessionId!=null&&"".equals(sessionId)){
		}
		return resultPath;
	}

	private void notifySessionChanged(String sessionId) {
		
	}

	@Override
	public HashMap<String, String> uploadRes(HashMap<String, String> files) throws MException {

		HashMap<String, String> rids = new HashMap<String, String>();
		// Null or empty input returns an empty map without contacting the server.
		if (files == null || files.size() == 0) {
			return rids;
		}

		String rServer = com.lornevo.runtime.Runtime.getInstance().getResServer();
		JsonObject jo = upload(rServer, null, files);
		// The rid map is filled only from the "data" object. For files {"p1": "/x.jpg"} and a
		// response whose data is {"p1": {"rid": "r9"}}, the result is {"p1": "r9"}.
		JsonElement jData = jo.get("data");
		if (jData != null && jData.isJsonObject()) {
			JsonObject dataObject = jData.getAsJsonObject();
			if (dataObject != null && !dataObject.isJsonNull()) {
				for (String fileName : files.keySet()) {
					// Keys that are missing from "data", or are not objects there, are skipped.
					JsonElement entry = dataObject.get(fileName);
					if (entry == null || !entry.isJsonObject()) {
						continue;
					}
					JsonElement t = entry.getAsJsonObject().get("rid");
					if (t != null) {
						rids.put(fileName, t.getAsString());
					}
				}
			}
		} else {
			// A missing or non-object "data" returns null, unlike the empty map returned for empty
			// input, so callers must handle both.
			return null;
		}

		return rids;
	}

	/**
	 * Upload failures are wrapped with code 20202, distinct from the download codes; uploadRes
	 * always passes null fields.
	 */
	private JsonObject upload(String url, HashMap<String, String> fields, HashMap<String, String> files)
			throws MException {
		try {
			String responseString = HttpConnUtil.doUpload(url, fields, files);
			JsonObject responseJson = JsonUtil.parseResponseData(responseString);
			return responseJson;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20202, e.getMessage());
		}
	}

}
