/*
 * Handles two kinds of download: general files passed to the Android system DownloadManager, and
 * sticker-suit zips fetched through a command and unpacked into a per-suit folder. A lazily
 * created singleton holds the sticker root folder and a map from system download ids to
 * DownloadInfo. downloadStickerLogica builds the suit's paths and server URL, deletes any old zip,
 * and, unless DataUtil reports the URL as already downloading, runs downloadSticker on the sticker
 * download pool. downloadSticker downloads, unzips while recording the suit in the runtime's
 * unzipping map, and reports SUCCESS or ERROR to the DownloadListener.
 */
package com.lornevo.activities.manager;

import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import androidx.annotation.IntDef;

import com.lornevo.R;
import com.lornevo.data.StickerSuit;
import com.lornevo.ui.mediaplayer.DownloadInfo;
import com.lornevo.util.AcuServerUtils;
import com.lornevo.util.Conf;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.StickerDownloadSingleThreadPoolHandler;
import com.lornevo.util.Utils;
import com.lornevo.util.ZipUtils;
import com.obralia.ui.event.StickerDownloadUIManager;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

import org.dradeza.CommandCenter;
import org.exception.MException;

/**
 * @description : 处理下载
 */

public class DownLoadManager {

    /**
     * volatile is needed for the double-checked locking in getInstance, so a thread never sees a
     * partly built instance.
     */
    private static volatile DownLoadManager mDownLoadManager;

    /**
     * Keyed by the id the system DownloadManager returns from enqueue.
     */
    private Map<Long, DownloadInfo> downloadMap;

    private String stickerStoreFolderPath;

    private static final String TAG = "DownLoadManager";

    private DownLoadManager() {
        downloadMap = new HashMap<Long, DownloadInfo>();
        stickerStoreFolderPath = DataUtil.getAmimenojiPath(Utils.getSDAbsPath());
    }

    public static DownLoadManager getInstance() {
        if (mDownLoadManager == null) {
            synchronized (DownLoadManager.class) {
                if (mDownLoadManager == null) {
                    mDownLoadManager = new DownLoadManager();
                }
            }
        }
        return mDownLoadManager;
    }

    public void addDownloadInfo(String fileName, String urlpath) {
        //添加文件下载任务
        DownloadManager manager = (DownloadManager) com.lornevo.runtime.Runtime.getInstance().getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        Request request = new Request(Uri.parse(urlpath));
        // Every header from DataUtil is attached so the server sees the same headers as image
        // loading.
        Map<String, String> requestHeader = DataUtil.getHttpRequestHeader4ImageLoader();
        for (Map.Entry<String, String> stringStringEntry : requestHeader.entrySet()) {
            request.addRequestHeader(stringStringEntry.getKey(), stringStringEntry.getValue());
        }
        request.setTitle(fileName);
        request.setDescription(com.lornevo.runtime.Runtime.getInstance().getContext().getResources().getString(R.string.file_download));
        //下载中及完成后显示通知
        request.setNotificationVisibility(Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file goes into the app's external Downloads directory under the given file name.
        request.setDestinationInExternalFilesDir(com.lornevo.runtime.Runtime.getInstance().getContext(), Environment.DIRECTORY_DOWNLOADS, fileName);
        //添加进入下载队列
        long id = manager != null ? manager.enqueue(request) : 0;
        //储存id
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.setFileName(fileName);
        downloadInfo.setUrl(urlpath);
        // When no DownloadManager is available the id is 0, so such entries share key 0 and each
        // replaces the previous one.
        downloadMap.put(id, downloadInfo);
    }


    //根据suitId获取对应的sticker的下载地址
    private String getStickDownloadUrl(String categoryId, String suitId) {
        String url = null;
        // A null categoryId is checked first and takes the obtain-and-download URL, as does any
        // category other than the "my" one.
        if (categoryId != null && categoryId.equals(NewStickerShopActivity.CATEGORYID_MY)) {
            url = Conf.getAcuChatServer() + "/rest/apis/sticker/suit/download/" + suitId;
        } else {
            url = Conf.getAcuChatServer() + "/rest/apis/sticker/suit/obtain-and-download/" + suitId;
        }
        return url;
    }

    public void downloadStickerLogica(Context context, String categoryId, StickerSuit stickerSuit, DownloadListener listener) {
        if (!Utils.isSDCardExist(context)) {
            return;
        }
        // With root "/r", suit id "12" and zip id "ab", the folder is "/r/12/" and the zip is
        // "/r/12/ab.zip".
        final String suitFolderPath = stickerStoreFolderPath + "/" + stickerSuit.getId() + "/";   //对应套子的解压文件夹
        final String zipPath = stickerStoreFolderPath + "/" + stickerSuit.getId() + "/" + stickerSuit.getZipRid() + ".zip";

        //获取在服务器上的地址
        String downloadUrl = getStickDownloadUrl(categoryId, stickerSuit.getId());
        File zipFile = new File(zipPath);
        // An existing zip is removed before downloading so the existence check after the download
        // does not see an old file.
        if (zipFile.exists()) {
            LogEx.d(TAG, "title= " + stickerSuit.getTitle() + " zipFile had exist mybye not delete it befor " + "suitId= " + stickerSuit.getId() + " downloadUrl= " + downloadUrl);
            zipFile.delete();
        }

        //开始下载
        if (!DataUtil.isFileDownloading(downloadUrl)) {
            LogEx.d(TAG, "title= " + stickerSuit.getTitle() + " begian call download suitId= " + stickerSuit.getId() + " downloadUrl= " + downloadUrl);
            // The whole download and unzip runs on the pool thread, so the listener is called from
            // that thread too.
            StickerDownloadSingleThreadPoolHandler.getPoolExecutor().execute(() -> {
                downloadSticker(downloadUrl, zipPath, suitFolderPath, "sticker", stickerSuit.getId(), stickerSuit, listener);
            });
        } else {
            LogEx.d(TAG, "title= " + stickerSuit.getTitle() + "  isDownloading suitId= " + stickerSuit.getId() + " downloadUrl= " + downloadUrl);
        }
    }


    /**
     * 下载过程
     *
     * @param downloadUrl     下载的服务器地址
     * @param outputFile      下载后储存的文件路径
     * @param stickerSuitUnzipFolderPath    下载后解压的目录
     * @param downloadType    下载后的类型 这里是贴纸
     * @param downloadTitleID 下载任务对应的套子ID
     * @param sticker         数据相应的stickerSuit
     */
    private void downloadSticker(String downloadUrl, String outputFile, String stickerSuitUnzipFolderPath, String downloadType, String downloadTitleID, StickerSuit sticker, DownloadListener listener) {
        try {
            // Success is judged only by whether outputFile exists afterwards; if it is absent and
            // no MException is thrown, the listener is not called at all.
            CommandCenter.getInstance().executeCommand("/lornevo/IDownloadModule/downloadFile",
                    downloadUrl,
                    outputFile,
                    downloadType,
                    downloadTitleID);

            if (Utils.isFileIsExist(outputFile)) {
                File outputZipFile = null;
                try {
                    outputZipFile = new File(outputFile);
                    LogEx.d(TAG, " success");
                    // The suit is recorded as unzipping before extraction and removed after it, on
                    // both the failure and the success path.
                    com.lornevo.runtime.Runtime.getInstance().getStickerUnZipingMap().put(sticker.getId(), sticker.getTitle());
                    ZipUtils.upZipFile(outputZipFile, stickerSuitUnzipFolderPath, sticker.getSortList());
                } catch (IOException e) {
                    e.printStackTrace();
                    com.lornevo.runtime.Runtime.getInstance().getStickerUnZipingMap().remove(sticker.getId());
                    listener.onDownloadStatusChange(DownloadStatus.ERROR);
                    return;
                }

                //解压结束后从解压中列表移除
                if (com.lornevo.runtime.Runtime.getInstance().getStickerUnZipingMap().containsKey(sticker.getId()))
                    com.lornevo.runtime.Runtime.getInstance().getStickerUnZipingMap().remove(sticker.getId());

                // The progress counter is cleared and a 100 value is sent to the suit list before
                // the listener hears SUCCESS.
                StickerDownloadUIManager.getInstance().clearProNumBySuitId(downloadTitleID);
                AcuServerUtils.notifyStickerSuitListChanged(downloadType, downloadTitleID, 100);
                listener.onDownloadStatusChange(DownloadStatus.SUCCESS);
            }

        } catch (MException e) {
            e.printStackTrace();
            listener.onDownloadStatusChange(DownloadStatus.ERROR);
        }
    }

    /**
     * 添加任务结果
     */
    @IntDef({AddResult.ERROR, AddResult.SUCCESS, AddResult.CONTAIN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface AddResult {
        int ERROR = 0, SUCCESS = 1, CONTAIN = 2;
    }

    @IntDef({DownloadStatus.ERROR, DownloadStatus.SUCCESS})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DownloadStatus {
        int ERROR = 0, SUCCESS = 1;
    }

    public interface AddTaskListener {

        void addResult(@AddResult int addResult);

    }


    public interface DownloadListener {

        /**
         * 下载状态
         *
         * @param downloadStatus ERROR SUCCESS
         */
        void onDownloadStatusChange(@DownloadStatus int downloadStatus);

    }

}
