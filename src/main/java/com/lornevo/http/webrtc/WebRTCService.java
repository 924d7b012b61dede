/*
 * Retrofit declarations for one-to-one audio and video call signalling, each tagged with the
 * url_name:im_server header. Join and start return a JSON payload wrapped in Result, and answered
 * reports a session by id. Each call is an RxJava Observable that sends its request once
 * subscribed.
 */
package com.lornevo.http.webrtc;

import com.lornevo.http.Result;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface WebRTCService {

    /**
     * Shared log tag; as an interface field it is implicitly public, static and final.
     */
    String TAG = "WebRTC";

    // 发起音视频通话
    @POST("/rest/apis/chat/{topicEntityId}/rtc/join")
    @Headers("url_name:im_server")
    Observable<Result<JsonObject>> joinWebRTC2Server(@Path("topicEntityId") String teid);

    // 发起音视频通话的start
    @POST("/rest/apis/chat/{topicEntityId}/rtc/start")
    @Headers("url_name:im_server")
    Observable<Result<JsonObject>> startWebRTC2Server(@Path("topicEntityId") String teid,@Query("t") int callType,@Query("ct") int chatType);

    // 音视频通话已答复回调服务器。
    @PUT("/rest/apis/chat/{topicEntityId}/rtc/{sessionId}/answered")
    @Headers("url_name:im_server")
    Observable<Result<Object>> answerWebRTC2Server(@Path("topicEntityId") String teid,@Path("sessionId") String sessionId, @Query("t") int callType, @Query("ct") int chatType);


}
