/*
 * Retrofit API that POSTs a request body to an empty relative path with a url_name header and
 * emits the JSON reply as an Observable.
 */
package com.lornevo.mesagemana;

import com.google.gson.JsonObject;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface UploadFileFromUri {

    /**
     * 上传文件
     *
     * @param uploadFile 需要上传的文件
     */
    @Headers({"url_name:res_server"})
    @POST("")
    Observable<JsonObject> uploadFileForUri(@Body RequestBody uploadFile);
}
