/*
 * Lazily created singleton that turns local files, content Uris and log directories into multipart
 * uploads to the resource server URL taken from Runtime, sent through UploadService. Methods that
 * return an Observable leave subscription and threading to the caller. Methods that return a
 * Disposable subscribe at once and report through logging or an UploadCallBack. Path-based topic
 * uploads and wall-post uploads are wrapped in ProgressRequestBody, and the wall-post upload maps
 * each part name back to the rid the server returned for it.
 */
package com.lornevo.http.upload;

import android.net.Uri;
import android.util.Log;

import com.lornevo.data.msgs.MediaTopic;
import com.lornevo.data.msgs.NoteMessage;
import com.lornevo.data.msgs.ThumbnailMediaTopic;
import com.lornevo.http.NetClient;
import com.lornevo.http.RxHelper;
import com.lornevo.http.feedback.FeedbackRequest;
import com.lornevo.http.feedback.FeedbackService;
import com.lornevo.retrofit.RequestBodyFileUri;
import com.lornevo.runtime.Runtime;
import com.lornevo.util.FileUtil;
import com.lornevo.util.ZipManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class UploadModule
{

    private static final String TAG = "UploadModule";


    private static UploadModule mUploadModule;

    private UploadModule()
    {

    }

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both passed the outer test from each creating an instance.
     */
    public static UploadModule getInstance()
    {
        if (mUploadModule == null)
        {
            synchronized (UploadModule.class)
            {
                if (mUploadModule == null)
                {
                    mUploadModule = new UploadModule();
                }
            }
        }
        return mUploadModule;
    }


    /**
     * 上传文件
     * 多文件上传时用key 来包装参数
     * 参数为 key -> 本地path
     *
     * @param filePartMap
     * @return
     */
    public Observable<JsonObject> uploadRes(Map<String, String> filePartMap)
    {
        // A null body means no part could be built; this is reported as an
        // IllegalArgumentException through the Observable rather than thrown.
        MultipartBody body = createFilePart(filePartMap);
        if (body != null)
        {
            return upload(body);
        } else
        {
            return Observable.error(new IllegalArgumentException("错误的参数"));
        }
    }

    /**
     * Each key becomes both the form field name and the file name of its part. Example:
     * {"a":"/sdcard/a.jpg","b":null} yields one part named "a", while an empty map, or one holding
     * only null paths, yields null. Files are read only when OkHttp writes the body.
     */
    private MultipartBody createFilePart(Map<String, String> filePartMap)
    {
        MediaType mediaType = MediaType.parse("application/octet-stream");
        MultipartBody.Builder builder = new MultipartBody.Builder();
        int partCount = 0;
        Set<String> keyset = filePartMap.keySet();
        for (String key : keyset)
        {
            String filePath = filePartMap.get(key);
            if (filePath != null)
            {
                RequestBody requestBody = RequestBody.create(mediaType, new File(filePath));
                builder.addPart(MultipartBody.Part
                        .createFormData(key, key, requestBody));
                partCount++;

            }
        }
        return partCount == 0 ? null : builder.build();
    }


    /**
     * Fire-and-forget upload of a content Uri: the part is named by the topic's resource id with
     * the topic name as its file name, and the reply or error is only logged. Dispose the returned
     * Disposable to cancel.
     */
    public Disposable uploadUri(MediaTopic mediaTopic, Uri uri)
    {
        RequestBody requestBody = RequestBodyFileUri.create(uri);
        MultipartBody.Part part = MultipartBody.Part
                .createFormData(mediaTopic.getResourceId(), mediaTopic.getName(), requestBody);

        return NetClient.create(UploadService.class)
                .uploadFileUri(Runtime.getInstance().getResServer(), part)
                .compose(RxHelper.applySchedulers())
                .subscribe(result->{
                    Logger.d("upload"+result);
                },throwable -> {
                    Logger.e(throwable,"upload");
                });
    }


    /**
     * uploadFile
     * <p>
     * 存在两种上传方式
     * 第一种来自本地path
     * 第二种来自uri
     *
     * @param mediaTopic
     * @return
     */
    public Observable<JsonObject> uploadTopicFile(MediaTopic mediaTopic)
    {
        //判断path还是uri
        if(mediaTopic.getUri() == null){
            //来自path
            MediaType mediaType = MediaType.parse("application/octet-stream");
            // This body is used only for plain topics; the thumbnail branch builds its own bodies.
            RequestBody requestBody = RequestBody
                    .create(mediaType, new File(mediaTopic.getLocalPath()));
            MultipartBody.Builder mBuilder = new MultipartBody.Builder();
            // Thumbnail topics send two parts in one request: the thumbnail under gettResourceId
            // and the main file under getResourceId, both using the topic name as the file name.
            if(mediaTopic instanceof ThumbnailMediaTopic){
                ThumbnailMediaTopic topic = (ThumbnailMediaTopic) mediaTopic;
                //如果需求上传缩略图
                mBuilder.addPart(MultipartBody.Part
                        .createFormData(mediaTopic.gettResourceId(), mediaTopic.getName(), RequestBody
                                .create(mediaType, new File(topic.getThumbnailLocalPath()))));
                // The compressed copy is sent when it exists on disk; otherwise the original local
                // file is sent.
                if(FileUtil.isFileIsExist(topic.getCompressedPath()))
                {
                    mBuilder.addPart(MultipartBody.Part
                            .createFormData(mediaTopic.getResourceId(), mediaTopic.getName(), RequestBody
                                    .create(mediaType, new File(topic.getCompressedPath()))));
                }else {
                    mBuilder.addPart(MultipartBody.Part
                            .createFormData(mediaTopic.getResourceId(), mediaTopic.getName(), RequestBody
                                    .create(mediaType, new File(topic.getLocalPath()))));
                }
            }else {
                //如果需求普通文件
                mBuilder.addPart(MultipartBody.Part
                        .createFormData(mediaTopic.getResourceId(), mediaTopic.getName(), requestBody));
            }

            MultipartBody multipartBody = mBuilder.build();
            // Progress here is only logged. Because the wrapper is passed as a plain RequestBody,
            // the @Body overload of uploadFile is chosen.
            ProgressRequestBody progressRequestBody = new ProgressRequestBody(multipartBody, new ProgressRequestBody.ProgressListener()
            {
                @Override
                public void onProgress(ProgressModel progressModel)
                {
                    Log.d(TAG, "onProgress: "+progressModel);
                }
            });
            return NetClient.create(UploadService.class)
                    .uploadFile(Runtime.getInstance().getResServer(), progressRequestBody)
                    .compose(RxHelper.handleResult());
        }else {
            //来自uri
            RequestBody requestBody = RequestBodyFileUri.create(mediaTopic.getUri());

            // Uri topics go through the multipart uploadFileUri call, with no progress reporting.
            MultipartBody.Part part = MultipartBody.Part
                    .createFormData(mediaTopic.getResourceId(), mediaTopic.getName(), requestBody);

            return NetClient.create(UploadService.class)
                    .uploadFileUri(Runtime.getInstance().getResServer(), part)
                    .compose(RxHelper.handleResult());
        }

    }

    /**
     * 压缩日志目录后上传，并提交反馈
     *
     * @param logDirectoryPath
     * @return
     */
    public Disposable uploadLog(String logDirectoryPath, FeedbackRequest request, UploadCallBack uploadCallBack)
    {
        // Zipping runs inside the Observable, so it happens only on subscription and not when
        // uploadLog is called; an exception from doZip is caught by create and reaches the error
        // callback.
        return Observable.create(emitter -> {
            String zipPath = ZipManager.doZip(new File(logDirectoryPath));
            emitter.onNext(zipPath);
            emitter.onComplete();
        }).flatMap(object -> {
            // The zip is uploaded as a single part named after the zip file, through the multipart
            // overload that parses the reply into UpLoadResult.
            File file = new File((String) object);
            //创建 RequestBody ， 封装 File
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            //MultipartBody.Par 封装 File
            MultipartBody.Part body = MultipartBody.Part.createFormData(file.getName(), file.getName(), requestFile);
            return NetClient.create(UploadService.class).uploadFile(Runtime.getInstance().getResServer(), body).compose(RxHelper.handleResult());
        }).flatMap(result -> {
            // getLogRid is null when the reply has no "log.zip" member; the resulting exception
            // then ends the chain in the error callback, and no feedback is sent.
            request.setLogRid(result.getLogRid().getRid());
            return NetClient.create(FeedbackService.class).feedback(request).compose(RxHelper.handleResult());
        }).compose(RxHelper.applySchedulers()).doOnSubscribe(uploadCallBack::showLoading).doFinally(uploadCallBack::hideLoading).subscribe(uploadCallBack::success, throwable -> {
            // A failure in zipping, uploading or sending feedback arrives here. Only the message
            // text reaches the callback, and hideLoading still runs through doFinally.
            Logger.t(TAG).e(throwable, "upload error ");
            uploadCallBack.error(throwable.getMessage());
        });
    }

    /**
     * 上传文件
     *
     * @param path
     * @return
     */
    public Disposable uploadFile(String path, UploadCallBack uploadCallBack)
    {
        // Same single-part upload as the log path, but without zipping, feedback or loading
        // callbacks; success receives whatever RxHelper.handleResult emits.
        File file = new File(path);

        //创建 RequestBody ， 封装 File
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);

        //MultipartBody.Par 封装 File
        MultipartBody.Part body = MultipartBody.Part.createFormData(file.getName(), file.getName(), requestFile);


        return NetClient.create(UploadService.class).uploadFile(Runtime.getInstance().getResServer(), body).compose(RxHelper.handleResult()).compose(RxHelper.applySchedulers()).subscribe(uploadCallBack::success, throwable -> uploadCallBack.error(throwable.getMessage()));


    }

    /**
     * 上传 key -> 本地path 中的文件，并将返回的 rid 写入消息
     *
     * @param message
     * @param pathResIdMap
     * @return
     */
    public Observable<NoteMessage> uploadFileFromWallPost(NoteMessage message, HashMap<String, String> pathResIdMap
            , ProgressRequestBody.ProgressListener listener)
    {
        // With no files there is nothing to send, so the message is emitted unchanged and no
        // request is made.
        if (pathResIdMap.isEmpty())
        {
            return Observable.just(message);
        }
        MediaType mediaType = MediaType.parse("application/octet-stream");
        MultipartBody.Builder mBuilder = new MultipartBody.Builder();
        Set<String> keyId = pathResIdMap.keySet();

        // Keys are resource ids, used as both part names and file names; values are local file
        // paths.
        for (String id : keyId)
        {
            RequestBody requestBody = RequestBody.create(mediaType, new File(pathResIdMap.get(id)));
            mBuilder.addPart(MultipartBody.Part
                    .createFormData(id, id, requestBody));
        }
        MultipartBody multipartBody = mBuilder.build();
        ProgressRequestBody progressRequestBody = new ProgressRequestBody(multipartBody, listener);
        return NetClient.create(UploadService.class)
                .uploadFile(Runtime.getInstance().getResServer(), progressRequestBody)
                .compose(RxHelper.handleResult())
                .map(object -> {
                    // Builds an id-to-rid map from the reply, which must hold one object per id.
                    // Example: {"img1":{"rid":"r1"}} gives {"img1":"r1"}. An id missing from the
                    // reply makes get(key) return null, and the map step then fails with an
                    // exception; an entry without "rid" is simply skipped.
                    HashMap<String, String> map = new HashMap<String, String>();
                    // A null or JSON-null reply leaves the map empty, and the message still
                    // receives that empty map.
                    if (object != null && !object.isJsonNull())
                    {
                        for (String key : pathResIdMap.keySet())
                        {
                            JsonElement idObject = object.get(key).getAsJsonObject()
                                    .get("rid");
                            if (idObject != null)
                            {
                                map.put(key, idObject.getAsString());
                            }
                        }
                    }
                    message.setUploadedResId(map);
                    return message;
                });
    }

    /**
     * 多文件上传时用key 来包装参数
     *
     * @param body
     * @return
     */
    private Observable<JsonObject> upload(okhttp3.RequestBody body)
    {
        // Sends a prebuilt body through the @Body overload, so the parts and boundary stay exactly
        // as the caller built them.
        return NetClient.create(UploadService.class)
                .uploadFile(Runtime.getInstance().getResServer(), body)
                .compose(RxHelper.handleResult());
    }


    /**
     * Callbacks for the subscribing uploads: uploadLog calls showLoading with the subscription's
     * Disposable and calls hideLoading after success, error or disposal, while uploadFile uses
     * only success and error.
     */
    public interface UploadCallBack
    {
        void success(Object result);

        void error(String error);

        void showLoading(Disposable disposable);

        void hideLoading();
    }


}
