/*
 * Retrofit interface with one POST of any body to the report endpoint, tagged url_name im_server.
 */
package com.lornevo.http.feedback;

import com.lornevo.http.Result;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface FeedbackService {


    @Headers("url_name:im_server")
    @POST("/rest/acweb/report")
    Observable<Result<Object>> feedback(@Body Object body);

}
