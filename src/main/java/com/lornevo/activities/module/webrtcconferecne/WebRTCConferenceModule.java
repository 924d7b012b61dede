/*
 * Sends conference requests to the WebRTC conference service and passes the results back to
 * callers. bindConferenceConfig installs lambdas on WebRTCConferenceConfig's static hooks, so the
 * call screen's reject, answer and finish actions go to reject, createAnswer and hangUp. hangUp
 * and createAnswer share the current conference held in TCRuntime. hangUp reads it to build a
 * cancel request, while the finish hook and a failed answer clear it. enterConference and
 * createAnswer post the same enter request and derive the same domain and host from the returned
 * classUrl. Only enterConference reports loading and hands back a Disposable.
 */
package com.lornevo.activities.module.webrtcconferecne;

import android.net.Uri;
import android.widget.Toast;

import com.calviren.config.WebRTCConferenceConfig;
import com.lornevo.http.NetClient;
import com.lornevo.http.RxHelper;
import com.lornevo.http.webrtc_conference.WebRTCConferenceService;
import com.lornevo.http.webrtc_conference.request.AddUserRequest;
import com.lornevo.http.webrtc_conference.request.CancelRequest;
import com.lornevo.http.webrtc_conference.request.EnterRequest;
import com.lornevo.messagecenter.event.conference.StartConferenceEvent;
import com.lornevo.webrtc_conference.data.TCRuntime;
import com.orhanobut.logger.Logger;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class WebRTCConferenceModule {

    /**
     * Lazily created single instance; only getInstance writes it, and the private constructor
     * stops other code from making more.
     */
    private static WebRTCConferenceModule mWebRTCConferenceModule;

    private WebRTCConferenceModule() {
    }


    /**
     * Checks for null outside and again inside the class lock, so threads that race past the first
     * check still create just one instance.
     */
    public static WebRTCConferenceModule getInstance() {
        if (mWebRTCConferenceModule == null) {
            synchronized (WebRTCConferenceModule.class) {
                if (mWebRTCConferenceModule == null) {
                    mWebRTCConferenceModule = new WebRTCConferenceModule();
                }
            }
        }
        return mWebRTCConferenceModule;
    }

    /**
     * Lets the conference call screen (com.calviren) reach this module: the callee's reject, the
     * answer on the call screen and the end of a call go through WebRTCConferenceConfig. An ended
     * call also clears the current conference.
     */
    public void bindConferenceConfig() {
        // The hook hands over (conferenceId, callerId) while reject takes (userId, conferenceId),
        // so the arguments are swapped here.
        WebRTCConferenceConfig.mConferenceReject = (conferenceId, callerId) -> reject(callerId, conferenceId);
        // The current conference is cleared whether or not a cancel was sent. hangUp runs first
        // because it reads that conference to build its request.
        WebRTCConferenceConfig.sConferenceActionCallFinish = synNeedCancel -> {
            if (synNeedCancel) {
                hangUp();
            }
            TCRuntime.setCurTcConference(null);
        };
        // The domain that createAnswer passes as its first success argument reaches the call
        // screen as enterCode.
        WebRTCConferenceConfig.sConferenceAnswer = (conferenceId, callback) -> createAnswer(conferenceId, new CreateAnswerListener() {
            @Override
            public void success(String enterCode, String host) {
                callback.onEnter(enterCode, host);
            }

            @Override
            public void error(String errorMsg) {
                callback.onError(errorMsg);
            }
        });
    }

    /**
     * Does nothing when no conference is current. Otherwise it posts a cancel with the caller id,
     * code 3 and the conference id on an io thread; both outcomes are only logged, so callers get
     * no result.
     */
    public void hangUp() {
        StartConferenceEvent.ConferenceBean curTcConference = TCRuntime.getCurTcConference();
        if (curTcConference != null) {
            CancelRequest request = new CancelRequest(curTcConference.getCallerId(), 3, curTcConference.getIdX());
            NetClient.create(WebRTCConferenceService.class)
                    .cancel(request)
                    .subscribeOn(Schedulers.io())
                    .subscribe(requestBaseResponse ->
                                    Logger.t("Conference").d("conference cancel:" + requestBaseResponse + ""),
                            throwable -> Logger.t("Conference").e("conference cancel:", throwable));
        }
    }


    /**
     * Invites the users into the conference (the call screen's "Add"); a refused invite shows the
     * server's description.
     */
    public void addUser(String conferenceId, List<String> userIds) {
        AddUserRequest request = new AddUserRequest();
        request.setConferenceId(conferenceId);
        request.setPIds(userIds);
        NetClient.create(WebRTCConferenceService.class).addUser(request)
                .compose(RxHelper.applySchedulers())
                .subscribe(resp -> {
                    // Only a code other than 1 is shown, as a short toast on the application
                    // context; a network failure is only logged.
                    if (resp.getCode() != 1) {
                        Toast.makeText(com.lornevo.runtime.Runtime.getInstance().getContext(), resp.getDescription(), Toast.LENGTH_SHORT).show();
                    }
                }, throwable -> Logger.t("Conference").e("conference add user:", throwable));
    }

    /**
     * Posts a cancel with code 2 for this user and conference; the result is only logged.
     */
    public void reject(String userId, String conferenceId) {
        CancelRequest request = new CancelRequest(userId, 2, conferenceId);
        NetClient.create(WebRTCConferenceService.class)
                .cancel(request).compose(RxHelper.applySchedulers())
                .subscribe(requestBaseResponse ->
                                Logger.t("Conference").d("conference cancel:" + requestBaseResponse + ""),
                        throwable -> Logger.t("Conference").e("conference cancel:", throwable));
    }


    /**
     * showLoading runs on subscribe and hideLoading in doFinally, so loading ends after success,
     * after error or when the returned Disposable is disposed.
     */
    public Disposable enterConference(String userId, boolean audioMute, boolean videoMute, WebRTCRequestListener<EnterConferenceData> webRTCRequestListener) {

        EnterRequest request = new EnterRequest(userId, audioMute, videoMute);
        return NetClient.create(WebRTCConferenceService.class)
                .enterRoom(request)
                .compose(RxHelper.applySchedulers())
                .doOnSubscribe(disposable ->
                        webRTCRequestListener.showLoading()
                )
                .doFinally(webRTCRequestListener::hideLoading)
                .subscribe(response -> {
                    Logger.t("Conference").d("enter tc conference resq : " + response);
                    if (response.getCode() == 1) {
                        String domain;
                        String host;
                        String classUrl = response.getClassUrl();
                        String[] split = classUrl.split("/");
                        domain = split[split.length - 1];
                        String scheme = Uri.parse(classUrl).getScheme();
                        String authority = Uri.parse(classUrl).getEncodedAuthority();
                        // Keeps only scheme and authority (host and port), dropping path and query.
                        Uri uri = new Uri.Builder()
                                .scheme(scheme)
                                .encodedAuthority(authority)
                                .build();
                        host = uri.toString();
                        // The listener gets the full classUrl along with the derived domain and
                        // host and the response's conference.
                        EnterConferenceData data = new EnterConferenceData(classUrl, domain, host, response.getConference());
                        webRTCRequestListener.onSuccess(data);
                    } else {
                        webRTCRequestListener.error(response.getDescription());
                    }
                }, throwable -> {
                    // Any throwable, including one raised while parsing the classUrl above,
                    // reports the fixed text enter error and is not logged.
                    webRTCRequestListener.error("enter error");
                });
    }

    /**
     * Sends an enter request with audio and video unmuted and no loading callbacks. On failure,
     * whether a code other than 1 or a throwable, the current conference in TCRuntime is cleared
     * along with the error callback. On success it is left in place.
     */
    public void createAnswer(String userId, CreateAnswerListener createAnswerListener) {
        EnterRequest request = new EnterRequest(userId, false, false);
        NetClient.create(WebRTCConferenceService.class)
                .enterRoom(request)
                .compose(RxHelper.applySchedulers())
                .subscribe(response -> {
                    Logger.t("Conference").d("enter tc conference resq : " + response);
                    if (response.getCode() == 1) {
                        String domain;
                        String host;
                        String classUrl = response.getClassUrl();
                        String[] split = classUrl.split("/");
                        domain = split[split.length - 1];
                        String scheme = Uri.parse(classUrl).getScheme();
                        String authority = Uri.parse(classUrl).getEncodedAuthority();
                        Uri uri = new Uri.Builder()
                                .scheme(scheme)
                                .encodedAuthority(authority)
                                .build();
                        host = uri.toString();
                        // The second argument is the scheme-plus-authority string.
                        createAnswerListener.success(domain, host);
                    } else {
                        createAnswerListener.error(response.getDescription());
                        TCRuntime.setCurTcConference(null);
                    }
                }, throwable -> {
                    TCRuntime.setCurTcConference(null);
                    // Passes the throwable's own message, which can be null, unlike the fixed text
                    // used by enterConference.
                    createAnswerListener.error(throwable.getMessage());
                    Logger.t("Conference").e(throwable, "enter tc conference error ");
                });
    }

    /**
     * Callbacks for enterConference: showLoading and hideLoading frame the request, and error or
     * onSuccess follows once a response or failure arrives.
     */
    public interface WebRTCRequestListener<T> {

        void showLoading();

        void hideLoading();

        void error(String errorMsg);

        void onSuccess(T data);
    }

    /**
     * Result of createAnswer: success carries the last classUrl path segment and the
     * scheme-plus-authority host.
     */
    public interface CreateAnswerListener {
        void success(String domain, String host);

        void error(String errorMsg);
    }
}
