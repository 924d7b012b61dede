/*
 * Retrofit interface with one PUT to the user endpoint, sending a boolean as query parameter p.
 */
package com.lornevo.http.login;

import com.lornevo.http.Result;

import io.reactivex.Observable;

import retrofit2.http.Headers;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface UserService {
    @PUT("/rest/apis/user")
    @Headers("url_name:im_server")
    Observable<Result<String>> logout(@Query("p") boolean isOnline);
}
