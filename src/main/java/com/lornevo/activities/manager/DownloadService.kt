/*
 * Queues file downloads with the system DownloadManager and renames each successfully finished
 * file. startDownloadFile packs a URL and file name into an ACTION_DOWNLOAD intent. onHandleIntent
 * runs it on the IntentService worker thread and hands it to handleActionDownload, which enqueues
 * a request that saves to "<name>.temp" in the app's external Downloads folder. Registration
 * happens in onCreate, before any intent is handled: it subscribes to ACTION_DOWNLOAD_COMPLETE
 * broadcasts, and the handler finds the finished download by id and strips the ".temp" suffix. The
 * service, its Rx subscription and the lazily created DownloadManager share that state.
 */
package com.lornevo.activities.manager

import android.app.DownloadManager
import android.app.IntentService
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

import com.lornevo.R
import com.lornevo.util.DataUtil
import com.lornevo.view.RxBroadcastReceiver
import com.orhanobut.logger.Logger

import io.reactivex.disposables.Disposable

import java.io.File

/**
 * 文件下载用的
 *
 */
class DownloadService : IntentService("DownloadService") {

    private var fileName1: String? = null
    private var subscribe: Disposable? = null
    /**
     * Looked up on first use, which is either enqueueing a request or querying a completed
     * download.
     */
    private val downloadManager: DownloadManager by lazy {
        getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
    }
    companion object {
        @JvmStatic
        fun startDownloadFile(context: Context, url: String, fileName: String) {
            Intent(context, DownloadService::class.java).apply {
                action = ACTION_DOWNLOAD
                putExtra(EXTRA_URL, url)
                putExtra(EXTRA_FILE_NAME, fileName)
            }.let {
                // IntentService queues each started intent and passes them to onHandleIntent one
                // at a time on its worker thread.
                context.startService(it)
            }
        }

        @JvmStatic
        fun startActionBaz(context: Context, param1: String, param2: String) {
            val intent = Intent(context, DownloadService::class.java).apply {
                action = ACTION_BAZ
                putExtra(EXTRA_URL, param1)
                putExtra(EXTRA_FILE_NAME, param2)
            }
            context.startService(intent)
        }
    }

    /**
     * 注册文件下载监听（文件下载完成后修改文件名）
     */
    private fun registerFileDownloadObserver(context: Context) {
        // The result is kept in subscribe; stream errors go to Logger instead of being thrown.
        subscribe = RxBroadcastReceiver.create(context, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
                .subscribe({ intent ->
                    val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
                    // -1L is the default given to getLongExtra, so a broadcast without a download
                    // id is ignored.
                    if (downloadId != -1L) {
                        val query = DownloadManager.Query()

                        query.setFilterById(downloadId)
                        // Both filters apply, so a failed or unknown download gives an empty
                        // cursor, moveToFirst returns false and no rename happens.
                        query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL)
                        val cursor = downloadManager.query(query)
                        if (cursor != null && cursor.moveToFirst()) {
                            if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                                // The download lands as "<name>.temp" and is renamed to "<name>"
                                // only on success, e.g. report.pdf.temp becomes report.pdf, using
                                // the name stored as the download's title.
                                val downloadName = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE))
                                File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "$downloadName.temp").renameTo(File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "$downloadName"))
                            }
                        }
                        // Closed whether or not a row matched; the safe call covers a null cursor.
                        cursor?.close()
                    }
                }, {
                    Logger.e(it, "download error")
                })
    }

    override fun onCreate() {
        super.onCreate()
        registerFileDownloadObserver(this)
    }

    /**
     * IntentService会使用单独的线程处理intent
     *
     * @param intent 调用方发送的Request Intent
     */
    override fun onHandleIntent(intent: Intent?) {
        // A null intent or an unmatched action falls through and does nothing.
        when (intent?.action) {
            ACTION_DOWNLOAD -> {
                val url = intent.getStringExtra(EXTRA_URL)
                val fileName = intent.getStringExtra(EXTRA_FILE_NAME)
                handleActionDownload(url, fileName)
            }
            ACTION_BAZ -> {
                val param1 = intent.getStringExtra(EXTRA_URL)
                val param2 = intent.getStringExtra(EXTRA_FILE_NAME)
                handleActionBaz(param1, param2)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    private fun addToDownLoadManager(name: String, uri: Uri, size: Long) {
        if (Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT) {
            val values = ContentValues()
            values.put(MediaStore.Downloads.TITLE, name)
            values.put(MediaStore.Downloads.DISPLAY_NAME, name)
            values.put(MediaStore.Downloads.SIZE, size)
            values.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
            contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
        }
    }

    /**
     * 下载文件
     */
    private fun handleActionDownload(url: String?, fileName: String?) {
        // Kept as the name of the most recently requested file.
        fileName1 = fileName
        val request = DownloadManager.Request(Uri.parse(url))
        // Each header entry from DataUtil.getHttpRequestHeader4ImageLoader is copied onto the
        // download request.
        val httpRequestHeader4ImageLoader = DataUtil.getHttpRequestHeader4ImageLoader()
        for (entry in httpRequestHeader4ImageLoader.entries) {
            request.addRequestHeader(entry.key, entry.value)
        }
        // The completion handler reads this title back from COLUMN_TITLE to rebuild the ".temp"
        // path, so the title and the destination name must stay the same string.
        request.setTitle(fileName)
        request.allowScanningByMediaScanner()
        request.setDescription(resources.getString(R.string.file_download))
        // Shows the system notification while the download runs and keeps it after the download
        // completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        // Saves into the app-specific external Downloads folder. For example, fileName "a.pdf" is
        // written as "a.pdf.temp" until the completion handler renames it.
        request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, "$fileName.temp")
        // The returned download id is not kept; the completion broadcast supplies the id used for
        // the lookup.
        downloadManager.enqueue(request)
    }

    /**
     * 待使用的方法
     */
    private fun handleActionBaz(param1: String?, param2: String?) {
        TODO("Handle action Baz")
    }
}
