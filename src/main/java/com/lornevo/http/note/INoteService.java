/*
 * Retrofit declarations for deleting a note, listing notes in one session, and fetching the latest
 * notes timeline, each sent with the url_name header value im_server. The list calls take a start
 * s, an end e, a limit l and a uid.
 */
package com.lornevo.http.note;

import com.google.gson.JsonObject;

import io.reactivex.Observable;

import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface INoteService {

    @DELETE("/rest/apis/note/{noteId}")
    @Headers({
            "url_name:im_server"
    })
    Observable<JsonObject> deleteNote(@Path("noteId")String noteId);

    /**
     * This returns raw JSON, whereas getTimeLineDatas is typed as GetTimeLineResult.
     */
    @GET("/rest/apis/note/{teId}/notes")
    @Headers({
            "url_name:im_server"
    })
    Observable<JsonObject> getNotes(@Path("teId") String teId, @Query("s")long s, @Query("e")long e, @Query("l") int l, @Query("uid")String uid);

    /**
     * NoteModule calls this with s set to Long.MAX_VALUE and e set to 0.
     */
    @GET("/rest/apis/note/latest")
    @Headers({
            "url_name:im_server"
    })
    Observable<GetTimeLineResult> getTimeLineDatas(@Query("s") long s,
                                        @Query("e") long e, @Query("l") int l,
                                        @Query("uid") String uid);
}
