/*
 * Builds and sends message-related HTTP calls through the Retrofit MessageService and returns them
 * as RxJava observables. A paged reader lookup wraps its arguments in a GetReadersRequest. A note
 * sent from a wall post goes through two steps: UploadModule first uploads the note's files, then
 * sendNote posts the returned note and merges the server's id and timestamps back into it. Two
 * static helpers turn string maps into request bodies: one map of parts, or one multipart body.
 */
package com.lornevo.http.message;

import com.lornevo.data.msgs.NoteMessage;
import com.lornevo.http.NetClient;
import com.lornevo.http.Result;
import com.lornevo.http.RxHelper;
import com.lornevo.http.message.responce.PostNoteResponse;
import com.lornevo.http.upload.ProgressRequestBody;
import com.lornevo.http.upload.UploadModule;
import com.lornevo.util.DataUtil;
import com.google.gson.JsonElement;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class MessageModule {
    private static MessageModule mMessageModule;
    private static final String TAG = "MessageModule";

    private MessageModule() {
    }

    /**
     * The null check runs twice, once outside and once inside the class lock, so only the first
     * callers ever enter the synchronized block.
     */
    public static MessageModule getInstance() {
        if (mMessageModule == null) {
            synchronized (MessageModule.class) {
                if (mMessageModule == null) {
                    mMessageModule = new MessageModule();
                }
            }
        }
        return mMessageModule;
    }


    /**
     * 分页获取某条消息的读者
     */
    public Observable<JsonElement> getTopicReaders(String topicEntityId, long topicSeq, int offset, int l) {
        // The action is set to "readers" here, while GetReaderCountsRequest fixes its own action
        // to "seqs" for the same server path.
        GetReadersRequest request = new GetReadersRequest();
        request.setAction("readers");
        request.setL(l);
        request.setOffset(offset);
        request.setSeq(topicSeq);

        // The Result-wrapped response goes through RxHelper.handleResult first and applySchedulers
        // second, so callers receive the bare JsonElement.
        Observable<JsonElement> observable =
                NetClient.create(MessageService.class)
                        .getTopicReaders(topicEntityId, request)
                        .compose(RxHelper.<JsonElement>handleResult())
                        .compose(RxHelper.<JsonElement>applySchedulers());
        return observable;
    }

    /**
     * Each value becomes its own multipart/form-data text body under the same key, and a null
     * value is sent as an empty string. For example, {"a": null} yields part "a" with an empty
     * body.
     */
    public static Map<String, RequestBody> generateRequestBody(Map<String, String> params) {
        Map<String, RequestBody> requestMap = new HashMap<>();
        for (String key : params.keySet()) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), params.get(key) == null ? "" : params.get(key));
            requestMap.put(key, requestBody);
        }
        return requestMap;
    }
    /**
     * Unlike generateRequestBody, keys whose value is null are dropped here rather than sent
     * empty.
     */
    private static  RequestBody generateMultipartRequestBody(Map<String, String> map){
        MultipartBody.Builder requestBodyBuilder  = new MultipartBody.Builder();
        for (String key : map.keySet()) {
            String value = map.get(key);
            if(value != null){
                requestBodyBuilder.addFormDataPart(key,value);
            }
        }
        requestBodyBuilder.setType(MediaType.parse("multipart/form-data"));

        return requestBodyBuilder.build();
    }

    public Observable<NoteMessage> sendNoteFromWallPost(NoteMessage noteMessage, List<String> teIds,
                                                  HashMap<String, String> params, ProgressRequestBody.ProgressListener listener) {
        // The upload must finish first, because sendNote serialises the note that the upload step
        // emits, not the one passed in.
        return UploadModule.getInstance().uploadFileFromWallPost(noteMessage,params,listener).flatMap(newNote->sendNote(newNote, teIds));
    }
    private Observable<NoteMessage> sendNote(NoteMessage noteMessage, List<String> teIds) {
        Map<String, String> params = new HashMap<>();
        // The whole note is sent as a single "note" form field holding its toPageJson text.
        params.put("note",noteMessage.toPageJson());

      MessageService service = NetClient.create(MessageService.class);
        RequestBody requestBody = generateMultipartRequestBody(params);
        Observable<Result<PostNoteResponse>> observable = null;
        // One recipient id uses the per-session path. Several ids are joined with commas into one
        // query value, so ["a","b","c"] becomes "a,b,c". An empty list matches neither branch.
        if(teIds.size() == 1){
            observable = service.sendNote(teIds.get(0),requestBody);
        }else if(teIds.size() > 1){
            StringBuilder teidBuilder = new StringBuilder();
            for (int i=0;i<teIds.size();i++){
                teidBuilder.append(teIds.get(i));
                if(i != teIds.size()-1){
                   teidBuilder.append(",");
               }
            }
            observable = service.sendNoteForMorePeople(teidBuilder.toString(),requestBody);
        }
        // An empty recipient list leaves the observable null and is reported as an error
        // observable instead of a request.
        if(observable == null){
            return Observable.error(new IllegalArgumentException("参数错误"));
        }
        // The same NoteMessage instance is updated with the server id and times, and its local
        // files are renamed before it is emitted.
        return observable.compose(RxHelper.<PostNoteResponse>handleResult()).map(response->{
            noteMessage.setcId(response.getId());
            noteMessage.setCreateTime(response.getCreateTime());
            noteMessage.setUpdateTime(response.getUpdateTime());
            DataUtil.reNameLocalFileByNoteMessage(noteMessage);
            return noteMessage;
        });
    }
}
