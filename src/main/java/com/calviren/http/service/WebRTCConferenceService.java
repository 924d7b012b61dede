/*
 * Retrofit declarations for the conference calls, each a POST returned as an RxJava Observable, so
 * nothing is sent until something subscribes. login and verify take their full address on each
 * call through @Url and wrap the reply in Result. login also sends its token as an imapitoken
 * header.
 */
package com.calviren.http.service;

import com.calviren.http.CancelRequest;
import com.calviren.http.Result;
import com.calviren.http.request.AddUserRequest;
import com.lornevo.http.webrtc_conference.request.LoginRequest;
import com.calviren.http.request.VerifyRequest;
import com.lornevo.http.webrtc_conference.LoginResponseData;
import com.lornevo.http.webrtc_conference.VerifyResponse;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * addUser and cancel use fixed paths and return the raw JsonObject; every method except addUser
 * carries a url_name header.
 */
public interface WebRTCConferenceService {

    /**
     * 登陆接口
     */
    @Headers({"url_name:im_webrtc_conference1"})
    @POST
    Observable<Result<LoginResponseData>> login(@Url String url,@Header("imapitoken") String token, @Body LoginRequest request);

    /**
     * 验证接口
     */
    @Headers({"url_name:im_webrtc_conference1"})
    @POST
    Observable<Result<VerifyResponse>> verify(@Url String url,@Body VerifyRequest request);

    /**
     * 邀请进房间
     */
    @POST("/rest/apis/chat/p2p/adduser")
    Observable<JsonObject> addUser(@Body AddUserRequest request);

    /**
     * 主动取消
     */
    @Headers({"url_name:im_server"})
    @POST("/rest/apis/chat/p2p/cancel")
    Observable<JsonObject> cancel(@Body CancelRequest request);
}
