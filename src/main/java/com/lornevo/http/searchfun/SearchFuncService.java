/*
 * Retrofit endpoint for searching within a session: q carries the entity id and qm the query type,
 * and the reply is a SearchResult.
 */
package com.lornevo.http.searchfun;

import com.lornevo.http.searchfunction.SearchResult;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

/**
 * Function: 会话中的搜索
 */
public interface SearchFuncService {

    @GET("/rest/apis/search/count")
    @Headers({
            "url_name:im_server"
    })
    Observable<SearchResult> searchMixDataByKeyNew(@Query("q") String teId, @Query("qm")String queryType );
}
