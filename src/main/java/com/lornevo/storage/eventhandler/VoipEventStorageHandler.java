/*
 * Routes call-signalling events for one-to-one VoIP, WebRTC, TC and conference calls to the
 * utilities that act on them, deciding from shared Runtime and TCRuntime state and
 * MainActivity.GetInstance() whether the device is busy. Invites are refused or answered busy when
 * another call or call screen is active, and otherwise handed to the matching VoipUtil, WebRtcUtil
 * or TCUtil method or parked in the voip stack. Reject and cancel events act only when their csid
 * matches the current call's session id or that id is null. Conference events record or clear the
 * current conference in TCRuntime and are forwarded on RxBus, while the busy TC answer and the
 * conference cancel go out through NetClient with their results only logged.
 */
package com.lornevo.storage.eventhandler;

import android.util.Log;

import com.lornevo.activities.WebRTCAlertActivity;
import com.lornevo.activities.manager.dummy.util.RxBus;
import com.lornevo.conference.ConferenceConfig;
import com.lornevo.conference.ConferenceInterface;
import com.lornevo.conference.evnet.CancelOrRejectEvent;
import com.lornevo.data.VoipConfig;
import com.lornevo.data.WebRTCConfig;
import com.lornevo.http.EnterResponse;
import com.lornevo.http.NetClient;
import com.lornevo.http.webrtc_conference.WebRTCConferenceService;
import com.lornevo.http.webrtc_conference.request.CancelRequest;
import com.lornevo.messagecenter.event.AnswerWebRTCEvent;
import com.lornevo.messagecenter.event.CancelTCEvent;
import com.lornevo.messagecenter.event.CancelVoipByCallerEvent;
import com.lornevo.messagecenter.event.CancelWebRTCEvent;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.messagecenter.event.InvitedTCEvent;
import com.lornevo.messagecenter.event.InvitedVoipCallEvent;
import com.lornevo.messagecenter.event.InvitedWebRTCEvent;
import com.lornevo.messagecenter.event.RejectTCEvent;
import com.lornevo.messagecenter.event.RejectVoipCallEvent;
import com.lornevo.messagecenter.event.RejectWebRTCEvent;
import com.lornevo.messagecenter.event.conference.StartConferenceEvent;
import com.lornevo.runtime.Runtime;
import com.lornevo.storage.eventhandler.db.VoipEventDBHelper;
import com.lornevo.util.LogEx;
import com.lornevo.util.TCUtil;
import com.lornevo.util.VoipUtil;
import com.lornevo.util.WebRtcUtil;
import com.lornevo.webrtc_conference.data.TCRuntime;
import com.oblerex.conference7.MainActivity;
import com.orhanobut.logger.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.exception.MException;

/**
 * Keeps only the isUseTc flag; call state is read from Runtime, TCRuntime and
 * MainActivity.GetInstance() each time an event arrives.
 */
public class VoipEventStorageHandler extends VoipEventDBHelper {
    private static final String TAG = "VoipEventStorageHandler";
    /**
     * While false, TYPE_TC_START_EVENT returns before its cast and busy check; this class never
     * sets it to true.
     */
    private boolean isUseTc=false;
    @Override
    public void handleEvent(Event event) throws MException {
        int eventAction = event.getType();
        VoipConfig curVoipConfig = null;
        WebRTCConfig curWebRTCConfig = null;
        // curVoipConfig and curWebRTCConfig start null and are filled only by the branches that
        // need them.
        switch (eventAction) {
            case Event.TYPE_INVITED_VOIPCALL_EVENT:
                InvitedVoipCallEvent invitedVoipCallEvent = (InvitedVoipCallEvent) event;
                String topicEntityId = invitedVoipCallEvent.getTeId();
                VoipConfig recivedVoipConfig = invitedVoipCallEvent.getVoipConfig();
                curVoipConfig = Runtime.getInstance().getVoipConfig();
                curWebRTCConfig = Runtime.getInstance().getWebRTCConfig();
                // Idle for a VoIP invite means no WebRTC connection in progress, no live video
                // call activity and no VoIP float window; if any of these is present, the invite
                // is rejected as busy.
                if (!Runtime.getInstance().isWebRtcConnetting() && !WebRTCAlertActivity.isVideoCallActivityAlive()
                        && !Runtime.getInstance().isVoipFloatShowning()) {
                    // With no current VoIP config, the invite is started directly.
                    if (curVoipConfig == null) {
                        VoipUtil.dealWithNewVoipWhenCurNotWork(recivedVoipConfig);
                    }else if (curVoipConfig != null && MainActivity.GetInstance() == null) {
                        if (!recivedVoipConfig.getTopicEntityId().equals(curVoipConfig.getTopicEntityId()) && !Runtime.getInstance().getVoipStack().containsKey(recivedVoipConfig.getSessionId())) {
                            Runtime.getInstance().getVoipStack().put(recivedVoipConfig.getSessionId(), recivedVoipConfig);
                        }
                    } else if ((curVoipConfig != null && MainActivity.GetInstance() != null) && !topicEntityId.equals(curVoipConfig.getTopicEntityId())) {
                        VoipUtil.sendBroadCast2Cf4NewVoipWhenCurIsWork(recivedVoipConfig);
                    }
                } else {
                    // busy: reject the incoming invite
                    VoipUtil.rejectVoipInvite(recivedVoipConfig, VoipUtil.REJECTREASON_BUSY);
                }
                break;
            case Event.TYPE_REJECT_VOIPCALL_EVENT:
                RejectVoipCallEvent rejectVoipCallEvent = (RejectVoipCallEvent) event;
                curVoipConfig = Runtime.getInstance().getVoipConfig();
                // Rejects with no current VoIP config are ignored; a match needs the current
                // session id to be null or equal to the event's csid.
                if (curVoipConfig != null) {
                    String recivedSessionId = rejectVoipCallEvent.getCsid();
                    if (curVoipConfig.getSessionId() == null || curVoipConfig.getSessionId().equals(recivedSessionId)) {
                        if (MainActivity.GetInstance() != null) {
                            VoipUtil.sendBroadCast2Cf4RejcetVideoCall(rejectVoipCallEvent);
                        } else {
                            // Without MainActivity the reject is parked under the event's id, not
                            // its csid, so the same voip stack holds invite configs and reject
                            // events side by side.
                            if (!Runtime.getInstance().getVoipStack().containsKey(rejectVoipCallEvent.getId())) {
                                Runtime.getInstance().getVoipStack().put(rejectVoipCallEvent.getId(), rejectVoipCallEvent);
                            }
                        }
                    }
                }
                break;
            case Event.TYPE_CANCELVOIPBYCALLER_EVENT:
                CancelVoipByCallerEvent cancelVoipByCallerEvent = (CancelVoipByCallerEvent) event;
                curVoipConfig = Runtime.getInstance().getVoipConfig();
                if (curVoipConfig != null) {
                    String recivedSessionId = cancelVoipByCallerEvent.getCsid();
                    // The same matching rule as 92: a null current session id matches any cancel.
                    if (curVoipConfig.getSessionId() == null || curVoipConfig.getSessionId().equals(recivedSessionId)) {
                        VoipUtil.dealWithCancelVoipByCaller(cancelVoipByCallerEvent);
                    }
                }
                break;
            case Event.TYPE_ANSWERVOIPCALL_EVENT:
                // Takes nothing from the event and does not check the current call.
                VoipUtil.sendBroadCast2CloseVideoCallActivity4AnswerOnOtherDevice();
                break;
            case Event.TYPE_INVITE_WEBRTC_EVENT:
                Log.d(TAG, "handleEvent: Event.TYPE_INVITE_WEBRTC_EVENT");
                InvitedWebRTCEvent invitedWebRTCEvent = (InvitedWebRTCEvent) event;
                String topicEntityId1 = invitedWebRTCEvent.getTeId();
                WebRTCConfig recivedWebRTCConfig = invitedWebRTCEvent.getWebrtcConfig();
                curVoipConfig = Runtime.getInstance().getVoipConfig();
                curWebRTCConfig = Runtime.getInstance().getWebRTCConfig();
                Log.d(TAG, "handleEvent: Event.TYPE_INVITE_WEBRTC_EVEN " +
                        " runtimeVoipConfig != null was " +
                        "[  " + (curVoipConfig != null)+" ] "+
                        " MainActivity.GetInstance() != null was "+
                                "[  " + (MainActivity.GetInstance() != null) + " ] "+
                        " Runtime.getInstance().isWebRtcConnetting() == " + Runtime.getInstance().isWebRtcConnetting() +
                        "  isWebRtcActivityInstanceExist == ");

                // Busy here means a VoIP config, a MainActivity instance, a WebRTC connection in
                // progress or the float window; unlike the VoIP invite it does not look at the
                // video call activity. Any of them sends a rejection to the server with the value
                // 1.
                if (!(curVoipConfig == null && MainActivity.GetInstance() == null && !Runtime.getInstance().isWebRtcConnetting() && !Runtime.getInstance().isVoipFloatShowning())) {
                    LogEx.d(TAG, "handleEvent: current have voip or is voip waitting state");
                    WebRtcUtil.rejectWebRTCInvite2Server(recivedWebRTCConfig, 1);
                } else {
                    // Reached only when all four idle conditions hold; the received config then
                    // goes to WebRtcUtil.
                    if (curVoipConfig == null && MainActivity.GetInstance() == null && !Runtime.getInstance().isWebRtcConnetting() && !Runtime.getInstance().isVoipFloatShowning()) {
                        Log.d(TAG, "handleEvent: new webrtc invite will deal with it title == " + recivedWebRTCConfig.getTitle());
                        WebRtcUtil.dealWithNewVoipWhenCurNotWork(recivedWebRTCConfig);
                    }
                }
                break;
            case Event.TYPE_REJECTE_WEBRTC_EVENT:
                RejectWebRTCEvent rejectWebRTCEvent = (RejectWebRTCEvent) event;
                curWebRTCConfig = Runtime.getInstance().getWebRTCConfig();
                if (curWebRTCConfig != null) {
                    String recivedSessionId = rejectWebRTCEvent.getCsid();
                    // Same matching as VoIP rejects, but against the current WebRTC config; with
                    // no WebRTC config the reject is ignored.
                    if (curWebRTCConfig.getSessionId() == null || curWebRTCConfig.getSessionId().equals(recivedSessionId)) {
                        WebRtcUtil.sendBroadCast4CalledRejcetVideoCall(rejectWebRTCEvent);
                    }
                }
                break;
            case Event.TYPE_CANCEL_WEBRTC_EVENT:
                Logger.t(VoipEventStorageHandler.TAG).d("对方关闭webrtc");
                CancelWebRTCEvent cancelWebRTCEvent = (CancelWebRTCEvent) event;
                curWebRTCConfig = Runtime.getInstance().getWebRTCConfig();
                if (curWebRTCConfig != null) {
                    // The same matching rule as 202: a null current session id matches any cancel.
                    if (curWebRTCConfig.getSessionId() == null || curWebRTCConfig.getSessionId().equals(cancelWebRTCEvent.getCsid())) {
                        WebRtcUtil.dealWithCallingCancelWebRTCLogical(cancelWebRTCEvent);
                    }
                }
                break;
            case Event.TYPE_ANSWERE_WEBRTC_EVENT:
                // The cast requires every event of this type to be an AnswerWebRTCEvent; anything
                // else throws ClassCastException out of handleEvent.
                WebRtcUtil.dealWithCalledAnsweredLogical((AnswerWebRTCEvent) event);
                break;
            case Event.TYPE_TC_ANSWERED_EVENT:
                AnswerWebRTCEvent answerWebRTCEvent = (AnswerWebRTCEvent) event;
                break;
            case Event.TYPE_TC_START_EVENT:
                if(!isUseTc){
                    return;
                }
                InvitedTCEvent invitedTcEvent = (InvitedTCEvent) event;
                // Busy means any of these is set: a VoIP config, a MainActivity instance, a WebRTC
                // connection, the float window, or a TC connection or TC call. When busy,
                // enterConference answers ANSWERTYPE_BUSY instead of taking the invite.
                if (Runtime.getInstance().getVoipConfig() != null
                        || MainActivity.GetInstance() != null
                        || Runtime.getInstance().isWebRtcConnetting()
                        || Runtime.getInstance().isVoipFloatShowning()
                        ||Runtime.getInstance().isConnTc()
                        ||Runtime.getInstance().isInTC()
                        ) {
                    LogEx.d(TAG, "handleEvent: current have voip or is voip waitting state");
                    // The busy reply is subscribed on the io scheduler and observed on the Android
                    // main thread; both the response and any error are only logged, so nothing
                    // retries a failed reply and the invite is not taken.
                    NetClient.create(ConferenceInterface.class)
                            .enterConference(invitedTcEvent.getTeId(), invitedTcEvent.getSid(), ConferenceConfig.ANSWERTYPE_BUSY)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    (EnterResponse response) -> {
                                        Log.d(TAG, "doAnswerLogical: " + response);
                                    },
                                    (Throwable e) -> {
                                        Log.e(TAG, "handleEvent: ",e );
                                    }
                            );
                }else{
                    // Only an idle device passes the TC invite on to TCUtil.
                    TCUtil.dealWithNewVoipWhenCurNotWork(invitedTcEvent);
                }
                break;
            case Event.TYPE_TC_REJECTED_EVENT:
                // The current TC conference is cleared before the CancelOrRejectEvent is posted,
                // so TCRuntime already holds no conference when the post is made.
                TCRuntime.setCurTcConference(null);
                RejectTCEvent rejectTcEvent = (RejectTCEvent) event;
                RxBus.create().postE(new CancelOrRejectEvent());
                break;
            case Event.TYPE_TC_CANCELLED_EVENT:
                // Same handling as a TC reject: clear the conference, then post a fresh
                // CancelOrRejectEvent.
                TCRuntime.setCurTcConference(null);
                CancelTCEvent cancelTcEvent = (CancelTCEvent) event;
                RxBus.create().postE(new CancelOrRejectEvent());
                break;
            case Event.TYPE_START_CONFERENCE:
                // This busy test differs from the TC one: it leaves out the VoIP config but also
                // counts a conference already held in TCRuntime, so a second conference start
                // while one is held is cancelled.
                if (MainActivity.GetInstance() != null
                        || Runtime.getInstance().isWebRtcConnetting()
                        || Runtime.getInstance().isVoipFloatShowning()
                        ||Runtime.getInstance().isConnTc()
                        || Runtime.getInstance().isInTC()
                        || TCRuntime.getCurTcConference()!=null
                        ) {
                    LogEx.d(TAG, "handleEvent: current have voip or is voip waitting state");
                    StartConferenceEvent.ConferenceBean conference = ((StartConferenceEvent) event).getConference();
                    // With no conference bean in the event nothing is sent, and the event is
                    // neither stored nor posted.
                    if (conference != null) {
                        // The cancel request carries the caller id, the value 1 and the conference
                        // idX; its response and error are only logged, and no schedulers are set
                        // here, unlike the TC busy reply.
                        CancelRequest request = new CancelRequest(conference.getCallerId() , 1  , conference.getIdX());
                        NetClient.create(WebRTCConferenceService.class).cancel(request)
                                .subscribe(resp -> {
                                    Logger.t("Conference").d("conference cancel:"+resp);
                                } , e -> {
                                    Logger.t("Conference").e("conference cancel:", e);

                                });
                    }
                } else {
                    StartConferenceEvent.ConferenceBean conference = ((StartConferenceEvent) event).getConference();
                    Logger.t("Conference").d("startConference" + conference);
                    // Stored in TCRuntime before the original event is posted, so the conference
                    // is already set there when subscribers receive the post.
                    TCRuntime.setCurTcConference(conference);
                    RxBus.create().postE(event);
                }


                break;
            case Event.TYPE_END_CONFERENCE:
                // Posts before clearing, the reverse of the start path, so the conference is still
                // set in TCRuntime at the moment of posting.
                RxBus.create().postE(event);
                TCRuntime.setCurTcConference(null);
                break;
            case Event.TYPE_ANSWER_CONFERENCE:
                // Marks the held conference with action 113 only when one exists; the event is
                // posted either way.
                if(TCRuntime.getCurTcConference()!=null){
                    TCRuntime.getCurTcConference().setAction(113);
                }

                RxBus.create().postE(event);
                break;
            case Event.TYPE_ENTER_CONFERENCE:
                // Forwarded as is, with no busy check and no TCRuntime change.
                RxBus.create().postE(event);
                break;
            // Other event types are ignored without logging, unlike the session handler's default
            // branch.
            default:
                break;
        }


    }
}
