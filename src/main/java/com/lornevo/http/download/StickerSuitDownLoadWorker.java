/*
 * Downloads one sticker suit's zip, unzips it into the sticker store folder, registers the suit at
 * runtime, stores it through a command and announces the outcome. addTask must run first to set
 * the URL and suit; ensureStart then runs handle on the injected executor. handle builds the zip
 * and unzip paths and starts the download, whose listener posts start, progress, failed and
 * success events on RxBus. The worker is removed from DownloadWorkerManager after the download
 * call returns, and again from the fail and success callbacks.
 */
package com.lornevo.http.download;

import android.content.Intent;
import android.os.Environment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.activities.manager.dummy.util.RxBus;
import com.lornevo.data.StickerSuit;
import com.lornevo.mesagemana.Worker;
import com.lornevo.runtime.Runtime;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.Utils;
import com.lornevo.util.ZipUtils;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.dradeza.CommandResult;
import org.exception.MException;

/**
 * 下载单个贴图的工作类
 */
public class StickerSuitDownLoadWorker extends Worker<StickerSuit> {
    private static final String TAG = "StickerSuitDownLoadWork";
    /**
     * Rebuilt by handle for each run as the store folder plus the suit id and a trailing slash,
     * then read in onFinish as the extraction target.
     */
    private String mUnZipPath;
    /**
     * Computed once in the constructor from the SD card absolute path, so every suit extracted by
     * this worker lands under the same folder.
     */
    private final String mStickerStoreFolderPath;
    private final ExecutorService mMExecutorService;
    /**
     * Null until addTask sets it; handle passes it unchanged to the download client.
     */
    private String mDownloadUrl;
    /**
     * Last percentage from onProgress; getProgress returns 0 before any callback arrives.
     */
    private int mProgress;

    /**
     * Set by addTask; while it is null, handle does nothing.
     */
    private StickerSuit downLoadSticker;
    private String workerId;

    StickerSuitDownLoadWorker(ExecutorService executorService) {
        mMExecutorService = executorService;
        mStickerStoreFolderPath = DataUtil.getAmimenojiPath(Utils.getSDAbsPath());
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * Returns an empty string rather than null when no id was set, so callers can compare it
     * directly.
     */
    String getWorkerId() {
        if (workerId == null) {
            return "";
        }
        return workerId;
    }

    void setWorkerId(String workerId) {
        this.workerId = workerId;
    }


    @Override
    protected void handle() {
        // With no task, the worker is not removed from the manager either.
        if (downLoadSticker == null) {
            return;
        }
        // Example: store folder "/s" and suit id "7" give "/s/7/".
        mUnZipPath = mStickerStoreFolderPath + "/" + downLoadSticker.getId() + "/";
        // The zip is saved under the app's external downloads directory as id/zipRid.zip, separate
        // from the extraction folder.
        final String storagePath = Runtime.getInstance().getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + downLoadSticker.getId() + "/" + downLoadSticker.getZipRid() + ".zip";
        downLoadSticker(downLoadSticker, storagePath);
        DownloadWorkerManager.getInstance().removeWorker(this);
    }

    private void downLoadSticker(final StickerSuit poll, final String storagePath) {
        // A single event object is reused and mutated for every progress callback instead of being
        // allocated each time.
        final DownloadProgress downloadProgress = new DownloadProgress();
        com.lornevo.http.download.DownLoadClient.create(new FileDownloadListener() {
            @Override
            public void onStartDownload(long length) {
                DownloadStart event = new DownloadStart();
                event.setId(poll.getId());
                event.setTotal(length);
                postEvent(event);
                Logger.t(TAG).d("total length：" + length);

            }

            @Override
            public void onProgress(int progress) {
                mProgress = progress;
                // The id is read from the field, which is the same suit as poll unless addTask
                // replaced it.
                downloadProgress.setId(downLoadSticker.getId());
                downloadProgress.setProgress(progress);
                postEvent(downloadProgress);
                Logger.t(TAG).d("progress:" + progress);
            }

            @Override
            public void onFail(String errorInfo) {
                // The error text is only logged; subscribers always get the fixed message set
                // below.
                DownloadWorkerManager.getInstance().removeWorker(StickerSuitDownLoadWorker.this);
                DownloadFailed downloadFailed = new DownloadFailed();
                downloadFailed.setId(poll.getId());
                downloadFailed.setMessage("Download error !");
                postEvent(downloadFailed);
                Logger.t(TAG).d("error:" + errorInfo);
            }

            @Override
            public void onFinish() {
                final File file = new File(storagePath);
                // The suit is marked as unzipping before extraction and is cleared after it is
                // registered or when extraction fails.
                Runtime.getInstance().getStickerUnZipingMap().put(poll.getId(), poll.getTitle());
                try {
                    final String unZipPath = Runtime.getInstance().getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator;
                    // Extraction is passed the suit's sort list; an IOException here skips all
                    // registration steps below.
                    ZipUtils.upZipFile(file, mUnZipPath, poll.getSortList()); //unzip the downloaded file

                    // The suit enters the map before its unzipping mark is cleared, then it is
                    // stored, broadcast with type 0 and announced as a success.
                    Runtime.getInstance().getMyStickerSuit().put(poll.getId(), poll);  // refresh the stickersuit map
                    Runtime.getInstance().getStickerUnZipingMap().remove(poll.getId());
                    storeStickerSuit2DB(poll);
                    sendBroadCast4StickerSuitChanged(0, poll.getId());
                    final DownloadSuccess event = new DownloadSuccess();
                    event.setId(poll.getId());
                    DownloadWorkerManager.getInstance().removeWorker(StickerSuitDownLoadWorker.this);
                    postEvent(event);

                } catch (IOException e) {
                    // The mark is cleared before onFail so the suit is not left flagged; onFail
                    // then removes the worker and posts DownloadFailed.
                    Runtime.getInstance().getStickerUnZipingMap().remove(poll.getId());
                    onFail("unzip failed");
                    e.printStackTrace();
                }
            }
        }).download(mDownloadUrl, storagePath);
    }


    private void postEvent(DownloadEvent event) {
        RxBus.create().postE(event);
    }

    @Override
    protected void addTask(final StickerSuit poll, String mDownloadUrl) {
        super.addTask(poll, mDownloadUrl);
        this.mDownloadUrl = mDownloadUrl;
        this.downLoadSticker = poll;
    }

    @Override
    public void ensureStart() {
        // handle runs on the executor thread, so this call returns at once.
        mMExecutorService.execute(this::handle);
    }


    /**
     * Type 0 sends extra 106 and type 1 sends 107; any other type adds no type extra, but suitId
     * is always set.
     */
    private void sendBroadCast4StickerSuitChanged(int type, String sncodeID) {
        Intent intent = new Intent(AppBuffer.SESSIONRECEIVER_ACTION);
        if (type == 0) {
            intent.putExtra("type", 106);
        }
        if (type == 1) {
            intent.putExtra("type", 107);
        }
        intent.putExtra("suitId", sncodeID);
        LocalBroadcastManager.getInstance(com.lornevo.runtime.Runtime.getInstance().getContext()).sendBroadcast(intent);
    }

    private void storeStickerSuit2DB(final StickerSuit stickerSuit) {
        // The command result is received but ignored, and a send failure is only logged, so a
        // failed store does not stop the success event.
        final Command command = Command.create("/acucom/ISessionModule/storeStickerSuit2DB", stickerSuit);
        command.addOnCommandResultListener(commandResult -> {
            final CommandResult.ResultType resultType = commandResult
                    .getResultType();
            // the result is not acted upon
            switch (resultType) {
                case Success:
                    break;
                case Failed:
                    break;
                default:
                    break;
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
            LogEx.d("stickerDB", "store 2 db exception = " + e.getMessage());
        }

    }

}
