/*
 * Contract for the transfer module. It downloads by url with a file token, target directory and
 * extra string, downloads resources by id (optionally tied to a session), uploads a map of
 * resources, and answers whether a given item is still in progress.
 */
package com.lornevo.modules.net;

import com.lornevo.annotations.DontCareDisconnect;

import java.io.IOException;
import java.util.HashMap;

import org.exception.MException;
import org.brivonix.IModule;

public interface IDownloadModule extends IModule {


    String downloadFile(String url, String fileToken, String directory, String uts) throws MException, IOException;

    HashMap<String, String> uploadRes(HashMap<String, String> map) throws MException;

    @DontCareDisconnect
    boolean isDownloading(String obj);

    @DontCareDisconnect
    boolean isFileDownloading(String obj);

    String downloadResource(String savePath, String resId) throws MException;

    /**
     * Same as downloadResource with an extra session id argument.
     */
    String downloadResource4Session(String savePath, String resId, String sessionId) throws MException;

}
