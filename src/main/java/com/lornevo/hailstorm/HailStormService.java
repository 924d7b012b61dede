package com.lornevo.hailstorm;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.calviren.data.ConferenceCaller;
import com.calviren.data.MemberBean;
import com.calviren.views.ConferenceActivity;
import com.lornevo.R;
import com.lornevo.activities.manager.dummy.util.RxBus;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.VoipConfig;
import com.lornevo.data.WebRTCConfig;
import com.lornevo.data.msgs.Topic;
import com.lornevo.mesagemana.MessageWorkerManager;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.messagecenter.event.conference.StartConferenceEvent;
import com.lornevo.runtime.Runtime;
import com.lornevo.ui.util.VoipConstant;
import com.lornevo.util.LogEx;
import com.lornevo.util.VoipUtil;
import com.lornevo.webrtc_conference.data.TCRuntime;
import com.oblerex.conference7.JoinListActivity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * The push service. It registers itself as Runtime's service context, keeps one PushThread (the
 * WebSocket channel to Runtime's tcp host) running, hands the events that arrive to the bound
 * screen's EventListener (else to the event module) and shows the incoming call screens.
 */
public class HailStormService extends Service {
    private static final String TAG = "HailStormService";
    /**
     * How often the check timer started by startCheckPushWorkTimer makes sure the push runs.
     */
    private static final long CHECK_PUSH_PERIOD = TimeUnit.MINUTES.toMillis(1);

    public interface EventListener {
        void eventReceived(List<Event> events);
    }

    /**
     * Binder handed to bound screens, which take the pushed events through it.
     */
    public class ReceiveEventBinder extends Binder {
        public void setEventListener(EventListener eventListener) {
            listener = eventListener;
        }
    }

    private final ReceiveEventBinder binder = new ReceiveEventBinder();
    private volatile EventListener listener;
    private PushThread pushThread;
    private Disposable checkPushTimer;
    private Disposable incomingConference;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Receives the exit and enter messages of the conference client started by
     * dealWithNewVideoCall.
     */
    private final Handler conferenceHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            switch (msg.what) {
                case VoipConstant.MSG_CONFERENCE_EXIT:
                    VoipConfig cfg = (VoipConfig) data.getSerializable(VoipConstant.KEY_SESSION_CFG);
                    int exitCode = data.getInt(VoipConstant.CONF_KEY_EXIT_CODE);
                    LogEx.d(TAG, "conference exit, code " + exitCode);
                    Runtime.getInstance().setVoipConfig(null);
                    if (exitCode == VoipConstant.CONF_EXTI_CODE_MYSELF_HANG_UP) {
                        VoipUtil.cancelVoipByCallerLogical(cfg);
                        VoipUtil.sendBroadCast2TopicForwad4MyselfHangUp();
                    }
                    VoipUtil.dealWithCacheEventWhenViopEntered();
                    break;
                case VoipConstant.MSG_ENTER_CONFERENCE:
                    VoipUtil.sendBroadCast2TopicForwad4EnterConference();
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        LogEx.d(TAG, "onCreate()");
        Runtime.getInstance().setServiceContext(this);
        // the event storage keeps an invitation (event 111) as the current conference and posts it
        incomingConference = RxBus.create().toObservableE(StartConferenceEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> showIncomingConference(event.getConference()),
                        e -> LogEx.e(TAG, "conference invitation: " + e.getMessage()));
    }

    /**
     * An invitation to a conference: the call screen opens with the incoming-call alert, and the
     * notification opens it again.
     */
    private void showIncomingConference(StartConferenceEvent.ConferenceBean conference) {
        if (conference == null) {
            return;
        }
        MemberBean me = new MemberBean(Runtime.getInstance().getUserId());
        me.setName(Runtime.getInstance().getCurrentUser().getName());
        StringBuilder others = new StringBuilder();
        if (conference.getUserMap() != null) {
            for (Map.Entry<String, StartConferenceEvent.ConferenceBean.User> user : conference.getUserMap().entrySet()) {
                if (!user.getKey().equals(me.getId())) {
                    others.append(others.length() > 0 ? " & " : "").append(user.getValue().getName());
                }
            }
        }
        ConferenceCaller caller = new ConferenceCaller();
        caller.setConferenceId(conference.getIdX());
        caller.setCallerId(conference.getCallerId());
        caller.setNameTitle(others.toString());
        caller.setCurMemberBean(me);
        ConferenceNotification.INSTANCE.sendNotify(this, others.toString(), getString(R.string.answer), conference, caller);
        ConferenceActivity.openActivity(this, "answer", null, null, conference.getCallType(),
                conference.getWsConnectTimeout(), caller);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startPush();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        LogEx.d(TAG, "onDestroy()");
        stopCheckPushWorkTimer();
        incomingConference.dispose();
        if (pushThread != null) {
            pushThread.terminate();
            pushThread = null;
        }
        if (Runtime.getInstance().getServiceContext() == this) {
            Runtime.getInstance().setServiceContext(null);
        }
        super.onDestroy();
    }

    public EventListener getListener() {
        return listener;
    }

    /**
     * Starts the push thread, or wakes it to connect now; a terminated thread (startPush answers
     * its status 4) is replaced.
     */
    synchronized void startPush() {
        if (pushThread == null || pushThread.startPush() == 4) {
            pushThread = new PushThread(this);
            pushThread.startPush();
        }
    }

    /**
     * Drops the current channel and thread and connects again.
     */
    public synchronized void reStartPush() {
        LogEx.d(TAG, "reStartPush()");
        if (pushThread != null) {
            pushThread.terminate();
        }
        pushThread = new PushThread(this);
        pushThread.startPush();
    }

    /**
     * Ends the push and the service.
     */
    public void terminate() {
        LogEx.d(TAG, "terminate()");
        if (pushThread != null) {
            pushThread.terminate();
        }
        stopSelf();
    }

    /**
     * Logs in again before the push thread reconnects (called on the push thread).
     */
    void startAutoLoginTask() {
        PushThread thread = pushThread;
        if (thread != null) {
            thread.doAutoLoginLogical();
        }
    }

    public void doUpdateAfterRecivedHB() {
        if (pushThread != null) {
            pushThread.doUpdateAfterRecivedHB();
        }
    }

    /**
     * Sends a topic over the push channel; without a push thread it fails at once.
     */
    public void sendDataByPushThread(String data, Topic topic) {
        if (pushThread != null) {
            pushThread.sendDataByPushThread(data, topic);
        } else {
            MessageWorkerManager.getInstance().sendFailed(topic);
        }
    }

    /**
     * Once a minute, makes sure the push thread runs (started again when it died) until the
     * service ends.
     */
    public void startCheckPushWorkTimer() {
        if (checkPushTimer != null && !checkPushTimer.isDisposed()) {
            return;
        }
        checkPushTimer = Observable.interval(CHECK_PUSH_PERIOD, CHECK_PUSH_PERIOD, TimeUnit.MILLISECONDS)
                .subscribe(tick -> startPush(), e -> LogEx.e(TAG, "check push timer: " + e.getMessage()));
    }

    private void stopCheckPushWorkTimer() {
        if (checkPushTimer != null) {
            checkPushTimer.dispose();
            checkPushTimer = null;
        }
    }

    public void toast(String text) {
        mainHandler.post(() -> Toast.makeText(this, text, Toast.LENGTH_LONG).show());
    }

    public void showVoipAlertView(VoipConfig config) {
        startActivity(alertScreen("com.lornevo.activities.VideoCallAlertActivity")
                .putExtra("voipConfig", config));
    }

    public void showWebRTCAlertView(WebRTCConfig config) {
        startActivity(alertScreen("com.lornevo.activities.WebRTCAlertActivity")
                .putExtra("webRTCConfig", config));
    }

    /**
     * The incoming conference screen, with the extras ConferenceAlertActivity.show gives it and the
     * conference it reads.
     */
    public void showConference(String sid, int timeout, String teId, SimpleUser inviter) {
        // the alert answers and refuses the conference that sid names, the current one when it is
        StartConferenceEvent.ConferenceBean conference = TCRuntime.getCurTcConference();
        if (conference == null || !conference.getIdX().equals(sid)) {
            conference = new StartConferenceEvent.ConferenceBean();
            conference.setIdX(sid);
            conference.setResponseTimeout(timeout);
            conference.setCallerId(inviter == null ? null : inviter.getId());
            TCRuntime.setCurTcConference(conference);
        }
        startActivity(alertScreen("com.lornevo.conference.ConferenceAlertActivity")
                .putExtra("conference", conference)
                .putExtra("sid", sid)
                .putExtra("timeout", timeout)
                .putExtra("teid", teId)
                .putExtra("user", inviter));
    }

    /**
     * An incoming call screen, named by class so that the push layer does not build on the screens.
     */
    private Intent alertScreen(String activityClass) {
        return new Intent().setClassName(this, activityClass).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * Enters the video call of config with the conference client; its exit comes back to
     * conferenceHandler.
     */
    public void dealWithNewVideoCall(Activity activity, VoipConfig config) {
        Runtime.getInstance().setVoipConfig(config);
        JoinListActivity.StartConferenceEx(activity, String.valueOf(config.getConfigJosnObj()),
                conferenceHandler, config);
    }
}
