/*
 * Fetches the latest notes timeline and turns it into a SortedMap of NoteMessage objects. The
 * service response is scheduled through RxHelper and then checked for code 1. On success, each
 * note JSON is parsed into a NoteMessage, and the update time of one entry is passed to NoteUtil.
 * Any other code becomes an error carrying the server's code and description.
 */
package com.lornevo.http.note;

import com.lornevo.data.msgs.NoteMessage;
import com.lornevo.http.HttpRuntimeException;
import com.lornevo.http.NetClient;
import com.lornevo.http.RxHelper;
import com.lornevo.util.NoteUtil;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import org.util.SortedMap;

public class NoteModule {
    private static final String TAG = "NoteModule";

    public Observable<SortedMap<String, NoteMessage>> getTimeLineDatas(long start, long end, int limit, String uId){
        Observable<GetTimeLineResult> observable = NetClient.create(INoteService.class).getTimeLineDatas(
                Long.MAX_VALUE, 0, limit, uId);
        return observable.compose(RxHelper.<GetTimeLineResult>applySchedulers()).flatMap(new Function<GetTimeLineResult, ObservableSource<SortedMap<String, NoteMessage>>>() {
            @Override
            public ObservableSource<SortedMap<String, NoteMessage>> apply(GetTimeLineResult getTimeLineResult) throws Exception {
               // Only code 1 is treated as success, and every other code is emitted as an
               // HttpRuntimeException.
               if(getTimeLineResult.getCode() == 1){
                   SortedMap<String,NoteMessage> messageHashMap = new SortedMap<>(0);
                   for (JsonObject jsonObject : getTimeLineResult.getNotebases()) {
                       NoteMessage noteMessage = new NoteMessage();
                       noteMessage.fromTimeLineJsonObject(jsonObject);
                       // The key joins id and create time with an underscore, so id 42 created at
                       // 1000 maps to "42_1000".
                       messageHashMap.put(noteMessage.getId()+"_"+noteMessage.getCreateTime(),noteMessage);
                   }
                   if(messageHashMap.size()>0){
                       // This only runs when at least one note was parsed, so an empty timeline
                       // never reaches get(0).
                       NoteUtil.dealWithUpdateTimeAfterGetDataFromServer(messageHashMap.get(0).getUpdateTime(),true);
                   }
                   return Observable.just(messageHashMap);

               }else{
                   return Observable.error(new HttpRuntimeException(getTimeLineResult.getCode(),getTimeLineResult.getDescription()));
               }

            }
        });
    }
}
