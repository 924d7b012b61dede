package com.lornevo.http.download;

/**
 * Callbacks for one download. DownLoadClient calls onFinish and onFail on the main thread.
 */
interface FileDownloadListener {

    /**
     * 开始下载时的回调函数
     *
     * @param total
     */
    void onStartDownload(long total);


    /**
     * 下载过程中的回调函数
     *
     * @param percent
     */
    void onProgress(int percent);


    /**
     * 完成下载时的回调函数
     */
    void onFinish();


    /**
     * 下载出现异常的回调函数
     *
     * @param exception
     */
    void onFail(final String exception);
}
