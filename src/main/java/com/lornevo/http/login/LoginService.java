/*
 * Retrofit interface for chat login, auto-login and logout; the login calls return a LoginResponce
 * inside Result.
 */
package com.lornevo.http.login;

import com.lornevo.http.Result;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface LoginService {

    @POST("/rest/oauth/login/chat")
    Observable<Result<LoginResponce>> login(@Body LoginRequestBody body);

    @POST("/rest/oauth/login/auto")
    Observable<Result<LoginResponce>> autoLogin(@Body AutoLoginRequest body);

    /**
     * Only logout carries the im_server tag, and it sends isOnline as query parameter p.
     */
    @DELETE("/rest/apis/user/logout")
    @Headers("url_name:im_server")
    Observable<Result<String>> logout(@Query("p") boolean isOnline);


}
