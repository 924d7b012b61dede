/*
 * Tracks whether the notes timeline has unseen entries through two timestamps in the "lornevoUser"
 * preferences, and raises the related notifications and broadcasts. Each dealWith handler for add,
 * read, server and local-send events reads the stored times and moves one or both forward. On a
 * manual timeline refresh it can instead move latest back. It then sends a local TABBADGE
 * broadcast so the header icon can be redrawn, and the server-fetch path also reports the read
 * time through the command center. The remaining helpers fill sender fields on a locally sent
 * note, build image URLs that prefer local files, and open the note video player.
 */
package com.lornevo.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.ChatApplication;
import com.lornevo.R;
import com.lornevo.data.ImageNode;
import com.lornevo.data.MediaNode;
import com.lornevo.data.VideoNode;
import com.lornevo.data.msgs.NoteComment;
import com.lornevo.data.msgs.NoteMessage;
import com.lornevo.runtime.Runtime;
import com.lornevo.server.NotificationManagerCtl;
import com.lornevo.ui.mediaplayer.NoteVideoPlayer;

import java.util.ArrayList;
import java.util.List;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.dradeza.CommandResult;
import org.exception.MException;

public class NoteUtil {
    private static final String TAG = NoteUtil.class.getName();

    /**
     * Two timestamps live in the "lornevoUser" preferences. latestNoteTime is the newest note time
     * known. currentNoteTime is the newest one marked by read, send or server events. New notes
     * exist only while latest is ahead of current, and both default to 0.
     */
    public static boolean isNoteHadNew() {
        // Strictly greater is required: latest 500 and current 400 gives true, while latest 500
        // and current 500 gives false.
        long latestNoteTime = NoteUtil.getLatestNoteTime();
        long closestNoteTime = NoteUtil.getCurrentNoteTime();
        if (latestNoteTime > closestNoteTime) {
            return true;
        } else {
            return false;
        }
    }

    //最近的笔记更新时间
    public static long getLatestNoteTime() {
        //从sp中取出来最新的更新时间
        Context context = Runtime.getInstance().getContext();
        SharedPreferences preferences = context.getSharedPreferences("lornevoUser", Context.MODE_PRIVATE);
        long latestNoteTime = preferences.getLong("latestNoteTime", 0);
        return latestNoteTime;
    }

    //当前的笔记更新时间
    public static long getCurrentNoteTime() {
        Context context = Runtime.getInstance().getContext();
        SharedPreferences preferences = context.getSharedPreferences("lornevoUser", Context.MODE_PRIVATE);
        long currentNoteTime = preferences.getLong("currentNoteTime", 0);
        return currentNoteTime;
    }


    public static void updateLatestNoteTime(long latestNoteTime) {
        LogEx.d(TAG, "updateLatestNoteTime() latestNoteTime == " + TimeUtil.getStringDate(latestNoteTime));
        SharedPreferences.Editor editor = Runtime.getInstance().getContext().getSharedPreferences("lornevoUser", Context.MODE_PRIVATE).edit();
        editor.putLong("latestNoteTime", latestNoteTime);
        // commit writes synchronously and returns only after the write finishes, so a read
        // straight after this call sees the new value.
        editor.commit();
    }

    public static void updateCurrentNoteTime(long currentNoteTime) {
        LogEx.d(TAG, "updateCurrentNoteTime() latestNoteTime == " + TimeUtil.getStringDate(currentNoteTime));
        SharedPreferences.Editor editor = Runtime.getInstance().getContext().getSharedPreferences("lornevoUser", Context.MODE_PRIVATE).edit();
        editor.putLong("currentNoteTime", currentNoteTime);
        editor.commit();
    }

    public static void dealWithNewNote4Notify(NoteMessage noteMessage) {
        LogEx.d(TAG, "dealWithNewNote4Notify() ");
        Context context = Runtime.getInstance().getContext();
        String title = context.getString(R.string.product_name);
        // Unlike the comment variant below, this passes no detail text and false as the last
        // argument, and the body is the localized new-note text rather than the note's content.
        String text = noteMessage.getCreator().getName() + ": " + context.getString(R.string.new_note_notify_text);
        String id = noteMessage.getId();
        NotificationManagerCtl.getInstance().createNoteNotify(context, title, text, null, id, noteMessage.getTeId(), false);
    }

    public static void dealWithNewNoteComment4Notify(NoteComment noteComment) {
        LogEx.d(TAG, "dealWithNewNoteComment4Notify() ");
        Context context = Runtime.getInstance().getContext();
        String title = context.getString(R.string.product_name);
        // Body and detail text are built from the same creator name and comment content, so both
        // show identical text.
        String text = noteComment.getCreator().getName() + ": " + noteComment.getContent();
        String detailText = noteComment.getCreator().getName() + ": " + noteComment.getContent();
        NotificationManagerCtl.getInstance().createNoteNotify(context, title, text, detailText, noteComment.getNoteId(), noteComment.getTeId(), true);
    }

    //更新时间线icon,不需要联网获取数据。
    public static void dealWithAddEvent4RefreshTimeLineIcon(Long updateTime) {
        LogEx.d(TAG, "dealWithAddEvent4RefreshTimeLineIcon() updateTime == " + (updateTime != null ? TimeUtil.getStringDate(updateTime) : null));
        // Only a time newer than latest moves latest, and the icon is refreshed only if that time
        // is also ahead of current. Example: latest 100, current 100, event 150 sets latest to 150
        // and broadcasts; an event at 90 changes nothing.
        long latestNoteTime = NoteUtil.getLatestNoteTime();
        if (updateTime != null && updateTime > latestNoteTime) {
            updateLatestNoteTime(updateTime);
            long currentNoteTime = getCurrentNoteTime();
            if (updateTime > currentNoteTime) {
                sendBroadcast2RefreshTimeLineState();
            }
        }
    }

    //针对read的逻辑类型 更新时间线icon,不需要联网获取数据。
    public static void dealWithReadEvent4RefreshTimeLineicon(Long updateTime) {
        LogEx.d(TAG, "dealWithReadEvent4RefreshTimeLineicon() updateTime == " + (updateTime != null ? TimeUtil.getStringDate(updateTime) : null));
        // Current only moves forward, but the broadcast is sent for any non-null time, even when
        // current was already ahead and was left unchanged.
        long currentNoteTime = getCurrentNoteTime();
        if (updateTime != null && updateTime > currentNoteTime) {
            updateCurrentNoteTime(updateTime);
        }
        if (updateTime != null) {
            sendBroadcast2RefreshTimeLineState();
        }
    }


    /**
     * description:从服务器获取数据后 更新笔记时间及头部的icon
     *
     * @param updateTime
     * @param isFromTimeLineFragment true: 从笔记时间线手动刷新时调用
     */
    public static void dealWithUpdateTimeAfterGetDataFromServer(Long updateTime, boolean isFromTimeLineFragment) {
        LogEx.d(TAG, "dealWithUpdateTimeAfterGetDataFromServer() updateTime == " + (updateTime != null ? TimeUtil.getStringDate(updateTime) : null) + "  isFromTimeLine == " + isFromTimeLineFragment);
        // Both times are read before any write, so every branch below compares against the values
        // from before this call.
        long latestNoteTime = NoteUtil.getLatestNoteTime();
        long currentNoteTime = getCurrentNoteTime();
        // A server time newer than latest sets both latest and current to it, so no new-note state
        // remains, and the same time is reported to the server as read.
        if (updateTime != null && updateTime > latestNoteTime) {
            updateLatestNoteTime(updateTime);
            updateCurrentNoteTime(updateTime);
            sendBroadcast2RefreshTimeLineState();
            sendCurNoteReadTime2Server(updateTime);
        } else if (updateTime != null && updateTime == latestNoteTime && updateTime > currentNoteTime) {
            updateCurrentNoteTime(updateTime);
            sendBroadcast2RefreshTimeLineState();
            sendCurNoteReadTime2Server(updateTime);
        } else if (isFromTimeLineFragment && updateTime != null && updateTime < latestNoteTime) {
            //手动刷新得到的时间早于latest时间 则回退latest时间
            updateLatestNoteTime(updateTime);
            // Only latest is rolled back and current is left alone, so a current time above the
            // new latest makes isNoteHadNew return false.
            sendBroadcast2RefreshTimeLineState();
        }
    }

    public static void dealWithUpdateTimeAfterSendDataFromLocal(Long updateTime) {
        LogEx.d(TAG, "dealWithUpdateTimeAfterSendDataFromLocal() updateTime == " + (updateTime != null ? TimeUtil.getStringDate(updateTime) : null));
        // A local send moves current forward only and never touches latest, so sending a note
        // never creates new-note state.
        long currentNoteTime = getCurrentNoteTime();
        if (updateTime != null && updateTime > currentNoteTime) {
            updateCurrentNoteTime(updateTime);
            sendBroadcast2RefreshTimeLineState();
        }
    }


    public static void sendBroadcast2RefreshTimeLineState() {
        LogEx.d(TAG, "dealWithUpdateTimeAfterSendDataFromLocal()");
        Context context = ChatApplication.getContext();
        // Receivers have to match both the TABBADGE action and the type extra;
        // LocalBroadcastManager delivers only within this app's process.
        Intent intent = new Intent(AppBuffer.TABBADGE);
        intent.putExtra("type", AppBuffer.REFRESH_ACUMAINACTIVITY_TIMELINESTATE);
        //通知UI更新头部icon
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendBroadcast2RefreshNoteDetailUI(String noteId) {
        LogEx.d(TAG, "sendBroadcast2RefreshNoteDetailUI()");
        Context context = ChatApplication.getContext();
        Intent intent = new Intent(AppBuffer.NOTERECEIVER_ACTION);
        intent.putExtra("type", AppBuffer.NOTE_DETAIL_NEED_REFRESH_FROMSERVER);
        intent.putExtra("noteId", noteId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    public static void sendCurNoteReadTime2Server(Long curNoteTime) {
        LogEx.d(TAG, "sendCurNoteReadTime2Server() curNoteTime == " + TimeUtil.getStringDate(curNoteTime));
        // The result listener only logs, and a MException thrown by sendCommand is logged too.
        // Nothing is retried, and the preference times were already changed before this call, so a
        // failed report leaves local and server read times apart.
        Command command = Command.create("/acucom/INoteModule/sendReadTime2Server", curNoteTime);
        command.addOnCommandResultListener(result -> {
            CommandResult.ResultType resultType = result.getResultType();
            switch (resultType) {
                case Success:
                    LogEx.d(TAG, "sendCurNoteReadTime2Server success! curNoteTime= " + curNoteTime);
                    break;
                case Failed:
                    LogEx.d(TAG, "sendCurNoteReadTime2Server failed! curNoteTime= " + curNoteTime + " error= " + result.getError().getMessage());
                    break;
                default:
                    break;
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            LogEx.d(TAG, "sendCurNoteReadTime2Server failed! curNoteTime= " + curNoteTime + " error= " + e.getMessage());
        }
    }

    public static NoteMessage setDefaultParameAfterSendFromLocal(NoteMessage preNoteNoteMessage, String currentRoomID) {
        // A null message returns null. Otherwise the same instance is changed in place and
        // returned, with room id, terminal and current user filled in.
        if (preNoteNoteMessage == null) {
            return preNoteNoteMessage;
        }
        preNoteNoteMessage.setTeId(currentRoomID);
        preNoteNoteMessage.setTerminal(Runtime.getInstance().getTerminal());
        preNoteNoteMessage.setCreator(Runtime.getInstance().getCurrentUser());
        return preNoteNoteMessage;
    }

    public static ArrayList<String> filterImageUrlFromImageNode(String msgId, List<ImageNode> imageNodes) {
        // Each node maps to its local file path img_path + resourceId + ".jpg" when that file
        // exists. Otherwise it maps to a server URL that requests the larger dimension and passes
        // 0 for the other. Example: rh 800 and rw 600 gives "?w=0&h=800"; equal sizes take the
        // width branch.
        ArrayList<String> imageUrls = new ArrayList<>(0);
        String img_path = DataUtil.getImagePath(Utils.getSDAbsPath());
        // A null or empty node list returns an empty list, never null.
        if (null != imageNodes && imageNodes.size() > 0) {
            for (ImageNode imageNode : imageNodes) {
                String realUrl = img_path + imageNode.getResourceId() + ".jpg";
                if (!Utils.isFileIsExist(realUrl)) {
                    //本地不存在时从服务端获取图片
                    if (imageNode.getRh() > imageNode.getRw()) {
                        realUrl = Conf.getAcuChatServer() + "/rest/apis/note/" + msgId + "/upload/" + imageNode.getResourceId() + "?w=0" + "&h=" + imageNode.getRh();
                    } else {
                        realUrl = Conf.getAcuChatServer() + "/rest/apis/note/" + msgId + "/upload/" + imageNode.getResourceId() + "?w=" + imageNode.getRw() + "&h=0";
                    }
                }
                LogEx.d(TAG, "the url = " + realUrl);
                imageUrls.add(realUrl);
            }
        }
        return imageUrls;
    }

    public static void turn2NoteVideoPlaer(Context context, String msgId, VideoNode clikedVideoNode, List<MediaNode> msMediaNodes) {
        //存储当前msg中的videoNodes
        for (MediaNode mediaNode : msMediaNodes) {
            if (mediaNode instanceof VideoNode) {
                VideoNode vn = (VideoNode) mediaNode;
                Runtime.getInstance().getVideoNotes().put(vn.getId(), vn);
            }
        }
        Intent intent = new Intent(context, NoteVideoPlayer.class);
        intent.putExtra("isNeedShowGalleryIcon", false);
        intent.putExtra("clickedVideoNodeId", clikedVideoNode.getId());
        intent.putExtra("noteMsgId", msgId);
        context.startActivity(intent);
    }
}
