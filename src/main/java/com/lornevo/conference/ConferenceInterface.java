/*
 * Declares the Retrofit endpoints for starting a conference chat and reporting how the user
 * answered it. Each call carries the static header url_name:im_server. enterConference is
 * overloaded: one form builds the path from the topic entity and session ids, the other posts to a
 * full URL. Both send the answer type as query t.
 */
package com.lornevo.conference;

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

public interface ConferenceInterface {
	@Headers({
			"url_name:im_server"
	})
	@POST("/rest/apis/chat/{topicEntityId}/tc/start")//创建会话
	Observable<Conference> createConference(@Path("topicEntityId") String facilityId, @Body CreateConReq request);

	@Headers({
			"url_name:im_server"
	})
	@PUT("/rest/apis/chat/{topicEntityId}/tc/{sessionId}/answered")//接听，拒绝，超时，繁忙请求
	Observable<EnterResponse> enterConference(@Path("topicEntityId") String confId, @Path("sessionId") String sessionId, @Query(value = "t")int answerType);

	@Headers({
			"url_name:im_server"
	})
	@POST
	Observable<EnterResponse> enterConference(@Url String url, @Query(value = "t") int isReject);
}
