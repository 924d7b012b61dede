/*
 * Bridges real-time location sharing between the server and the app's screens. Location updates
 * and exits go out as commands through CommandCenter. Server replies and share events come back in
 * and become local broadcasts on two AppBuffer actions, one for the location chat receiver and one
 * for the session receiver. Which receiver is told, if any, depends on the share count and on
 * whether the topic is in the Runtime active map or the all-topics map. A failed update with error
 * code 1400 sends both receivers the NEEDCLOSE_RUTIMELOCATION type.
 */
package com.lornevo.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.data.MarkerUser;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.runtime.Runtime;

import java.io.Serializable;
import java.util.List;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.dradeza.CommandResult;
import org.exception.MException;

public class LocationChatUtil {
    private static final String TAG = "LocationChatUtil";

    /**
     * 切到后台Action
     */
    public static String ACTION_BACKGROUD = "realtime_location_backgroud";

    /**
     * 退出应用Action
     */
    public static String ACTION_EXIT = "realtime_location_exit";

    public static final int SHARELOCATION_TYPE_START = 10; //发起者的shareLoaNum

    public static final int SHARELOCATION_TYPE_JOIN = 11; //加入者的shareLoaNum

    public static void updateCurLocationToServer(String teId, double latitde, double longitude) {
        LogEx.d(TAG, "updateCurLocationToServer() called with: teId = [" + teId + "], latitde = [" + latitde + "], longitude = [" + longitude + "]");
        // teId and the two coordinates are passed by position as the command's arguments; the
        // method returns once the command is sent, and the outcome arrives later in the listener.
        Command command = Command.create("/lornevo/ISessionModule/updateLocationChat", teId, latitde, longitude);
        command.addOnCommandResultListener(result -> {
            CommandResult.ResultType resultType = result.getResultType();
            switch (resultType) {
                case Success:
                    LogEx.d(TAG, "updateCurLocationToServer success");
                    break;
                case Failed:
                    MException error = result.getError();
                    // Only a Failed result with error code 1400 stops sharing locally; other
                    // failures and a null error are just logged.
                    if (error != null && error.getCode() == 1400) {
                        sendMsg4StopRuntimeLocation(error.getMessage());
                    }
                    LogEx.w(TAG, "updateCurLocationToServer result sm error");
                    break;
                default:
                    break;
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            LogEx.w(TAG, "updateCurLocationToServer error == " + e.getMessage());
        }
    }

    /**
     * The same notice goes to both the location chat receiver and the session receiver with the
     * NEEDCLOSE_RUTIMELOCATION type, so a screen on either action hears it. LocalBroadcastManager
     * keeps these broadcasts inside the app process.
     */
    private static void sendMsg4StopRuntimeLocation(String notice) {
        LogEx.d(TAG, "sendMsg4StopRuntimeLocation() called with: notice = [" + notice + "]");
        Context conxt = Runtime.getInstance().getContext();
        Intent noticeIntent = new Intent(AppBuffer.LOCATIONCHAT_RECEIVER_ACTION);
        noticeIntent.putExtra("type", AppBuffer.NEEDCLOSE_RUTIMELOCATION);
        noticeIntent.putExtra("notice", notice);
        LocalBroadcastManager.getInstance(conxt).sendBroadcast(noticeIntent);
        Intent netIntent = new Intent(AppBuffer.SESSIONRECEIVER_ACTION);
        netIntent.putExtra("type", AppBuffer.NEEDCLOSE_RUTIMELOCATION);
        netIntent.putExtra("notice", notice);
        LocalBroadcastManager.getInstance(conxt).sendBroadcast(netIntent);
    }


    /**
     * Unlike the update path, a failed exit only logs and broadcasts nothing.
     */
    public static void exitCurLocationToServer(String teId, Double latitude, Double longitude) {
        LogEx.d(TAG, "exitCurLocationToServer() called with: teId = [" + teId + "], latitde = [" + latitude + "], longitude = [" + longitude + "]");
        Command command = Command.create("/lornevo/ISessionModule/exitLocationChat", teId, latitude, longitude);
        command.addOnCommandResultListener(new Command.OnCommandResultListener() {
            @Override
            public void onCommandResult(CommandResult result) {
                CommandResult.ResultType resultType = result.getResultType();
                switch (resultType) {
                    case Success:
                        LogEx.d(TAG, "exitCurLocationToServer success");
                        break;
                    case Failed:
                        LogEx.w(TAG, "exitCurLocationToServer result sm error");
                        break;
                    default:
                        break;
                }
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            LogEx.w(TAG, "exitCurLocationToServer error == " + e.getMessage());
        }
    }

    /**
     * 当前te详情收到更新通知或分享位置后处理实时位置共享逻辑
     *
     * @param teId
     * @param shareLocationNum
     */
    public static void dealWithRealtimeLocationAfterRecivedUpdateTopicEntityOrShareLocationEvent(String teId, int shareLocationNum) {
        LogEx.d(TAG, "dealWithRealtimeLocationAfterRecivedUpdateTopicEntityOrShareLocationEvent() called with: teId = [" + teId + "], shareLocationNum = [" + shareLocationNum + "]");
        // Active topics are checked first: a share count of zero or more for an active topic
        // becomes a type 103 broadcast to the session receiver, while a known topic that is not
        // active just stores the count on its TopicEntity. A negative count, or an id in neither
        // map, changes nothing.
        if (shareLocationNum >= 0 && Runtime.getInstance().getActiveTopicEntitiess().containsKey(teId)) {
            LogEx.d(TAG, "Counterpart te is active ");
            Context context = Runtime.getInstance().getContext();
            Intent intent = new Intent(AppBuffer.SESSIONRECEIVER_ACTION);
            intent.putExtra("type", 103);
            intent.putExtra("teId", teId);
            intent.putExtra("shareNum", shareLocationNum);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } else if (shareLocationNum >= 0 && Runtime.getInstance().getAllTopicEntity().containsKey(teId)) {
            LogEx.d(TAG, "Counterpart te is not active ");
            TopicEntity topicEntity = Runtime.getInstance().getAllTopicEntity().get(teId);
            // The map may hold null under a present key, so the entity is checked before the count
            // is set.
            if (topicEntity != null) {
                topicEntity.setShareLocation(shareLocationNum);
            }
        }
    }


    /**
     * @param teId             处理轮询更新位置与收到分享轮询更新位置返回增量更新的情况
     * @param shareLocationNum
     * @param list
     */
    public static void dealWithShareLocationEvent(String teId, int shareLocationNum, List<MarkerUser> list) {
        Log.d(TAG, "dealWithShareLocationEvent() called with: teId = [" + teId + "], shareLocationNum = [" + shareLocationNum + "], list.size = [" + (list != null ? list.size() : null) + "]");
        // Marker deltas are forwarded only when the count is positive, the topic is active and the
        // list has at least one entry; for example, count 3 with an empty list matches neither
        // branch and sends nothing.
        if (shareLocationNum > 0 && Runtime.getInstance().getActiveTopicEntitiess().containsKey(teId) && list != null && list.size() > 0) { // 轮询更新有内容增量更新
            Context context = Runtime.getInstance().getContext();
            Intent intent = new Intent(AppBuffer.LOCATIONCHAT_RECEIVER_ACTION);
            intent.putExtra("type", AppBuffer.LOCATIONCHAT_RECEIVED_SHARELOCATIONEVENT);
            intent.putExtra("teId", teId);
            intent.putExtra("shareNum", shareLocationNum);
            // The list is cast to Serializable for the extra, so a List implementation that is not
            // serializable would throw ClassCastException here.
            intent.putExtra("markusers", (Serializable) list);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } else if (shareLocationNum == 0 && Runtime.getInstance().getActiveTopicEntitiess().containsKey(teId)) {
            Context context = Runtime.getInstance().getContext();
            Intent intent = new Intent(AppBuffer.SESSIONRECEIVER_ACTION);
            intent.putExtra("type", 103);
            intent.putExtra("teId", teId);
            intent.putExtra("shareNum", shareLocationNum);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    public void sendBroadcast4NeedCloseRuntimeLocation(String teId) {
    }

}
