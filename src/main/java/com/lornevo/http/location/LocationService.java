/*
 * Retrofit interface for place search and location upload. Most calls return raw JsonObject
 * responses, each tagged with a url_name header of location, amap_location or im_server. Only
 * updateLocation posts a body and wraps its reply in Result.
 */
package com.lornevo.http.location;

import com.lornevo.http.Result;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface LocationService {

    /**
     * Nearby search with location, radius, sensor flag and key; no type filter is sent.
     */
    @GET("/maps/api/place/search/json")
    @Headers("url_name:location")
    Observable<JsonObject> getNearbyPlace(@Query("location") String location, @Query("radius") int radius,
                                          @Query("sensor") boolean sensor,
                                          @Query("key") String key);

    /**
     * Keyword search sent with the amap_location tag rather than location.
     */
    @GET("/v3/place/text")
    @Headers("url_name:amap_location")
    Observable<JsonObject> findPlalceFromAMap(@Query("keywords") String keywords,
                                              @Query("output") String output,
                                              @Query("key") String key);

    /**
     * The same endpoint as getNearbyPlace, with an added types filter.
     */
    @GET("/maps/api/place/search/json")
    @Headers("url_name:location")
    Observable<JsonObject> getNearbyPlaceNotNull(@Query("location") String location, @Query("radius") int radius,
                                                 @Query("types") String type,
                                                 @Query("sensor") boolean sensor,
                                                 @Query("key") String key);

    /**
     * Text search that returns the fields named in the fields parameter.
     */
    @GET("/maps/api/place/findplacefromtext/json")
    @Headers("url_name:location")
    Observable<JsonObject> getSearchPlace(@Query("input") String input,
                                          @Query("inputtype") String inputType,
                                          @Query("fields") String field,
                                          @Query("key") String key);

    /**
     * The only im_server call here; it sends the body and wraps the reply in Result.
     */
    @Headers("url_name:im_server")
    @POST("/rest/apis/location")
    Observable<Result<Object>> updateLocation(@Body UpdateLocationRequestBody requestBody);

    /**
     * Text search sending the keywords as the query parameter.
     */
    @GET("/maps/api/place/textsearch/json")
    @Headers("url_name:location")
    Observable<JsonObject> findPlaceFromGooggleMap(@Query("query") String keywords, @Query("key") String key);


}
