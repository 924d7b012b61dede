/*
 * Loads a session's media topics and document lists from the local database and the server as
 * RxJava streams, and reports them to listeners on the main thread. getMediaData chains the local
 * query and the network request with concat, so its listener can get onSuccess twice, first with
 * cached topics and then with server topics. Each topic parsed from the server is passed to
 * ChatUtils.saveMediaTopic before it is returned. The document methods turn a response with code 1
 * and a non-null list into that list, and any other response into an error. getDocuments also
 * shows a cancellable loading dialog while it runs, which getDocumentsNoLoading does not.
 */
package com.lornevo.activities.module;

import android.app.Activity;
import android.util.Log;

import com.lornevo.data.msgs.Topic;
import com.lornevo.http.HttpRuntimeException;
import com.lornevo.http.NetClient;
import com.lornevo.http.RxHelper;
import com.lornevo.http.message.MessageService;
import com.lornevo.storage.dao.DAOException;
import com.lornevo.storage.dao.DAOFactory;
import com.lornevo.storage.dao.TopicDAO;
import com.lornevo.storage.dao.TopicDAOObject;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.ChatUtils;
import com.lornevo.util.LogEx;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.dradeza.CommandCenter;
import org.util.SortedMap;

public class MediaModule {
    private static final String TAG = "MediaModule";

    /**
     * Runs on the io scheduler. A read exception is printed and swallowed, so a failed read
     * completes like an empty one. An empty map emits nothing, so concat moves straight on to the
     * network source.
     */
    private Observable<SortedMap<String, Topic>> getLocalData(String sessionId, String type, int pageSize) {
        return Observable.<SortedMap<String, Topic>>create(emitter -> {
            SortedMap<String, Topic> sortedMap = new SortedMap<>();
            try {
                readLocalGalleryMessage(sortedMap, sessionId, pageSize, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (sortedMap.size() > 0) {
                emitter.onNext(sortedMap);
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io());
    }

    public void getDocumentMedia(Activity activity, String sessionId, String type, String fileName, Long sequence, int pageSize) {
        MessageService messageService = NetClient.create(MessageService.class);
        messageService.getDocuments(sessionId, type, fileName, "", sequence, pageSize, "creationDate", false, true);
    }

    /**
     * 读取媒体文件
     *
     * @param list          list
     * @param sessionId     sessionId
     * @param pageSize      pageSize
     * @param logType       logType
     * @throws DAOException DAOException
     */
    private void readLocalGalleryMessage(SortedMap<String, Topic> list, String sessionId, int pageSize, String logType) throws DAOException {
        // Reads the pageSize newest rows by SEQ with offset fixed at 0, so it always returns the
        // first page. For example, pageSize 20 gives args [sessionId, logType, "20", "0"]. Rows
        // are keyed by topic id, so a repeated id keeps only the last row read.
        TopicDAO topicDAO = (TopicDAO) DAOFactory.getInstance().getDAO(TopicDAO.class);
        String[] args = new String[]{sessionId, logType, String.valueOf(pageSize), String.valueOf(0)};
        topicDAO.queryBySQL("SELECT * FROM MediaTopic_V_4 WHERE SID =? AND TYPE =?  " +
                        "ORDER  BY SEQ DESC  limit ? offset ?"
                , args
                , object -> {
                    TopicDAOObject topicDAOObject = (TopicDAOObject) object;
                    Topic topic = topicDAOObject.toTopic();
                    list.put(topic.getId(), topic);
                    LogEx.d(TAG, "readLocalGalleryMessage teId = " + topic.getTopicEntityId() + " topic Id= " + topic.getId() + " seq = " + topic.getSequence());
                    return true;
                });
    }


    /**
     * RxHelper.handleResult yields the JsonArray that the flatMap consumes.
     */
    public Observable<SortedMap<String, Topic>> getNetData(String sessionId, String type, Long sequence,
                                                           int pageSize, String fileName
    ) {
        return NetClient.create(MessageService.class)
                .getMediaTopic(sessionId, sequence, pageSize, type, fileName)
                .compose(RxHelper.handleResult())
                .flatMap(new Function<JsonArray, ObservableSource<SortedMap<String, Topic>>>() {
                    @Override
                    public ObservableSource<SortedMap<String, Topic>> apply(JsonArray jsonArray) throws Exception {
                        SortedMap<String, Topic> topics = new SortedMap<>();
                        // The array is walked from the last element to the first. Elements that
                        // are not objects, or that have no contentType, are skipped.
                        for (int i = jsonArray.size() - 1; i >= 0; i--) {
                            JsonElement jsonElement = jsonArray.get(i);
                            if (jsonElement != null && jsonElement.isJsonObject()) {
                                JsonObject jsonObject = jsonElement.getAsJsonObject();
                                JsonElement contentType = jsonObject.get("contentType");
                                if (contentType != null) {
                                    Topic topic = Topic.createInstanceByContentType(contentType
                                            .getAsString());
                                    try {
                                        topic.fromJsonObject(jsonObject);
                                        // Saving happens before the put, so if parsing or saving
                                        // throws, the error is printed and that topic is left out
                                        // while the loop goes on.
                                        ChatUtils.saveMediaTopic(topic);
                                        topics.put(topic.getId(), topic);

                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        // The map is emitted even when empty, unlike getLocalData.
                        return Observable.create(emitter -> {
                            emitter.onNext(topics);
                            emitter.onComplete();
                        });
                    }
                }).subscribeOn(Schedulers.io());

    }

    /**
     * Used by getMediaData and getDocuments, whose doFinally closes the dialog through
     * ProgressDialogUtil.dismiss.
     */
    protected void showLoadingDialog(Activity activity) {
        ProgressDialogUtil.showLoading(activity, dialog -> {
            // Cancelling the dialog cancels every command matching "/lornevo/.*", not just this
            // request.
            CommandCenter.getInstance().cancelCommand("/lornevo/.*");
            dialog.dismiss();
        });
    }

    /**
     * onSuccess echoes back the requested pageSize with each map.
     */
    public interface RequestMediaListener {

        void onSuccess(int pageSize, SortedMap<String, Topic> topics);

        void onError();
    }

    /**
     * isLastPage is true when fewer items came back than the requested limit.
     */
    public interface RequestResultListener<T> {

        void onSuccess(boolean isLastPage, T result);

        void onError(String message);
    }

    /**
     * 获取媒体文件
     *
     * @param activity
     * @param sessionId
     * @param sequence
     * @param type
     * @param pageSize
     * @param listener
     */
    public Disposable getMediaData(Activity activity, String sessionId, Long sequence, String type, int pageSize, String fileType, RequestMediaListener listener) {
        // concat subscribes to the network source only after the local one completes. Passing true
        // to observeOn delays a network error until items already queued have been delivered.
        return Observable.concat(getLocalData(sessionId, "file", pageSize), getNetData(sessionId, fileType, sequence, pageSize, type))
                .observeOn(AndroidSchedulers.mainThread(), true)
                .doOnSubscribe((Disposable disposable) -> {
                    showLoadingDialog(activity);
                }).doFinally(() -> {
                    // doFinally runs on completion, on error and on dispose, so the dialog closes
                    // in each case.
                    ProgressDialogUtil.dismiss(activity);
                }).subscribe(new Consumer<SortedMap<String, Topic>>() {
                    @Override
                    public void accept(SortedMap<String, Topic> orderedDictionary) throws Exception {
                        // Runs once for each emitted map, so at most twice: once for local data
                        // and once for network data.
                        listener.onSuccess(pageSize, orderedDictionary);
                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Only network errors reach this point, because getLocalData swallows its
                        // own exceptions.
                        listener.onError();
                        Log.e(TAG, "getMediaData: ", throwable);
                    }
                });

    }


    /**
     * Same request and mapping as getDocuments, but with no loading dialog.
     */
    public Disposable getDocumentsNoLoading(Activity activity, String sessionId, String type,
                                            String fileName, long sequence,
                                            int limit,
                                            RequestResultListener<List<MediaFileData.DocumentsBean>> listener) {

        return NetClient.create(MessageService.class).getDocuments(sessionId,
                type, fileName, "", sequence, limit, "creationDate", false, true)
                .subscribeOn(Schedulers.io())
                .flatMap((Function<MediaFileData, ObservableSource<List<MediaFileData.DocumentsBean>>>) response -> {
                    // Any code other than 1 becomes an HttpRuntimeException carrying that code,
                    // which reaches the listener's onError.
                    if (response.getCode() != 1) {
                        return Observable.error(new HttpRuntimeException(response.getCode(), "get documents error"));
                    } else if (response.getDocuments() != null) {
                        return Observable.create(emitter -> {
                            emitter.onNext(response.getDocuments());
                            emitter.onComplete();
                        });
                    }
                    // Reached when the code is 1 but the document list is null.
                    return Observable.error(new HttpRuntimeException("empty"));
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(documentsBeans -> {
                    // For example, limit 20 with 7 results gives true, and 20 results gives false.
                    // A later page that comes back as an empty list then gives true.
                    boolean isLastPage = limit > documentsBeans.size();
                    listener.onSuccess(isLastPage, documentsBeans);
                }, throwable -> {
                    listener.onError(throwable.getMessage());
                });
    }

    /**
     * 获取文件
     */
    public Disposable getDocuments(Activity activity, String sessionId, String type, String fileName, long sequence,
                                   int limit,
                                   RequestResultListener<List<MediaFileData.DocumentsBean>> listener) {

        return NetClient.create(MessageService.class).getDocuments(sessionId,
                type, fileName, "", sequence, limit, "creationDate", false, true)
                .subscribeOn(Schedulers.io())
                .flatMap((Function<MediaFileData, ObservableSource<List<MediaFileData.DocumentsBean>>>) response -> {
                    if (response.getCode() != 1) {
                        return Observable.error(new HttpRuntimeException(response.getCode(), "get documents error"));
                    } else if (response.getDocuments() != null) {
                        return Observable.create(emitter -> {
                            emitter.onNext(response.getDocuments());
                            emitter.onComplete();
                        });
                    }
                    return Observable.error(new HttpRuntimeException("empty"));
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe((Disposable disposable) -> {
                    showLoadingDialog(activity);
                })
                .doFinally(() -> {
                    ProgressDialogUtil.dismiss(activity);
                })
                .subscribe(documentsBeans -> {
                    // Same last-page rule as getDocumentsNoLoading.
                    boolean isLastPage = limit > documentsBeans.size();
                    listener.onSuccess(isLastPage, documentsBeans);
                }, throwable -> {
                    listener.onError(throwable.getMessage());
                });

    }
}
