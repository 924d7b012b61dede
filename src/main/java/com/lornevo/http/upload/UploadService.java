/*
 * Retrofit upload endpoints: each call takes its full URL through @Url and carries the
 * url_name:res_upload header. The two uploadFile overloads differ by parameter type: one sends a
 * single multipart part and parses the reply into UpLoadResult, the other sends a caller-built
 * body as-is and returns raw JSON. uploadFileUri sends one part and returns raw JSON.
 */
package com.lornevo.http.upload;

import com.lornevo.http.Result;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

public interface UploadService {

    /**
     * 文件上传
     *
     * @param url
     * @param body
     * @return
     */
    @POST
    @Multipart
    @Headers({"url_name:res_upload"})
    Observable<Result<UpLoadResult>> uploadFile(@Url String url,
                                                @Part MultipartBody.Part body);

    /**
     * 以Observable包装Uri类型的上传请求
     * @param url
     * @param file
     * @return
     */
    @POST
    @Multipart
    @Headers({"url_name:res_upload"})
    Observable<Result<JsonObject>> uploadFileUri(@Url String url,
                                                 @Part MultipartBody.Part file);

    /**
     * 上传文件
     *
     * @param url
     * @param body
     * @return
     */
    @POST
    @Headers({"url_name:res_upload"})
    Observable<Result<JsonObject>> uploadFile(@Url String url, @Body RequestBody body);
}
