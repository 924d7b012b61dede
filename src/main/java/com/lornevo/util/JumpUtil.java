/*
 * Builds explicit Intents that open app screens from an Activity: a web link viewer, a note
 * detail, a chat session, a call alert and the share forwarding screens. Each jump method checks
 * its arguments and, where an id must name a known entity, first looks it up in the Runtime
 * singleton's maps. On any miss it returns silently, so callers get no error. The call alert works
 * differently: it sends a command through CommandCenter and opens the alert screen only from the
 * command's result listener, once a Success result carries a WebRTCConfig.
 */
package com.lornevo.util;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.lornevo.activities.NoteDetailActivity;
import com.lornevo.activities.SessionActivity;
import com.lornevo.activities.TopicForwardNewActivity;
import com.lornevo.activities.WallBoardPostActivity;
import com.lornevo.activities.WebRTCAlertActivity;
import com.lornevo.activities.WebViewActivity;
import com.lornevo.data.WebRTCConfig;
import com.lornevo.data.msgs.UrlEntity;
import com.lornevo.runtime.Runtime;

import java.io.Serializable;
import java.util.ArrayList;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.dradeza.CommandResult;
import org.exception.MException;

/**
 * 跳转工具类
 *
 */

public class JumpUtil {

    private static final String TAG = "JumpUtil";

    /**
     * 跳转到网页链接详情
     */
    public static void jump2UeDetail(Activity activity, String ueId) {
        Log.d(TAG, "jump2UeDetail() called with: ac = [" + activity + "], ueId = [" + ueId + "]");
        if (ueId == null) {
            return;
        }

        if (activity == null) {
            return;
        }

        // Both the containsKey check and the null check below end the jump, so an unknown id, or a
        // key mapped to null, opens nothing.
        if (!Runtime.getInstance().getAllUrlEntity().containsKey(ueId)) {
            return;
        }

        UrlEntity ue = Runtime.getInstance().getAllUrlEntity().get(ueId);
        if (ue == null) {
            return;
        }

        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("modelType", "openweblink");
        intent.putExtra("ueType", ue.getType());
        // DataUtil formats the URL extra from the whole entity, while the id and type are passed
        // through raw beside it.
        intent.putExtra("url", DataUtil.formatUeUrl(activity, ue));
        intent.putExtra("ueId", ue.getId());
        activity.startActivity(intent);
    }


    /**
     * 跳转到笔记详情
     */
    public static void jump2NoteDetail(Activity activity, String teId, String noteId) {
        Log.d(TAG, "jump2NoteDetail() called with: ac = [" + activity + "], teId = [" + teId + "], noteId = [" + noteId + "]");
        if (activity == null) {
            return;
        }
        if (noteId == null) {
            return;
        }
        if (teId == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(activity, NoteDetailActivity.class);
        intent.putExtra("noteMsgId", noteId);
        intent.putExtra("teId", teId);
        // Marks the entry source as "from_notify" for the receiver; nothing opens unless the
        // activity and both ids are non-null.
        intent.putExtra("type_from", "from_notify");
        activity.startActivity(intent);
    }

    /**
     * 跳转到聊天详情
     */
    public static void jump2ChatDetail(Activity activity, String teId) {
        Log.d(TAG, "jump2ChatDetail() called with: ac = [" + activity + "], teId = [" + teId + "]");
        if (activity == null) {
            return;
        }

        if (teId == null) {
            return;
        }

        // Only ids already present in the Runtime topic map open a session, and the id is passed
        // on as "sessionId".
        if (!Runtime.getInstance().getAllTopicEntity().containsKey(teId)) {
            return;
        }

        Intent intent = new Intent(activity, SessionActivity.class);
        intent.putExtra("sessionId", teId);
        activity.startActivity(intent);
    }

    /**
     * 通话告警
     *
     */
    public static void jump2WebRtcAlert(Activity ac, String teId) {
        Log.d(TAG, "jump2WebRtcAlert() called with: ac = [" + ac + "], teId = [" + teId + "]");
        // teId goes into the command unchecked, and the screen opens later, when the command
        // center reports a result, not when this method returns.
        Command command = Command.create("/acucom/IMessageModule/joinWebRTC2Server", teId);
        command.addOnCommandResultListener(new Command.OnCommandResultListener() {
            @Override
            public void onCommandResult(CommandResult result) {
                CommandResult.ResultType resultType = result.getResultType();
                switch (resultType) {
                    case Success:
                        WebRTCConfig config = (WebRTCConfig) result.getResult();
                        Intent intent = new Intent(ac, WebRTCAlertActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("webRTCConfig", config);
                        ac.startActivity(intent);
                        break;
                    // Any result type other than Success, including failure, is dropped with no
                    // message or log.
                    default:
                        break;
                }
            }
        });

        try {
            // A send failure is only printed, so the caller never learns that the alert could not
            // start.
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享跳转 逻辑
     */
    public static void dealWithShareJumpLogical(Activity activity, Intent intent) {
        if (activity == null) {
            return;
        }
        // An intent without an extras bundle is ignored, since every value below is read from the
        // extras.
        if (intent == null || intent.getExtras() == null) {
            return;
        }

        String shareType = intent.getStringExtra("share_type");
        String shareContent = intent.getStringExtra("share_content");
        ArrayList fileList = (ArrayList) intent.getSerializableExtra("fileList");
        // When "toActivity" is absent it defaults to 2, which takes the else branch; only the
        // value 1 routes to the wall board post screen.
        int toActivity = intent.getIntExtra("toActivity", 2);
        boolean isAllImage = intent.getBooleanExtra("isAllImage", false); //分享进来的媒体是否全是图片

        Intent forwardIntent = new Intent();
        if (toActivity == 1) {
            forwardIntent.setClass(activity, WallBoardPostActivity.class);
        } else {
            forwardIntent.setClass(activity, TopicForwardNewActivity.class);
        }
        forwardIntent.putExtra("type", "shareFile");
        forwardIntent.putExtra("from_share", true);

        forwardIntent.putExtra("share_type", shareType);
        forwardIntent.putExtra("share_content", shareContent);
        // The four share values are copied through unchanged, with fileList cast back to
        // Serializable for putExtra; a missing extra is forwarded as null or false.
        forwardIntent.putExtra("fileList", (Serializable) fileList);
        forwardIntent.putExtra("isAllImage", isAllImage);
        activity.startActivity(forwardIntent);
    }
}
