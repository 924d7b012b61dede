/*
 * Retrofit interface that fetches topics for the topic id in the path, paged by offset and limit,
 * also passing a u string.
 */
package com.lornevo.http.fetch;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface PreFetchService {

    @Headers("url_name:im_server")
    @GET("/rest/sys/{topicId}/topics")
    Observable<PrefetchTopicEntityResponce> getTopics(@Path("topicId") String topic, @Query("o") long offset, @Query("l") long l, @Query("u") String u);
}
