/*
 * Retrofit call that fetches one sticker suit by id from the IM server and returns the raw JSON
 * reply.
 */
package com.lornevo.http.sticker;

import com.google.gson.JsonObject;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

public interface StickerServcie {
    @GET("/rest/apis/sticker/suit/{suitId}")
    @Headers({"url_name:im_server"})
    Observable<JsonObject> getSuitById(@Path("suitId") String suitId);
}
