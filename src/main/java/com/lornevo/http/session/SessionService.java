/*
 * Retrofit interface for the IM server: each method maps to one REST endpoint, carries the
 * url_name:im_server header, and returns an RxJava Observable that performs the call when
 * subscribed. Some replies come wrapped in Result, others as a raw Gson JsonObject or a typed resp
 * class, so callers unwrap each one differently. Path and query values are substituted as given,
 * and POST bodies are serialized from the request classes in this package.
 */
package com.lornevo.http.session;

import com.lornevo.data.AcuVersion;
import com.lornevo.http.Result;
import com.lornevo.http.session.request.SearchUserRequest;
import com.lornevo.http.session.request.StartLocationRequest;
import com.lornevo.http.session.resp.SearchUserResp;
import com.lornevo.http.session.resp.SearhInAddMemResp;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface SessionService {

    /**
     * 判断新版本
     */
    @Headers({"url_name:im_server"})
    @GET("/rest/open/terminal/android/version")
    Observable<Result<AcuVersion>> checkNewVersion(@Query("v") String version);


    /**
     * 获取消息阅读信息
     */
    @Headers({"url_name:im_server"})
    @POST("/rest/apis/robot/read")
    Observable<Result<Long>> getTopicReadInfo(@Query("id") String id, @Body GetTopicReadInfoRequest getTopicReadInfoRequest);




    /**
     * teId is substituted into the path, and the reply is returned as an untyped JsonObject for
     * the caller to read.
     */
    @Headers({"url_name:im_server"})
    @GET("/rest/apis/chat/{teId}")
    Observable<JsonObject> getDetailTeById(@Path("teId")String teId);

    /**
     * q carries the search text and qm a second query value; both are sent as URL query
     * parameters.
     */
    @Headers({"url_name:im_server"})
    @GET("/rest/apis/search/count")
    Observable<SearchUserResp> searchMixDataByKeyNew(@Query("q")String quey,@Query("qm")String qm);


    /**
     * Query keys are abbreviated: q is the search text, l the page size, o the offset, ugs and crs
     * filter strings, and t a refinement type, all sent as URL query parameters.
     */
    @Headers({"url_name:im_server"})
    @GET("/rest/apis/usergroup/subusers/searchlist")
    Observable<SearchUserResp> searchUsers(@Query("q")String queryString,
                                           @Query("l")int liminit,
                                           @Query("o")int offset,
                                           @Query("ugs")String ugis,
                                           @Query("crs")String crs,
                                           @Query("t")int refinedType);


    @Headers("url_name:im_server")
    @GET("/rest/apis/usergroup/users/search")
    Observable<SearhInAddMemResp> doSearchInMemberAdd(@Query("l") int limit,
                                                        @Query("o") int offset,
                                                        @Query("q") String key);

    @Headers("url_name:im_server")
    @POST("/rest/apis/usergroup/subusers/search/key")
    Observable<SearhInAddMemResp> queryUsersWhileStartConference(@Body SearchUserRequest request);

    /**
     * teId goes into the path, actionName into the action query parameter, and the coordinates
     * into the JSON body.
     */
    @Headers("url_name:im_server")
    @POST("/rest/apis/location/{teId}/share")
    Observable<JsonObject> startLocationChat(@Path("teId")String teId,@Query("action")String actionName,@Body StartLocationRequest request);



}
