/*
 * Wraps session-related server calls: a user's read position in a topic, a mixed search by key,
 * and a version check. Each builds its call through NetClient with SessionService, applies the
 * RxHelper transforms and reports to the listener it is given. Each returns the Disposable so the
 * caller can cancel it. checkNewVersion also records the check time and stores the version in the
 * Runtime singleton before it notifies the listener.
 */
package com.lornevo.activities.module;

import com.lornevo.data.AcuVersion;
import com.lornevo.data.TopicRead;
import com.lornevo.http.NetClient;
import com.lornevo.http.RxHelper;
import com.lornevo.http.session.GetTopicReadInfoRequest;
import com.lornevo.http.session.SessionService;
import com.lornevo.http.session.resp.SearchUserResp;
import com.lornevo.util.DataUtil;
import com.orhanobut.logger.Logger;

import io.reactivex.disposables.Disposable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SessionModule {
    private static final String TAG = "SessionModule";

    public SessionModule() {
    }

    /**
     * showLoading runs on subscribe and hideLoading runs when the stream ends or is disposed.
     * error is called by searchMixDataByKeyNew when its request fails.
     */
    public interface RequestListener<T> {

        void showLoading();

        void hideLoading();

        void onSuccess(T  data);

        void error(String message);
    }

    /**
     * handleResult unwraps the server's last-read sequence, which is then packed into a TopicRead
     * with the ids passed in.
     */
    public Disposable getTopicReadInfo(String topicEntityId, String userId,
                                       HttpRequestListener<TopicRead> listener) {
        GetTopicReadInfoRequest request = new GetTopicReadInfoRequest();
        request.setUid(userId);
        return NetClient.create(SessionService.class).getTopicReadInfo(topicEntityId, request)
                .compose(RxHelper.handleResult())
                .compose(RxHelper.applySchedulers())
                .subscribe(lastReadSequence -> {
                    Logger.d("getTopicReadInfo:" + lastReadSequence);
                    TopicRead topicRead = new TopicRead();
                    topicRead.setTopicEntityId(topicEntityId);
                    topicRead.setSequence(lastReadSequence);
                    topicRead.setUserId(userId);
                    listener.onSuccess(topicRead);
                }, throwable -> {
                    Logger.e(throwable, "getTopicReadInfo");
                    listener.onError(throwable.getMessage());
                });
    }




   public  Disposable searchMixDataByKeyNew(String key, RequestListener<SearchUserResp> listener){
        // The expression is built from the raw key before either value is encoded. For example,
        // key "ann" gives ":(ann)", which is sent as "%3A%28ann%29".
        String expression = ":(" + key + ")";
        try {
            // If the encoding name is rejected, the exception is printed and the method returns
            // null instead of a Disposable.
            key = URLEncoder.encode(key, "utf8");
            expression = URLEncoder.encode(expression, "utf8");
            // Errors are passed to the listener's error callback, and hideLoading still runs.
            return NetClient.create(SessionService.class)
                    .searchMixDataByKeyNew(key, expression)
                    .compose(RxHelper.applySchedulers())
                    .doOnSubscribe((d) -> listener.showLoading())
                    .doFinally(listener::hideLoading)
                    .subscribe(
                            userResp -> listener.onSuccess(userResp),
                            throwable -> {
                                Logger.t(TAG).e(throwable, "searchMixDataByKeyNew");
                                listener.error(throwable.getMessage());
                            }
                    );
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * check new version
     */
    public Disposable checkNewVersion(String version,
                                   RequestListener<AcuVersion> listener) {
        // Unlike searchMixDataByKeyNew, the response goes through handleResult, so onSuccess gets
        // the unwrapped AcuVersion.
        return NetClient.create(SessionService.class).checkNewVersion(version)
                .compose(RxHelper.handleResult())
                .compose(RxHelper.applySchedulers())
                .doOnSubscribe((d) -> listener.showLoading())
                .doFinally(listener::hideLoading)
                .subscribe(acuVersion -> {
                    Logger.t(TAG).d("getVersionFromServer" + acuVersion);
                    // The check time and the Runtime copy are updated before the listener runs, so
                    // the listener already sees the stored version.
                    DataUtil.updateLatestCheckVersionTime(acuVersion.getCheckTime());
                    com.lornevo.runtime.Runtime.getInstance().setAcuVersion(acuVersion);
                    listener.onSuccess(acuVersion);
                }, throwable -> Logger.t(TAG).e(throwable, "checkNewVersion"));

    }
}
