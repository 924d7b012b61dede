/*
 * Declares one GET for a caller-supplied full URL; @Streaming leaves the body unbuffered so it is
 * read as it arrives.
 */
package com.lornevo.http.download;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface DownloadService {
    @Streaming
    @GET
    @Headers("url_name:im_server")
    Observable<ResponseBody> downLoadFile(@Url String fileUrl);
}
