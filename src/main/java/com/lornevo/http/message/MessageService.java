/*
 * Retrofit declarations for the message, document, topic and note-upload endpoints. Every method
 * carries a url_name header with the value im_server. Some calls return a Result wrapper and
 * others return raw JSON or a typed body. Note upload exists in two overloaded forms: one takes a
 * single prebuilt RequestBody and the other takes a multipart map of parts.
 */
package com.lornevo.http.message;

import com.lornevo.activities.module.MediaFileData;
import com.lornevo.http.Result;
import com.lornevo.http.message.responce.PostNoteResponse;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface MessageService {

    /**
     * 获取消息的读者
     */
    @Headers({
            "url_name:im_server"
    })
    @POST("/rest/apis/robot/read")
    Observable<Result<JsonElement>> getTopicReaders(@Query("id") String topicEntityId, @Body GetReadersRequest request);

    /**
     * This uses the same path as getTopicReaders, but the request body carries the "seqs" action
     * and the response is raw JSON rather than a Result wrapper.
     */
    @Headers({
            "url_name:im_server"
    })
    @POST("/rest/apis/robot/read")
    Observable<JsonObject> getTopicReadersCount(@Query("id") String topicEntityId, @Body GetReaderCountsRequest request);

    /**
     * Query keys are short codes: q is the entity id, o the start offset, l the page size, k the
     * sort key, a descending time order, and it whether to include topics.
     */
    @Headers({
            "url_name:im_server"
    })
    @GET("/rest/apis/chat/documents")
    Observable<MediaFileData> getDocuments(@Query("q") String teId, @Query("d") String date, @Query("t") String tag, @Query("u") String userTeid, @Query("o") Long beginOffset,
                                           @Query("l") int limit, @Query("k") String orderBYKey, @Query("a") boolean timeOrderDesc, @Query("it") boolean includeTopic);

    /**
     * This takes the same query as getDocuments, but returns the untyped JsonObject instead of
     * MediaFileData.
     */
    @Headers({
            "url_name:im_server"
    })
    @GET("/rest/apis/chat/documents")
    Observable<JsonObject> getDocumentsT (@Query("q") String teId, @Query("d") String date, @Query("t") String tag, @Query("u") String userTeid, @Query("o") Long beginOffset,
                                           @Query("l") int limit, @Query("k") String orderBYKey, @Query("a") boolean timeOrderDesc, @Query("it") boolean includeTopic);

    /**
     * Retrofit repeats a List query parameter once per element, so seqs [3, 7] is sent as
     * seqs=3&seqs=7.
     */
    @Headers({
            "url_name:im_server"
    })
    @GET("/rest/apis/chat/{topicEntityId}/topicseqs")
    Observable<ReplyMsgResult> getReplyMsg(@Path("topicEntityId") String topicEntityId, @Query("seqs") List<Long> seqs);

    /**
     * 搜索指定会话，查找富媒体信息
     */
    @GET("/rest/apis/chat/{teId}/topics")
    @Headers({"url_name:im_server"})
    Observable<Result<JsonArray>> getMediaTopic(@Path("teId") String teId, @Query("o") Long beginOffset,
                        @Query("l") int limit, @Query("t") String tag1, @Query("w") String tag2);

    /**
     * 从某个偏移开始同步消息
     */
    @GET("/rest/apis/chat/{teId}/topics")
    @Headers({"url_name:im_server"})
    Observable<Result<JsonObject>> getSyncTopics(@Path("teId") String teId, @Query("o") long beginoffset,
                                                 @Query("l") int limit );

    /**
     * 单个发送便签
     */
    @Headers({
            "url_name:im_server"
    })
    @POST("/rest/apis/note/{teId}/upload")
    Observable<Result<PostNoteResponse>> sendNote(@Path("teId") String teid, @Body RequestBody uploadFile);


    /**
     * The teids value is a single comma-separated string, as built by MessageModule.sendNote.
     */
    @Headers({
            "url_name:im_server"
    })
    @POST("/rest/apis/note/batch/upload")
    Observable<Result<PostNoteResponse>> sendNoteForMorePeople(@Query("teids") String teids, @Body RequestBody uploadFile);

    /**
     * 单个发送便签
     */
    @Headers({
            "url_name:im_server"
    })
    @Multipart()
    @POST("/rest/apis/note/{teId}/upload")
    Observable<JsonObject> sendNote(@Path("teId")String teid, @PartMap Map<String, RequestBody> partMap);

    /**
     * 设置多个人发送便签
     */
    @Headers({
            "url_name:im_server"
    })
    @Multipart()
    @POST("/rest/apis/note/batch/upload")
    Observable<JsonObject> sendNoteForMorePeople(@Query("teIds")List<String> uid, @PartMap Map<String, RequestBody> partMap);


}
