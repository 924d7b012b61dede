/*
 * Drives the invite side of VoIP calls through app-wide signals. The sending methods either post
 * an Intent whose "type" extra tells receivers what happened, or send a command through
 * CommandCenter to reject, answer or cancel an invite. Runtime holds the shared state: the current
 * user, the current VoipConfig, the topic entities and a voip stack where VoipConfig and event
 * objects are parked. addNewWaitVoip2Stack and dealWithCancelVoipByCaller fill that stack keyed by
 * session or event id, and dealWithCacheEventWhenViopEntered later takes one entry out and replays
 * it as a broadcast.
 */
package com.lornevo.util;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.VideoCallAlertActivity;
import com.lornevo.data.VoipConfig;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.hailstorm.HailStormService;
import com.lornevo.messagecenter.event.CancelVoipByCallerEvent;
import com.lornevo.messagecenter.event.RejectVoipCallEvent;
import com.lornevo.runtime.Runtime;
import com.lornevo.ui.util.VoipConstant;
import com.oblerex.conference7.MainActivity;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.dradeza.CommandResult;
import org.exception.MException;
import org.util.SortedMap;

public class VoipUtil {
    public static final int VOIP_ANSWERTYPE_YES = 1;
    public static final int VOIP_ANSWERTYPE_NO = 0;

    //Reasons for rejecting
    public static final int REJECTREASON_BUSY = 1;
    public static final int REJECTREASON_BUSYTIMEOUT = 10;
    public static final int REJECTREASON_INCALL = 20;
    public static final int REJECTREASON_INCALLTIMEOUT = 30;

    public static final int REJECTREASON_ALREADY = 40;
    public static final int REJECTREASON_CALLING = 50;
    public static final int REJECTREASON_CALLINGTIMEOUT = 60;

    public final static String TAG = VoipUtil.class.getName();

    //==通知来电提醒页面关闭，并以 REJECTREASON_CALLING 拒绝该邀请（自己发起的邀请除外）
    public static void sendBroadCast2CloseVideoCallActivity(VoipConfig aCfg) {

        if (aCfg == null) {
            return;
        }

        String teId = aCfg.getTopicEntityId();
        if (aCfg.getSenderId().equals(Runtime.getInstance().getCurrentUser().getId())) {
            return;
        }

        LogEx.d(TAG, "sendBroadCast2CloseVideoCallActivity teId= " + teId);

        Context ctx = Runtime.getInstance().getContext();
        Intent intent = new Intent(AppBuffer.VOIP_SHOWALERT_ACTION);
        // Receivers of VOIP_SHOWALERT_ACTION branch on the "type" extra; this and the next two
        // methods send that action with different type values, and only this one attaches a teId.
        intent.putExtra("type", 150);
        intent.putExtra("teId", teId);
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
        // The close broadcast goes out before the reject command, which carries the topic id,
        // session id and sender id from this same config.
        rejectVoipInvite(aCfg, REJECTREASON_CALLING);
    }

    public static void sendBroadCast2CloseVideoCallActivity4CancelVoipByCaller() {

        LogEx.d(TAG, "sendBroadCast2CloseVideoCallActivity4CancelVoipByCaller ");

        Context ctx = Runtime.getInstance().getContext();
        Intent intent = new Intent(AppBuffer.VOIP_SHOWALERT_ACTION);
        intent.putExtra("type", 152);
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);

    }

    public static void sendBroadCast2CloseVideoCallActivity4AnswerOnOtherDevice() {

        LogEx.d(TAG, "sendBroadCast2CloseVideoCallActivity4AnswerOnOtherDevice ");

        Context ctx = Runtime.getInstance().getContext();
        Intent intent = new Intent(AppBuffer.VOIP_SHOWALERT_ACTION);
        intent.putExtra("type", 153);
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);

    }

    public static void sendBroadCast2OpenNewVideoCall(VoipConfig aCfg) {

        LogEx.d(TAG, "sendBroadCast2OpenNewVideoCall");

        // If the alert page is alive, the config reaches it over the in-process local broadcast;
        // otherwise a system ordered broadcast, limited by setPackage to this app's receivers and
        // needing no permission, delivers it to them one at a time by priority.
        if (VideoCallAlertActivity.isVideoCallActivityAlive()) {
            Context ctx = Runtime.getInstance().getContext();
            Intent intent = new Intent(AppBuffer.VOIP_SHOWALERT_ACTION);
            intent.putExtra("type", 151);
            intent.putExtra("voipConfig", aCfg);
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
        } else {
            Context ctx = Runtime.getInstance().getContext();

            Intent intent = new Intent(AppBuffer.SESSIONRECEIVER_ACTION);
            intent.setPackage(ctx.getPackageName());
            intent.putExtra("type", 99);
            intent.putExtra("voipConfig", aCfg);
            ctx.sendOrderedBroadcast(intent, null);
        }

    }

    //==通知 VOIPRECEIVER_ACTION 接收者：当前通话进行中时又收到一个新的 VoipConfig
    public static void sendBroadCast2Cf4NewVoipWhenCurIsWork(VoipConfig aCfg) {

        LogEx.d(TAG, "dealWithNewVoipWhenCurIsWork");

        Context ctx = Runtime.getInstance().getContext();
        Intent intent = new Intent(VoipConstant.VOIPRECEIVER_ACTION);
        intent.putExtra("type", 0);
        // Receivers get the object returned by clone(), not aCfg itself; a local broadcast hands
        // extras over in-process without parceling.
        intent.putExtra("key_new_incoming_cfg_obj", (VoipConfig) aCfg.clone());
        intent.putExtra("key_new_incoming_id", aCfg.getSessionId());
        // The sender display name is wrapped in literal double quotes before being formatted into
        // the localized notice.
        intent.putExtra("key_new_incoming_msg", I18nUtils.formatString(ctx, R.string.otheruser_launch_voipcall_notice, new String[]{"\"" + aCfg.getSenderDisplayName() + "\""}));
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);

    }

    //==当前无视频通话时，保存新的 VoipConfig 并由服务显示来电提醒
    public static void dealWithNewVoipWhenCurNotWork(VoipConfig aCfg) {

        LogEx.d(TAG, "dealWithNewVoipWhenCurNotWork");

        // The config is stored in Runtime before the alert step, so it is recorded even when no
        // service context is present and no alert appears.
        Runtime.getInstance().setVoipConfig(aCfg);
        HailStormService hService = (HailStormService) Runtime.getInstance().getServiceContext();
        if (hService != null) {
            hService.showVoipAlertView(aCfg);
        }

    }

    //==判断 VoipConfig 对象是否已存在, 若不存在 则添加其至 Stack
    public static void addNewWaitVoip2Stack(VoipConfig aCfg) {

        LogEx.d(TAG, "addNewWaitVoip2Stack");

        SortedMap<String, Object> voipStack;
        voipStack = Runtime.getInstance().getVoipStack();

        // Keyed by session id: a repeated invite for a session already waiting is ignored and the
        // first stored config is kept.
        if (!voipStack.containsKey(aCfg.getSessionId())) {
            voipStack.put(aCfg.getSessionId(), aCfg);
        }

    }

    //==通知 VOIPRECEIVER_ACTION 接收者：对方拒绝了通话
    public static void sendBroadCast2Cf4RejcetVideoCall(RejectVoipCallEvent aEvent) {

        LogEx.d(TAG, "dealWithRejcetVideoCall");

        Context ctx = Runtime.getInstance().getContext();

        String errorMsg = I18nUtils.formatString(ctx, R.string.otheruser_reject_voipcall_notice, new String[]{aEvent.getRejectUser().getName()});

        Intent intent = new Intent(VoipConstant.VOIPRECEIVER_ACTION);
        intent.putExtra("type", 1);
        intent.putExtra("call_out_reject_key_tips", errorMsg);
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
    }

    //==通知 VOIPRECEIVER_ACTION 接收者：主叫方取消了通话
    public static void sendBroadCast2Cf4CancelVoipByCaller() {

        LogEx.d(TAG, "sendBroadCast2Cf4CancelVoipByCaller");

        Context ctx = Runtime.getInstance().getContext();

        // The cancel notice is a fixed English string rather than a localized resource.
        String errorMsg = "Call cancelled";

        Intent intent = new Intent(VoipConstant.VOIPRECEIVER_ACTION);
        intent.putExtra("type", 4);
        intent.putExtra("caller_canceled_key_tips", errorMsg);
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
    }

    /**
     * Acts only while the alert page is alive: an untouched page is closed by broadcast; if the
     * user already acted on it and no MainActivity instance exists, the event is parked for
     * dealWithCacheEventWhenViopEntered; with MainActivity present nothing is done.
     */
    public static void dealWithCancelVoipByCaller(CancelVoipByCallerEvent aEvent) {

        LogEx.d(TAG, "dealWithCancelVoipByCaller");

        //==判断是否已经打开接听的Alert页面
        if (VideoCallAlertActivity.isVideoCallActivityAlive()) {
            //==用户是否在此Alert页面做了接听操作
            if (!VideoCallAlertActivity.isUserDoAction()) {
                //==将接听Alert页面关闭
                sendBroadCast2CloseVideoCallActivity4CancelVoipByCaller();
            } else {
                //==MainActivity 不存在时将该事件推入栈，待后续处理
                if (MainActivity.GetInstance() == null) {
                    // Keyed by the event's own id, the same key dealWithCacheEventWhenViopEntered
                    // removes; a duplicate id keeps the first event.
                    SortedMap<String, Object> voipStack = Runtime.getInstance().getVoipStack();
                    if (!voipStack.containsKey(aEvent.getId())) {
                        voipStack.put(aEvent.getId(), aEvent);
                    }
                }
            }
        }
    }

    //==被踢下线事件：通知 VOIPRECEIVER_ACTION 接收者，并结束当前 WebRTC 页面或浮窗
    public static void sendBroadCast2Cf4UserKickOutLogcial(String aErrorNotice) {

        LogEx.d(TAG, "dealWithUserKickOutLogcial errorNotice= " + aErrorNotice);

        Context ctx = Runtime.getInstance().getContext();
        Intent intent = new Intent(VoipConstant.VOIPRECEIVER_ACTION);
        intent.putExtra("type", 2);
        intent.putExtra("user_kick_out_key_tips", aErrorNotice);
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);

        // Exactly one follow-up goes out: the WebRTC activity action (type 230) when neither the
        // float window nor the front-service flag is set, otherwise the float service action (type
        // 243).
        if (!Runtime.getInstance().isVoipFloatShowning()
                && !Runtime.getInstance().isVoipInFrontService()) {
            Intent newIntent = new Intent(AppBuffer.WEBRTC_ACTIVITY_ACTION);
            newIntent.putExtra("type", 230);
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(newIntent);
        } else {
            Intent fIntent = new Intent(AppBuffer.WEBRTC_FLOAT_SERVICE_ACTION);
            fIntent.putExtra("type", 243);
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(fIntent);
        }

    }

    public static void sendBroadCast2TopicForwad4EnterConference() {

        LogEx.d(TAG, "sendBroadCast2TopicForwad4EnterConference()");

        Context ctx = Runtime.getInstance().getContext();
        Intent intent = new Intent(AppBuffer.FORWARDRECEIVER_ACTION);
        // Same action and type as sendBroadCast2TopicForwad4MyselfHangUp, so receivers get
        // identical intents from both methods.
        intent.putExtra("type", 105);
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
    }

    public static void sendBroadCast2TopicForwad4MyselfHangUp() {

        LogEx.d(TAG, "sendBroadCast2TopicForwad4MyselfHangUp()");

        Context ctx = Runtime.getInstance().getContext();
        Intent intent = new Intent(AppBuffer.FORWARDRECEIVER_ACTION);
        intent.putExtra("type", 105);
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
    }

    //==处理栈中缓存的第一个事件
    public static void dealWithCacheEventWhenViopEntered() {

        LogEx.d(TAG, "dealWithCacheEventWhenViopEntered()");

        SortedMap<String, Object> eSortedMap;
        eSortedMap = Runtime.getInstance().getVoipStack();
        // Handles one entry per call, the object get(0) returns; a null or empty stack does
        // nothing.
        if (eSortedMap != null && eSortedMap.size() > 0) {
            Object eObj = eSortedMap.get(0);

            if (eObj instanceof VoipConfig) {

                VoipConfig eCfg = (VoipConfig) eObj;

                // Each branch removes the entry under the key it was stored with, session id for
                // configs and event id for events, before broadcasting it.
                eSortedMap.remove(eCfg.getSessionId());

                VoipConfig existCfg = Runtime.getInstance().getVoipConfig();
                //==缓存的 VoipConfig 不是当前通话时才通知
                if (existCfg == null || !existCfg.getSessionId().equals(eCfg.getSessionId())) {

                    sendBroadCast2Cf4NewVoipWhenCurIsWork(eCfg);
                }
            } else if (eObj instanceof RejectVoipCallEvent) {

                RejectVoipCallEvent eEvent = (RejectVoipCallEvent) eObj;

                eSortedMap.remove(eEvent.getId());

                sendBroadCast2Cf4RejcetVideoCall(eEvent);
            } else if (eObj instanceof CancelVoipByCallerEvent) {

                CancelVoipByCallerEvent eEvent = (CancelVoipByCallerEvent) eObj;

                eSortedMap.remove(eEvent.getId());

                sendBroadCast2Cf4CancelVoipByCaller();
            }
        }

    }

    public static String getVoipIconUrlBySessionId(String aVideoCallSessionId) {

        // The session id is used as the key into Runtime's topic entity map; a null or unknown id
        // gives null.
        if (aVideoCallSessionId != null && Runtime.getInstance().getAllTopicEntity().containsKey(aVideoCallSessionId)) {
            TopicEntity eTopicEntity = Runtime.getInstance().getAllTopicEntity().get(aVideoCallSessionId);

            String eApiStr = DataUtil.getTeIconLogical(eTopicEntity, Runtime.getInstance().getCurrentUser());

            if (eApiStr == null || "".equals(eApiStr)) {
                return null;
            } else {
                // Values starting with "http" (so https too) are used as-is; others are treated as
                // server-relative, e.g. "/icon/7" becomes the chat server base +
                // "/icon/7?w=200&h=200".
                return eApiStr.startsWith("http") ? eApiStr : Conf.getAcuChatServer() + eApiStr + "?w=200&h=200";
            }
        } else {
            return null;
        }
    }

    public static String getVoipTitleBySessionId(String aTeId) {

        if (aTeId != null && Runtime.getInstance().getAllTopicEntity().containsKey(aTeId)) {
            TopicEntity eTopicEntity = Runtime.getInstance().getAllTopicEntity().get(aTeId);

            // Null when aTeId is null or no topic entity is stored under it; otherwise the title
            // DataUtil derives for the current user.
            return DataUtil.getTeTileLogical(eTopicEntity, Runtime.getInstance().getCurrentUser());
        } else {
            return null;
        }
    }

    public static void rejectVoipInvite(VoipConfig aVideoCfg, int rejectReason) {
        LogEx.d(TAG, "rejectVoipInvite()");

        if (aVideoCfg == null) {
            return;
        }

        // Arguments in order: topic entity id, session id, sender id, and the reason code passed
        // through unchanged.
        Command eCommand = Command.create("/lornevo/IMessageModule/rejectVoipInvite", aVideoCfg.getTopicEntityId(), aVideoCfg.getSessionId(), aVideoCfg.getSenderId(), rejectReason);
        // The listener matches only Success and does nothing with it, so the outcome is not
        // reported to the caller.
        eCommand.addOnCommandResultListener(aResult -> {
            CommandResult.ResultType eRtType = aResult.getResultType();
            switch (eRtType) {
                case Success:
                    break;
            }
        });

        try {
            // An MException from sending is only printed; callers get no signal that the command
            // did not go out.
            CommandCenter.getInstance().sendCommand(eCommand);
        } catch (MException e) {
            e.printStackTrace();
        }
    }

    public static void answerVoipInvite(VoipConfig aVideoCfg, int aAnswerType) {
        LogEx.d(TAG, "rejectVoipInvite()");

        if (aVideoCfg == null) {
            return;
        }

        // Unlike rejectVoipInvite, no sender id is sent: only topic entity id, session id and the
        // answer type.
        Command eCommand = Command.create("/lornevo/IMessageModule/answerVoipInvite", aVideoCfg.getTopicEntityId(), aVideoCfg.getSessionId(), aAnswerType);
        eCommand.addOnCommandResultListener(aResult -> {
            CommandResult.ResultType eRtType = aResult.getResultType();
            switch (eRtType) {
                case Success:
                    break;
            }
        });

        try {
            CommandCenter.getInstance().sendCommand(eCommand);
        } catch (MException e) {
            e.printStackTrace();
        }
    }

    public static void cancelVoipByCallerLogical(VoipConfig aVideoCfg) {
        LogEx.d(TAG, "rejectVoipInvite()");

        if (aVideoCfg == null) {
            return;
        }

        String eUserId = null;
        // With no current user eUserId stays null and no cancel command is sent; the same holds
        // when the sender id differs or is null.
        if (Runtime.getInstance().getCurrentUser() != null) {
            eUserId = Runtime.getInstance().getCurrentUser().getId();
        }
        String eSenderId = aVideoCfg.getSenderId();

        //==只有当前用户是主叫方时才发送取消命令
        if (eUserId != null && eUserId.equals(eSenderId)) {

            // Sends only topic entity id and session id; a send failure is printed and otherwise
            // dropped, as in the other command methods.
            Command eCommand = Command.create("/lornevo/IMessageModule/cancelVoipByCaller", aVideoCfg.getTopicEntityId(), aVideoCfg.getSessionId());
            eCommand.addOnCommandResultListener(aResult -> {
                CommandResult.ResultType eRtType = aResult.getResultType();
                switch (eRtType) {
                    case Success:
                        break;
                }
            });

            try {
                CommandCenter.getInstance().sendCommand(eCommand);
            } catch (MException e) {
                e.printStackTrace();
            }
        }
    }


}
