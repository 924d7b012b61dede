/*
 * Retrofit interface declaring three GET calls, each returning a Call that the caller runs
 * synchronously or queues.
 */
package com.lornevo.retrofit;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface NoteService {

    /**
     * Baidu test result.
     *
     * @return the result
     */
    @GET("/")
    Call<String> getBaiduTest();

    /**
     * The leading slash makes this path absolute from the host, ignoring any path part of the base
     * URL.
     */
    @GET("/api/cook/list")
    Call<Tngou> getCooks(@Query("id") int id, @Query("page") int page, @Query("rows") int rows);


    /**
     * Without a leading slash, latest is resolved against the base URL's path.
     */
    @GET(value = "latest")
    Call<ResponseData> getNoteTimeLineData(@Query("s") long s, @Query("e") long e, @Query("l") int l);

}
