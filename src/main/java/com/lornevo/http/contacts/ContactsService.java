/*
 * Declares Retrofit calls for user and user-group lookups, each returning an RxJava Observable and
 * tagged url_name:im_server so a host-rewriting interceptor, such as the one in DownLoadClient,
 * can send it to the server that Runtime reports.
 */
package com.lornevo.http.contacts;

import com.lornevo.http.webrtc_conference.response.QueryAllUserResp;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ContactsService {

    //获取用户详情
    @Headers("url_name:im_server")
    @GET("/rest/apis/user/{userId}")
    Observable<JsonObject> getUserProfileById(@Path("userId") String userId);

    //查询所有的用户
    @Headers("url_name:im_server")
    @GET("/rest/apis/usergroup/type/adminchat")
    Observable<QueryAllUserResp> queryAllUser(@Query("nast") boolean b);

    /**
     * Returns the assistants list wrapped in QueryAssistantResp rather than the QueryAllUserResp
     * the other group queries use.
     */
    @Headers("url_name:im_server")
    @GET("/rest/apis/usergroup/assistants")
    Observable<QueryAssistantResp> queryAssistant();

    /**
     * groupId fills the path segment, while o, l and cr go in the query string; Retrofit leaves cr
     * out entirely when term is null.
     */
    @Headers("url_name:im_server")
    @GET("/rest/apis/usergroup/{groupId}/subgroups")
    Observable<QueryAllUserResp> querySubUserGroup(@Path("groupId") String groupId,
                                                   @Query("o") int offset, @Query("l") int l, @Query("cr") String term);

    //查询子用户
    @Headers("url_name:im_server")
    @GET("/rest/apis/usergroup/{groupId}/subusers")
    Observable<QueryAllUserResp> querySubUsers(@Path("groupId") String groupId,
                                               @Query("o") int offset,
                                               @Query("l") int l,
                                               @Query("i") boolean b,
                                               @Query("cr") String type);
}
