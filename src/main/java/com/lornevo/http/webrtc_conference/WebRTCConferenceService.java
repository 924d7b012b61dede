/*
 * Retrofit contract for multi-party conferencing. Verify and login post to an absolute URL
 * supplied by the caller, because @Url overrides the base URL. The other endpoints use fixed paths
 * on hosts named by the url_name header. Verify is the entry call whose VerifyResponse, per its
 * comment, carries the IM token and server address. Login takes its token separately through the
 * imapitoken header.
 */
package com.lornevo.http.webrtc_conference;

import com.lornevo.http.Result;
import com.lornevo.http.webrtc_conference.request.AddUserRequest;
import com.lornevo.http.webrtc_conference.request.AnswerRequest;
import com.lornevo.http.webrtc_conference.request.CancelRequest;
import com.lornevo.http.webrtc_conference.request.CancelResp;
import com.lornevo.http.webrtc_conference.request.EnterCodeRequest;
import com.lornevo.http.webrtc_conference.request.EnterRequest;
import com.lornevo.http.webrtc_conference.request.EnterResponse;
import com.lornevo.http.webrtc_conference.request.LoginRequest;
import com.lornevo.http.webrtc_conference.request.Resp;
import com.lornevo.http.webrtc_conference.request.StartConferenceRequest;
import com.lornevo.http.webrtc_conference.request.VerifyRequest;
import com.lornevo.http.webrtc_conference.response.QueryAllUserResp;
import com.lornevo.http.webrtc_conference.response.StartConferenceResponse;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Return types differ: verify, login and answer wrap their payload in Result, while the rest map
 * the body straight to their own response type or to JsonObject.
 */
public interface WebRTCConferenceService {

    // 检验链接情况，判断房间是否存在，并验证入会密码，然后返回进入会议者的 IMtoken、服务器地址等。
    @Headers("url_name:im_webrtc_conference1")
    @POST()
    Observable<Result<VerifyResponse>> verify(@Url String url, @Body VerifyRequest request);

    /**
     * Passes the token as the imapitoken request header and the LoginRequest as the body, and the
     * response is wrapped in Result as with verify.
     */
    @Headers("url_name:im_webrtc_conference1")
    @POST()
    Observable<Result<LoginResponseData>> login(@Url String url, @Header("imapitoken") String token, @Body LoginRequest request);

    // 查询用户代表接口
    @GET("/rest/apis/usergroup/type/adminchat")
    @Headers("url_name:im_server")
    Observable<QueryAllUserResp> queryAllUser();

    // 进入会议房间接口
    @POST("/rest/apis/chat/p2p/enter")
    @Headers("url_name:im_server")
    Observable<EnterResponse> enterRoom(@Body EnterRequest enterRequest);

    // 入会密码接口
    @POST("/rest/tcweb/classroom/10171552/verify")
    @Headers("url_name:im_webrtc_getentercode")
    Observable<JsonObject> getEnterCode(@Body EnterCodeRequest enterCodeRequest);

    // webrtc开启会议
    @POST("/rest/apis/chat/p2p/start")
    @Headers("url_name:im_server")
    Observable<StartConferenceResponse> startConference(@Body StartConferenceRequest startConferenceRequest);

    /**
     * Overload on the same start path that adds teid as a query parameter, and Retrofit treats
     * both overloads as separate endpoints.
     */
    @POST("/rest/apis/chat/p2p/start")
    @Headers("url_name:im_server")
    Observable<StartConferenceResponse> startConference(@Query("teid") String teid, @Body StartConferenceRequest startConferenceRequest);


    /**
     * Posts an AddUserRequest on the same p2p path family as start and cancel, and maps the reply
     * to the generic Resp type.
     */
    @POST("/rest/apis/chat/p2p/adduser")
    @Headers("url_name:im_server")
    Observable<Resp> addUser(@Body AddUserRequest addUserRequest);

    // 邀请联系人后，接受邀请的接口，
    @POST("/rest/apis/chat/{topicEntityId}/p2p/agree")
    @Headers("url_name:im_server")
    Observable<Result<JsonObject>> answer(@Path("topicEntityId") String teid, @Body AnswerRequest answerRequest);

    // 通话中取消会议接口
    @POST("/rest/apis/chat/p2p/cancel")
    @Headers("url_name:im_server")
    Observable<CancelResp> cancel(@Body CancelRequest cancelRequest);
}
