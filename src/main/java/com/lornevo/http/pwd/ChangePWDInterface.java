/*
 * Retrofit endpoint that PUTs a ChangePWDRequest to the user resource with the im_server url_name
 * header and returns a Result-wrapped string.
 */
package com.lornevo.http.pwd;

import com.lornevo.http.Result;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.PUT;

public interface ChangePWDInterface {
    @PUT("/rest/apis/user")
    @Headers({
            "url_name:im_server"
    })
    Observable<Result<String>> changePWD(@Body ChangePWDRequest changePWDRequest);

}
