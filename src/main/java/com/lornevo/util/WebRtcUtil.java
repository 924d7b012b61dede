/*
 * Builds the JSON signalling messages of a WebRTC session, relays call events to the UI, and talks
 * to the server about calls. Every signalling builder returns an object of the form {"eventName":
 * name, "data": {...}}. Call events (incoming call, reject, cancel, answer) become local
 * broadcasts that carry numeric "type" codes. Reject, cancel and state updates go out as
 * CommandCenter commands. Start, join and answer go out as RxJava requests on WebRTCService.
 * Shared state comes from the Runtime singleton (context, current user, current WebRTCConfig), and
 * the file also holds audio helpers for Bluetooth SCO, echo cancellation and dominant-speaker
 * parsing.
 */
package com.lornevo.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.WebRTCAlertActivity;
import com.lornevo.data.WebRTCConfig;
import com.lornevo.hailstorm.HailStormService;
import com.lornevo.http.NetClient;
import com.lornevo.http.RxHelper;
import com.lornevo.http.webrtc.WebRTCService;
import com.lornevo.messagecenter.event.AnswerWebRTCEvent;
import com.lornevo.messagecenter.event.CancelWebRTCEvent;
import com.lornevo.messagecenter.event.RejectWebRTCEvent;
import com.lornevo.runtime.Runtime;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.orhanobut.logger.Logger;

import io.reactivex.disposables.Disposable;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.dradeza.CommandResult;
import org.exception.MException;

/**
 * Only static members; every static field is final, so any state shared between calls lives in
 * Runtime rather than here.
 */
public class WebRtcUtil {
    private static final String TAG = "WebRtcUtil";
    /**
     * Top-level key names of a signalling message; the builders below write the same keys as
     * literals.
     */
    private static final String FIELD_EVENTNAME = "eventName";
    private static final String FIELD_DATA = "data";

    public static final int VOIP_CANCELTYPE_P2P_NOTCONNECTTED = 0;//主动取消WebRTC通话，在此之前呼叫双方未真正建立过联系
    public static final int VOIP_CANCELTYPE_P2P_HADCONNECTTED = 1;//主动取消WebRTC通话，在此之前呼叫双方已经真正建立过联系

    public static final int VOIP_ANSWERTYPE_NO = 0;
    public static final int VOIP_ANSWERTYPE_YES = 1;

    public static final String DEVICE_AUDIO_OFF = "audioOff";
    public static final String DEVICE_AUDIO_ON = "audioOn";

    static final String DEVICE_VIDEO_OFF = "videoOff";
    public static final String DEVICE_VIDEO_ON = "videoOn";

    /**
     * Produces {"eventName":"__join","data":{"room":sessionId}}, which asks to enter the room
     * named by the session id.
     */
    static JsonObject getSendJoinEventJson(@NonNull String sessionId) {
        LogEx.d(TAG, "getSendJoinEventJson() called with: sessionId = [" + sessionId + "]");
        JsonObject obj = new JsonObject();
        obj.addProperty("eventName", "__join");
        JsonObject data = new JsonObject();
        data.addProperty("room", sessionId);
        obj.add("data", data);
        return obj;
    }

    /**
     * Same "__join" event as getSendJoinEventJson; the two messages differ only in the extra
     * socketId that this one carries in data.
     */
    public static JsonObject getSendReJoinEventJson(@NonNull String sessionId, @NonNull String socketId) {
        LogEx.d(TAG, "getSendReJoinEventJson() called with: sessionId = [" + sessionId + "], selfSocketId = [" + socketId + "]");
        JsonObject obj = new JsonObject();
        obj.addProperty("eventName", "__join");
        JsonObject data = new JsonObject();
        data.addProperty("room", sessionId);
        data.addProperty("socketId", socketId);
        obj.add("data", data);
        return obj;
    }

    /**
     * The socketId inside data names the other peer, e.g. peer "s2" gives
     * {"eventName":"__ready","data":{"socketId":"s2"}}.
     */
    public static JsonObject getSendReadyEventJson(@NonNull String otherSocketId) {
        LogEx.d(TAG, "getSendReadyEventJson() called with: socketId = [" + otherSocketId + "]");
        JsonObject obj = new JsonObject();
        obj.addProperty("eventName", "__ready");
        JsonObject data = new JsonObject();
        data.addProperty("socketId", otherSocketId);

        obj.add("data", data);
        return obj;
    }

    /**
     * The SDP goes in a nested {sdp, type:"offer"} object next to the target socketId, so the
     * receiver gets a complete session description in data.sdp.
     */
    public static JsonObject getSendOfferEventJson(@NonNull String otherSocketId, @NonNull String sdp) {
        LogEx.d(TAG, "getSendReadyEventJson() called with: socketId = [" + otherSocketId + "]");
        JsonObject obj = new JsonObject();
        obj.addProperty("eventName", "__offer");
        JsonObject sdpJson = new JsonObject();
        sdpJson.addProperty("sdp", sdp);
        sdpJson.addProperty("type", "offer");
        JsonObject data = new JsonObject();
        data.addProperty("socketId", otherSocketId);
        data.add("sdp", sdpJson);
        obj.add("data", data);
        return obj;
    }

    /**
     * Mirror of the offer builder; only the event name "__answer" and the nested type "answer"
     * differ.
     */
    public static JsonObject getSendAnswerEventJson(@NonNull String otherSocketId, @NonNull String sdp) {
        LogEx.d(TAG, "getSendReadyEventJson() called with: socketId = [" + otherSocketId + "]");
        JsonObject obj = new JsonObject();
        obj.addProperty("eventName", "__answer");
        JsonObject sdpJson = new JsonObject();
        sdpJson.addProperty("sdp", sdp);
        sdpJson.addProperty("type", "answer");
        JsonObject data = new JsonObject();
        data.addProperty("socketId", otherSocketId);
        data.add("sdp", sdpJson);
        obj.add("data", data);
        return obj;
    }

    /**
     * The "__notice" message tells the peer named by otherSocketId about a local device change
     * carried as a plain string in data.device.
     */
    public static JsonObject getSendLocalDeviceChangedEventEventJson(@NonNull String otherSocketId, @NonNull String localDeviceAction) {
        LogEx.d(TAG, "getSendLocalDeviceChangedEventEventJson() called with: socketId = [" + otherSocketId + "], localDeviceAction = [" + localDeviceAction + "]");
        JsonObject obj = new JsonObject();
        obj.addProperty("eventName", "__notice");
        JsonObject data = new JsonObject();
        data.addProperty("socketId", otherSocketId);
        data.addProperty("device", localDeviceAction);
        obj.add("data", data);
        return obj;
    }

    /**
     * The config is stored in Runtime before the alert is requested, so whatever the alert shows
     * can read the current call from there; when no service context exists, the config is still
     * stored but no alert appears.
     */
    public static void dealWithNewVoipWhenCurNotWork(WebRTCConfig webRTCConfig) {
        LogEx.d(TAG, "dealWithNewVoipWhenCurNotWork() called with: config = [" + webRTCConfig + "]");
        Runtime.getInstance().setWebRTCConfig(webRTCConfig);
        HailStormService hailStormService = (HailStormService) Runtime.getInstance().getServiceContext();
        if (null != hailStormService) {
            hailStormService.showWebRTCAlertView(webRTCConfig);
        }
    }

    /**
     * Formats the localized notice with the rejecting user's name, then sends one identical
     * payload (type 80, teId, csId, rejectReason) to four receivers: the session list, forward,
     * topic search and the WebRTC screen.
     */
    public static void sendBroadCast4CalledRejcetVideoCall(RejectWebRTCEvent eventObject) {
        LogEx.d(TAG, "sendBroadCast4CalledRejcetVideoCall");
        Context context = Runtime.getInstance().getContext();

        String rejectReason = I18nUtils.formatString(context, R.string.otheruser_reject_voipcall_notice,
                new String[]{eventObject.getRejectUser().getName()});

        // Each receiver gets its own Intent because each one listens on a different action string.
        Intent intent2CurTimeLineMessageFragment = new Intent(AppBuffer.SESSIONRECEIVER_ACTION);
        intent2CurTimeLineMessageFragment.putExtra("type", 80);
        intent2CurTimeLineMessageFragment.putExtra("teId", eventObject.getTeId());
        intent2CurTimeLineMessageFragment.putExtra("csId", eventObject.getCsid());
        intent2CurTimeLineMessageFragment.putExtra("rejectReason", rejectReason);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent2CurTimeLineMessageFragment);

        Intent forwardIntent = new Intent(AppBuffer.FORWARDRECEIVER_ACTION);
        forwardIntent.putExtra("type", 80);
        forwardIntent.putExtra("teId", eventObject.getTeId());
        forwardIntent.putExtra("csId", eventObject.getCsid());
        forwardIntent.putExtra("rejectReason", rejectReason);
        LocalBroadcastManager.getInstance(context).sendBroadcast(forwardIntent);

        Intent searchIntent = new Intent(AppBuffer.SEARCHTOPICRESULT_RECEIVER_ACTION);
        searchIntent.putExtra("type", 80);
        searchIntent.putExtra("teId", eventObject.getTeId());
        searchIntent.putExtra("csId", eventObject.getCsid());
        searchIntent.putExtra("rejectReason", rejectReason);
        LocalBroadcastManager.getInstance(context).sendBroadcast(searchIntent);

        Intent intent2VoipStartActivity = new Intent(AppBuffer.WEBRTC_ACTIVITY_ACTION);
        intent2VoipStartActivity.putExtra("type", 80);
        intent2VoipStartActivity.putExtra("teId", eventObject.getTeId());
        intent2VoipStartActivity.putExtra("csId", eventObject.getCsid());
        intent2VoipStartActivity.putExtra("rejectReason", rejectReason);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent2VoipStartActivity);

    }

    /**
     * Sends only type 162 with no extras to the incoming-call screen's action.
     */
    public static void sendBroadCast2CloseWebRTCAlertActivity4CallingCancel() {
        LogEx.d(TAG, "sendBroadCast2CloseWebRTCAlertActivity4CallingCancel ");
        Context context = Runtime.getInstance().getContext();
        Intent intent2VoipVideoCallActivity = new Intent(AppBuffer.WEBRTC_SHOWALERT_ACTION);
        intent2VoipVideoCallActivity.putExtra("type", 162);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent2VoipVideoCallActivity);
    }

    /**
     * Acts only while the incoming-call screen is alive and its user has not yet acted; in every
     * other case the cancel event is dropped here without any broadcast.
     */
    public static void dealWithCallingCancelWebRTCLogical(CancelWebRTCEvent event) {
        LogEx.d(TAG, "dealWithCancelVoipByCaller isVideoCallActivityAlive == " + WebRTCAlertActivity.isVideoCallActivityAlive() + " isVoipFloatShowning == " + Runtime.getInstance().isVoipFloatShowning());
        if (WebRTCAlertActivity.isVideoCallActivityAlive() && !WebRTCAlertActivity.isUserDoAction()) {
            //来电界面存活且用户尚未操作时，广播让其关闭
            sendBroadCast2CloseWebRTCAlertActivity4CallingCancel();
        }
    }

    /**
     * Decides the branch by comparing the event's uid with the current user's id. With no current
     * user, curUserId stays null and the else branch runs.
     */
    public static void dealWithCalledAnsweredLogical(AnswerWebRTCEvent eventObject) {
        LogEx.d(TAG, "dealWithCalledAnsweredLogical: ");
        int answerType = eventObject.getaType();
        String eventUid = eventObject.getEventUid();
        String curUserId = null;

        if (Runtime.getInstance().getCurrentUser() != null) {
            curUserId = Runtime.getInstance().getCurrentUser().getId();
        }

        // Own answer: type 163 plus answerType goes only to the incoming-call screen. Someone
        // else's answer: type 81 with teId and csId goes to the same four receivers as a reject,
        // but with no reason text.
        if ((eventUid != null) && (eventUid.equals(curUserId))) {//应答事件来自当前用户本人
            Context context = Runtime.getInstance().getContext();
            Intent intent2VoipVideoCallActivity = new Intent(AppBuffer.WEBRTC_SHOWALERT_ACTION);
            intent2VoipVideoCallActivity.putExtra("type", 163);
            intent2VoipVideoCallActivity.putExtra("answerType", answerType);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent2VoipVideoCallActivity);
        } else {
            Context context = Runtime.getInstance().getContext();
            Intent intent2CurTimeLineMessageFragment = new Intent(AppBuffer.SESSIONRECEIVER_ACTION);
            intent2CurTimeLineMessageFragment.putExtra("type", 81);
            intent2CurTimeLineMessageFragment.putExtra("teId", eventObject.getTeId());
            intent2CurTimeLineMessageFragment.putExtra("csId", eventObject.getCsid());
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent2CurTimeLineMessageFragment);

            Intent forwardIntent = new Intent(AppBuffer.FORWARDRECEIVER_ACTION);
            forwardIntent.putExtra("type", 81);
            forwardIntent.putExtra("teId", eventObject.getTeId());
            forwardIntent.putExtra("csId", eventObject.getCsid());
            LocalBroadcastManager.getInstance(context).sendBroadcast(forwardIntent);

            Intent searchIntent = new Intent(AppBuffer.SEARCHTOPICRESULT_RECEIVER_ACTION);
            searchIntent.putExtra("type", 81);
            searchIntent.putExtra("teId", eventObject.getTeId());
            searchIntent.putExtra("csId", eventObject.getCsid());
            LocalBroadcastManager.getInstance(context).sendBroadcast(searchIntent);

            Intent intent2VoipStartActivity = new Intent(AppBuffer.WEBRTC_ACTIVITY_ACTION);
            intent2VoipStartActivity.putExtra("type", 81);
            intent2VoipStartActivity.putExtra("teId", eventObject.getTeId());
            intent2VoipStartActivity.putExtra("csId", eventObject.getCsid());
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent2VoipStartActivity);
        }
    }

    /**
     * A null config sends nothing. The command carries teId, sessionId, senderId and the reason in
     * that order. The result listener handles neither outcome, and an MException from sending is
     * only printed, so callers never learn whether the reject went out.
     */
    static public void rejectWebRTCInvite2Server(WebRTCConfig config, int cusRejectReason) {
        LogEx.d(TAG, "rejectVoipInvite()");
        if (config == null) return;
        Command cmd = Command.create("/acucom/IMessageModule/rejectWebRTC2Server",
                config.getTeId(), config.getSessionId(), config.getSenderId(), cusRejectReason);
        cmd.addOnCommandResultListener(commandResult -> {
            CommandResult.ResultType resultType = commandResult.getResultType();
            switch (resultType) {
                case Success:
                    break;
                case Failed:
                    break;
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(cmd);
        } catch (MException e) {
            e.printStackTrace();
        }
    }

    /**
     * isStart picks the path. true starts a new call with webRtcCt; false joins by otherId and
     * ignores webRtcCt. The returned Disposable lets the caller cancel the request.
     */
    public static Disposable startOrJoinWebRTC(String otherId, int webRtcCt, boolean isStart, WebRTCCallBack webRTCCallBack) {
        if (isStart) {
            return startWebRTC2Server(otherId, webRtcCt, webRTCCallBack);
        } else {
            return joinWebRTC2Server(otherId, webRTCCallBack);
        }
    }

    /**
     * The callback order is fixed by the chain. doOnSubscribe calls showLoading when the request
     * is subscribed. doFinally calls hideLoading on termination or disposal. The payload that
     * RxHelper.handleResult passes on is parsed into a new WebRTCConfig for showSuccess, and any
     * error's message goes to showError.
     */
    private static Disposable startWebRTC2Server(String otherId, int webRtcCt, WebRTCCallBack webRTCCallBack) {
        return NetClient.create(WebRTCService.class)
                .startWebRTC2Server(otherId, webRtcCt, 1)
                .compose(RxHelper.applySchedulers())
                .doOnSubscribe(v -> {
                    webRTCCallBack.showLoading();
                }).doFinally(
                        () -> {
                            webRTCCallBack.hideLoading();
                        }
                )
                .compose(RxHelper.handleResult())
                .subscribe(result -> {
                            Logger.t("WebRTC").d("success:" + result);
                            WebRTCConfig webRTCConfig = new WebRTCConfig();
                            webRTCConfig.fromJsonObject(result);
                            webRTCCallBack.showSuccess(webRTCConfig);
                        }
                        , error -> {
                            webRTCCallBack.showError(error.getMessage());
                            Logger.t("WebRTC").e(error, "webrtc start error");
                        });
    }

    /**
     * Same chain as startWebRTC2Server but with only the id argument; startOrJoinWebRTC passes its
     * otherId here as teId.
     */
    private static Disposable joinWebRTC2Server(String teId, WebRTCCallBack webRTCCallBack) {
        return NetClient.create(WebRTCService.class)
                .joinWebRTC2Server(teId)
                .compose(RxHelper.applySchedulers())
                .doOnSubscribe(v -> {
                    webRTCCallBack.showLoading();
                }).doFinally(
                        () -> {
                            webRTCCallBack.hideLoading();
                        }
                )
                .compose(RxHelper.handleResult())
                .subscribe(result -> {
                            WebRTCConfig webRTCConfig = new WebRTCConfig();
                            webRTCConfig.fromJsonObject(result);
                            Logger.t("WebRTC").d("success:" + result);
                            webRTCCallBack.showSuccess(webRTCConfig);
                        }
                        , error -> {
                            Logger.t("WebRTC").e(error, "webrtc start error");
                            webRTCCallBack.showError(error.getMessage());
                        });
    }

    /**
     * Returns null instead of a Disposable when config is null, so callers must null-check before
     * disposing. The outcome is only logged and no callback is invoked.
     */
    public static Disposable answerWebRTCInvite2Server(WebRTCConfig config, int answerResult) {
        LogEx.d(TAG, "answerWebRTCInvite()");
        if (config == null) {
            return null;
        }
        return NetClient.create(WebRTCService.class)
                .answerWebRTC2Server(config.getTeId(), config.getSessionId(), answerResult, 1)
                .compose(RxHelper.applySchedulers())
                .subscribe(
                        result -> Logger.t("WebRTC").d("answerWebRTCInvite2Server:::" + result),
                        error -> Logger.t("WebRTC").e(error, "answerWebRTCInvite2Server"));

    }

    /**
     * Same command pattern as rejectWebRTCInvite2Server, with teId, sessionId and cancelType (e.g.
     * VOIP_CANCELTYPE_P2P_NOTCONNECTTED); success, failure and send errors are only logged.
     */
    static public void cancelWebRTC2Server(WebRTCConfig config, int cancelType) {
        LogEx.d(TAG, "cancelWebRTCByCallingLogical() cancelType == " + cancelType);
        if (config == null) return;
        Command cmd = Command.create("/acucom/IMessageModule/cancelWebRTC2Server",
                config.getTeId(), config.getSessionId(), cancelType);
        cmd.addOnCommandResultListener(commandResult -> {
            CommandResult.ResultType resultType = commandResult.getResultType();
            switch (resultType) {
                case Success:
                    Log.d(TAG, "cancelWebRTCByCallingLogical(): Success");
                    break;
                case Failed:
                    Log.d(TAG, "cancelWebRTCByCallingLogical(): Failed");
                    break;
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(cmd);
        } catch (MException e) {
            e.printStackTrace();
            Log.d(TAG, "cancelWebRTCByCallingLogical(): error == " + e.getMessage());
        }
    }

    /**
     * Reports a numeric call state for the config's teId and sessionId. A null config sends
     * nothing, and results are ignored.
     */
    static void tellServerWebRtcStateUpdate(WebRTCConfig config, int state) {
        LogEx.d(TAG, "tellServerWebRtcStateUpdate() called with: config = [" + config + "], state = [" + state + "]");
        if (config == null) return;
        Command cmd = Command.create("/lornevo/IMessageModule/tellServerWebRtcStateUpdate",
                config.getTeId(), config.getSessionId(), state);
        cmd.addOnCommandResultListener(commandResult -> {
            CommandResult.ResultType resultType = commandResult.getResultType();
            switch (resultType) {
                case Success:
                    break;
                case Failed:
                    break;
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(cmd);
        } catch (MException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a speaker id only for a message like
     * {"colibriClass":"DominantSpeakerEndpointChangeEvent","dominantSpeakerEndpoint":"e1"}, which
     * yields "e1". Null or empty input, a non-object, another colibriClass or a missing endpoint
     * field all return null. Text that is not valid JSON throws from parse instead of returning
     * null.
     */
    public static String getCurSpeakerId(String remoteData) {
        if (remoteData != null && remoteData.length() != 0) {
            JsonParser parser = new JsonParser();
            JsonElement jsonElement = parser.parse(remoteData);
            if (jsonElement != null && jsonElement.isJsonObject()) {
                JsonObject jsonObject = jsonElement.getAsJsonObject();
                if (jsonObject != null && !jsonObject.isJsonNull()) {
                    JsonElement colibriClassJsonElement = jsonObject.get("colibriClass");
                    if (colibriClassJsonElement != null) {
                        String colibriClassValue = colibriClassJsonElement.getAsString();
                        String curSpeakerId = null;

                        if (colibriClassValue.equals("DominantSpeakerEndpointChangeEvent")) {
                            JsonElement curDominantSpeakerEndpointJsonElement = jsonObject.get("dominantSpeakerEndpoint");
                            if (curDominantSpeakerEndpointJsonElement != null) {
                                curSpeakerId = curDominantSpeakerEndpointJsonElement.getAsString();
                                Log.d(TAG, "getCurSpeakerId: speakerId == " + curSpeakerId);
                                return curSpeakerId;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * True for callType 2 or 4, and for 3 only when the current user sent the call. For example,
     * type 3 sent by someone else or type 1 gives false. The current user is read only in the
     * type-3 case, where it must be non-null.
     */
    public static boolean isUI9GridMode(WebRTCConfig config) {
        if (config.getCallType() == 2 ||
                config.getCallType() == 4 ||
                (config.getCallType() == 3 && config.getSenderId().equals(Runtime.getInstance().getCurrentUser().getId()))) {
            return true;
        }
        return false;
    }

    public static void closeBluetoothScoAfterCloseWebRtc() {

    }

    /**
     * Does nothing unless SCO is on. It then sets the audio mode back to MODE_NORMAL before
     * turning SCO off and stopping it. A NullPointerException from those two calls is logged
     * instead of thrown.
     */
    static public void closeBluetoothSco(AudioManager audioManager) {
        LogEx.d(TAG, "closeBluetoothSco: ");
        if (audioManager != null) {
            if (audioManager.isBluetoothScoOn()) {
                audioManager.setMode(AudioManager.MODE_NORMAL);
                try {
                    audioManager.setBluetoothScoOn(false);
                    audioManager.stopBluetoothSco();
                    Log.d(TAG, "closeBluetoothScoAfterCloseWebRtc: audioManager.stopBluetoothSco()");
                } catch (NullPointerException e) {
                    Log.d(TAG, "closeBluetoothScoAfterCloseWebRtc: error == " + e.getMessage());
                }
            }
        }
    }

    public static void turn2WebRTCActity(Activity activity, WebRTCConfig webRTCConfig, String className) {

    }

    /**
     * Always returns the "not yet connected" cancel type, boxed as Integer.
     */
    public static Integer getVoipCancelTypeWhenClickOut() {
        return VOIP_CANCELTYPE_P2P_NOTCONNECTTED;
    }

    /**
     * Sample rate in Hz for the probe recorder built in getAudioRecord.
     */
    private static final int SAMPLING_RATE = 8000;

    /**
     * The buffer is ten times the platform minimum for 8000 Hz mono 16-bit PCM. If
     * getMinBufferSize returns a negative error code, the product stays negative, the constructor
     * throws IllegalArgumentException, and the method returns null.
     */
    private static AudioRecord getAudioRecord() {
        AudioRecord audioRecord = null;

        try {
            audioRecord = new AudioRecord(
                    MediaRecorder.AudioSource.DEFAULT,//设置从麦克风录制声音
                    SAMPLING_RATE,      //设置采样率
                    AudioFormat.CHANNEL_CONFIGURATION_MONO,//设置单声道输入
                    AudioFormat.ENCODING_PCM_16BIT, //16bit pcm
                    AudioRecord.getMinBufferSize(//动态计算最小的buffer长度
                            SAMPLING_RATE,
                            AudioFormat.CHANNEL_CONFIGURATION_MONO,
                            AudioFormat.ENCODING_PCM_16BIT) * 10
            );
        } catch (IllegalArgumentException e) {
            Log.d("Demo", "AudioRecord invalid parameter");
        }

        return audioRecord;
    }

    /**
     * Asks the package manager of the Runtime context whether the device declares a microphone.
     */
    private static boolean hasMicrophone() {
        return Runtime.getInstance().getContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
    }

    //设置AEC
    public static void setAec(Activity activity) {
        //创建回声消除器
        AudioRecord audioRecord = getAudioRecord();
        // Without a recorder there is no audio session id to attach the echo canceler to, so the
        // method returns with no effect.
        if (audioRecord == null) return;
        // create may return null when the effect can't be made for this session; that is why
        // release is guarded further down.
        AcousticEchoCanceler acousticEchoCanceler = AcousticEchoCanceler.create(audioRecord.getAudioSessionId());

        //判断系统是否支持AcousticEchoCanceler
        boolean isAvailable = AcousticEchoCanceler.isAvailable();
        Log.d("Demo", "是否支持回声消除(AEC) ========== " + isAvailable);

        Log.d("Demo", "是否支持麦克风 ========== " + hasMicrophone());

        //开启回声消除
        if (isAvailable && hasMicrophone()) {
            // The echo canceler is enabled only when the platform reports AEC support and a
            // microphone exists; an IllegalStateException from setEnabled is logged and the method
            // continues to the cleanup.
            try {
                acousticEchoCanceler.setEnabled(true);//开启AEC
                Log.d("Demo", "AEC is Enable");
                // The toast is posted through runOnUiThread so it is shown on the main thread
                // whichever thread calls setAec.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "系统AEC已打开", Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (IllegalStateException e) {
                Log.e("Demo", "setEnabled() in wrong state");
            }
        }
        // Releases the effect before the recorder whose session it is bound to. Both are
        // temporary, so no AEC stays attached after this method returns.
        if (acousticEchoCanceler != null) acousticEchoCanceler.release();
        audioRecord.release();
    }

    /**
     * Receives the progress and outcome of startWebRTC2Server and joinWebRTC2Server; implementers
     * get showLoading and hideLoading around the request and exactly one of showSuccess or
     * showError per result.
     */
    public interface WebRTCCallBack {

        void showError(String localizedMessage);

        void showLoading();

        void hideLoading();

        void showSuccess(WebRTCConfig webRTCConfig);
    }

}
