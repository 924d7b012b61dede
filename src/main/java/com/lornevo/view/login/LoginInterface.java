/*
 * Retrofit service for conference calls, sent to the server that the url_name header selects; each
 * call returns an RxJava Observable of the parsed response.
 */
package com.lornevo.view.login;

import com.lornevo.conference.data.CreateConReq;
import com.lornevo.http.Conference;
import com.lornevo.http.EnterResponse;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface LoginInterface {

    @Headers("url_name:im_server")
    @POST("/rest/apis/chat/{topicEntityId}/tc/start")
    Observable<Conference> createConference(@Path("topicEntityId") String topicEntityId, @Body CreateConReq topicFilter);

    /**
     * Marks a session as answered with a PUT to a path built from the topic and session ids,
     * sending entityId as query parameter t.
     */
    @Headers("url_name:im_server")
    @PUT("/rest/apis/chat/{topicEntityId}/tc/{sessionId}/answered")
    Observable<EnterResponse> enterConference(@Path("topicEntityId") String topicEntityId, @Path("sessionId") String sessionId, @Query("t") int entityId);

    /**
     * Same response as the PUT overload, but the caller supplies the full URL and the request is
     * sent as a POST.
     */
    @Headers("url_name:im_server")
    @POST
    Observable<EnterResponse> enterConference(@Url String url, @Query("t") int entityId);

    @Headers("url_name:im_server")
    Observable<String> login();
}
