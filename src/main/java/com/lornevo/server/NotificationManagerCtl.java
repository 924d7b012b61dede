/*
 * Builds, posts and cancels the app's notifications through a single instance. Most create methods
 * follow the same path: a NotifyUtil gate, a check that NotifyUtil returns a target activity,
 * length limits through mergeText, and a PendingIntent with "action" extras. They then call
 * initNotification for the common look, and add sound and vibration unless the server-set quiet
 * flag in AppBuffer is on. latestVibrateTime throttles alerts to one per second across
 * playAndVibrate and createNotify. acuNotifyId keeps chat and note entries from replacing each
 * other. On Android 8.0 and later, initChannelLogical should run before anything is posted,
 * because a notification sent to a channel that does not exist is not shown.
 */
package com.lornevo.server;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.lornevo.R;
import com.lornevo.activities.SplashActivity;
import com.lornevo.fragment.AcuMain1Activity;
import com.lornevo.runtime.Runtime;
import com.lornevo.ui.emojiutil.EmojiUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.EmojiParser;
import com.lornevo.util.LogEx;
import com.lornevo.util.NotifyUtil;
import com.orhanobut.logger.Logger;

public class NotificationManagerCtl {
    /**
     * Millisecond time of the last alert attempt; it starts at 0, so the first call always passes
     * the one-second check.
     */
    private long latestVibrateTime = 0;
    private static long LIMIT_VIRATE_TIME = 1 * 1000; // 1 seconds
    // 正常来说,同一个数字会覆盖上一次通知,假如没有通知栏就会丢失多条消息,所以我们用从0开始递增的顺序,来实现每次都是新通知
    private int acuNotifyId = 0;
    
    private static final String TAG = "NotificationManagerCtl";
    /**
     * Ids of the four channels that initChannelLogical creates and that initNotification passes to
     * the builder.
     */
    private static final String CHANNEL_ID_NOTE = "note";
    private static final String CHANNEL_ID_SPECIAL = "special";
    public static final String CHANNEL_ID_CHAT = "chat";
    public static final String CHANNEL_ID_FOREGROUND = "foreground";
    private static final String CHANNEL_NAME_NOTE = "acu note";
    private static final String CHANNEL_NAME_SPECIAL = "acu special";
    private static final String CHANNEL_NAME_CHAT = "acu chat";
    private static final String CHANNEL_NAME_FOREGROUND = "acu foreground";
    
    //震动模式：延迟100ms，震动100ms
    private long[] vibrate = {100, 100};
    /**
     * Overwritten by every create method before it builds its intent, so it holds whatever the
     * most recent call chose.
     */
    private Class targetActivity;
    
    /**
     * Values for the "action" and "action_target" extras. SESSIONACTIVITY goes with
     * singleHadUnreadTeId, NOTEDETAILACTIVITY with teId and noteId, and WEBVIEWACTIVITY with ueId
     * and specialNotifyId.
     */
    public static final String ACTION_NOTIFY = "notify";
    public static final String ACTION_TARGET_SESSIONACTIVITY = "SessionActivity";
    public static final String ACTION_TARGET_NOTEDETAILACTIVITY = "NoteDetailActivity";
    public static final String ACTION_TARGET_MAINACTIVITY = "AcuMainActivity";
    public static final String ACTION_TARGET_WEBVIEWACTIVITY = "WebviewActivity";
    
    /**
     * NORMAL is the fixed id of playAndVibrate's notification and ERRORTURN2LOGIN that of the
     * re-login notice. NOTE and NOTECOMMENT serve only as PendingIntent request codes in
     * createNoteNotify.
     */
    public static final int NORMAL_NOTIFYID = 0;
    public static final int ERRORTURN2LOGINNOTIFYID = 1;
    public static final int NOTE_NOTIFYID = 2;
    public static final int NOTECOMMENT_NOTIFYID = 3;
    
    public static final String NOTIFI_CONTENT_TITLE = "TITLE";
    public static final String NOTIFI_CONTENT_TEXT = "TEXT";
    public static final String NOTIFI_CONTENT_TICKERTEXT = "TICKERTEXT";
    
    /**
     * The instance is built when SingletonHolder is first loaded by this call, and class
     * initialization in the JVM makes that happen once.
     */
    public static NotificationManagerCtl getInstance() {
        return NotificationManagerCtl.SingletonHolder.INSTANCE;
    }
    
    /**
     * 当有新消息过来，播放声音震动即可
     */
    public void playAndVibrate(Context context) {
        // The check also moves latestVibrateTime, so even a rejected call restarts the one-second
        // window.
        if( !canPlayAndVibrate()) {
            return;
        }
        boolean enableVibrate = NotifyUtil.enableVibration();
        boolean enableSound = NotifyUtil.enableSound();
        NotificationManager notificationManager = getNotificationManager(context);
        Notification notification = null;
        // Below API 23 notification stays null, so nothing is changed or posted on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            notification = new NotificationCompat.Builder(context, CHANNEL_ID_CHAT)
                    .setWhen(System.currentTimeMillis())
                    .setTicker("new message")
                    .setContentTitle(null)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .build();
        }
        // Android 8.0以上的设置，对channel属性的设定
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On 8.0 and later, sound and vibration belong to the channel, so the chat channel is
            // edited here instead of the notification; if the channel was never created it is null
            // and left alone.
            NotificationChannel chatChannel = notificationManager.getNotificationChannel(CHANNEL_ID_CHAT);
            if (null != chatChannel) {
                if (enableVibrate) {
                    chatChannel.enableVibration(true);
                }
                if (enableSound) {
                    chatChannel.setSound(null, null);
                }
            }
        } else {
            // 8.0以下设定通知属性才有效
            if (enableSound && notification != null) {
                // Assignment, not OR, so this replaces any defaults the builder set.
                notification.defaults = Notification.DEFAULT_SOUND;
            }
            if (enableVibrate && notification != null) {
                notification.vibrate = vibrate;
            }
        }
        if (notification != null) {
            // The fixed id 0 makes each call replace the previous entry instead of stacking a new
            // one.
            notificationManager.notify(NORMAL_NOTIFYID, notification);
        }
    }
    
    /**
     * Returns false when called less than a second after the previous call, or when the server
     * asks for quiet. The timestamp moves before the quiet check, so a call silenced only by the
     * quiet flag still opens a new window.
     */
    private boolean canPlayAndVibrate() {
        long now = System.currentTimeMillis();
        boolean can = true;
        
        //限制上次声音震动通知在n秒以内，防止重复响动
        long duration = now - latestVibrateTime;
        // Example: calls at 0 ms, 600 ms and 1200 ms. The second is refused and stores 600, so the
        // third sees 600 ms and is refused too; steady traffic under a second apart stays silent.
        if (duration < LIMIT_VIRATE_TIME) {
            can = false;
            this.latestVibrateTime = now;
            return can;
        }

        this.latestVibrateTime = now;

        //是否需要静音
        if (isNeedQuiet()) {
            can = false;
            return can;
        }
        return can;
    }
    
    /**
     * Chat notification whose tap opens AcuMain1Activity; the target activity from NotifyUtil only
     * decides whether to post. A non-null teId points the tap at that session.
     */
    public void createNotify(Context context, CharSequence title, CharSequence text, CharSequence ticker, String teId) {
        if (!NotifyUtil.canNewTopicNotify()) {
            return;
        }
        Logger.t("Notification").d("receive message from ws send notification");
        targetActivity = NotifyUtil.getTargetActivity(context);
        if (targetActivity == null) {
            return;
        }
        // 通知栏展示的内容长度加以限制，并需要进一步考虑emoji字符超长问题
        CharSequence tempTitleTxt = NotifyUtil.mergeText(title, 100, null);
        CharSequence tempTxt = NotifyUtil.mergeText(text, 500, EmojiParser.getInstnce());
        CharSequence tempTickerTxt = NotifyUtil.mergeText(ticker, 500, EmojiParser.getInstnce());
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(context, AcuMain1Activity.class);
        // 点击该通知时跳转到AcuMain1Activity
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("action", ACTION_NOTIFY);
        if (teId != null) {
            // 如果只有一个未读te，则点击会跳入该te
            intent.putExtra("action_target", ACTION_TARGET_SESSIONACTIVITY);
            intent.putExtra("singleHadUnreadTeId", teId);
        } else {
            intent.putExtra("action_target", ACTION_TARGET_MAINACTIVITY);
        }
        // All intents built here are equal apart from their extras and use request code 0. They
        // therefore share one PendingIntent, and FLAG_UPDATE_CURRENT gives older entries that are
        // still showing the newest teId extras.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        Notification notification = initNotification(CHANNEL_ID_CHAT, context, tempTitleTxt, EmojiUtil.handlerEmojiTextEn(tempTxt, context), tempTickerTxt, pi);
        // Set when the notification is posted, not when it is tapped.
        AppBuffer.isFromNotify = true;
        boolean isNeedQuiet = isNeedQuiet();
        boolean enableVibrate = NotifyUtil.enableVibration();
        boolean enableSound = NotifyUtil.enableSound();
        //限制上次声音震动通知在n秒以内，防止重复响动
        long now = System.currentTimeMillis();
        long duration = now - latestVibrateTime;
        // Same one-second throttle as canPlayAndVibrate, on the same timestamp. A playAndVibrate
        // 500 ms earlier therefore leaves this notification silent, and the timestamp is updated
        // in both branches.
        if (duration < LIMIT_VIRATE_TIME) {
            this.latestVibrateTime = now;
        } else {
            this.latestVibrateTime = now;
            //是否需要静音
            if (!isNeedQuiet) {
                if (enableSound) {
                    notification.defaults = Notification.DEFAULT_SOUND;
                }
                if (enableVibrate) {
                    notification.vibrate = vibrate;
                }
            }
        }
        // The tag "test" plus a rising id gives every call a new entry. The counter wraps to
        // negative values after Integer.MAX_VALUE posts, and those ids are still distinct.
        getNotificationManager(context).notify("test", acuNotifyId++, notification);
    }
    
    /**
     * Like createNotify, but the tap opens the activity that NotifyUtil returns, there is no
     * ticker, and the result is always silent without moving the throttle timestamp.
     */
    public void updateTopicNotify(Context context, CharSequence title, CharSequence text, String teId) {
        LogEx.d(TAG, "updateTopicNotify() title= " + title + " text= " + text);
        if (!NotifyUtil.canNewTopicNotify()) {
            return;
        }
        targetActivity = NotifyUtil.getTargetActivity(context);
        if (targetActivity == null) {
            return;
        }
        // 通知栏展示的内容长度加以限制，并需要进一步考虑emoji字符超长问题
        CharSequence tempTitleTxt = NotifyUtil.mergeText(title, 100, null);
        CharSequence tempTxt = NotifyUtil.mergeText(text, 500, EmojiParser.getInstnce());
        Intent targerIntent = new Intent(context, targetActivity);
        targerIntent.putExtra("action", ACTION_NOTIFY);
        if (teId != null) {
            // 如果只有一个未读te，则点击会跳入该te
            targerIntent.putExtra("action_target", ACTION_TARGET_SESSIONACTIVITY);
            targerIntent.putExtra("singleHadUnreadTeId", teId);
        } else {
            targerIntent.putExtra("action_target", ACTION_TARGET_MAINACTIVITY);
        }
        AppBuffer.isFromNotify = true;
        // Request code 0 with an intent aimed at targetActivity, so all topic updates share one
        // PendingIntent and the latest extras win.
        PendingIntent targetPendingIntent = PendingIntent.getActivity(context, 0, targerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = initNotification(CHANNEL_ID_CHAT, context, tempTitleTxt, EmojiUtil.handlerEmojiText(tempTxt, context), null, targetPendingIntent);
        // Clearing vibrate and defaults removes any alert left by initNotification, whatever the
        // user or server settings are.
        notification.vibrate = null;
        notification.defaults = 0;
        getNotificationManager(context).notify("test", acuNotifyId++, notification);
        LogEx.d(TAG, "updateTopicNotify() done!");
    }
    
    /**
     * ueId must not be null, because its hashCode is taken below; the quiet flag is checked, but
     * the one-second throttle is not.
     */
    public void createSpecialNotify(Context context, CharSequence title, CharSequence text, CharSequence ticker, long timestamp, final String ueId) {
        if (!NotifyUtil.canNewTopicNotify()) {
            return;
        }
        targetActivity = NotifyUtil.getTargetActivity(context);
        if (targetActivity == null) {
            return;
        }
        // 通知栏展示的内容长度加以限制，并需要进一步考虑emoji字符超长问题
        CharSequence tempTitleTxt = NotifyUtil.mergeText(title, 100, null);
        CharSequence tempTxt = NotifyUtil.mergeText(text, 500, EmojiParser.getInstnce());
        // The hash is both the request code and the notification id, so a repeat for the same ueId
        // replaces its own entry and extras. Different ueIds with equal hashes, such as "Aa" and
        // "BB" (both 2112), share one slot.
        final int specialNotifyId = ueId.hashCode();
        Intent targerIntent = new Intent(context, targetActivity);
        targerIntent.putExtra("action", ACTION_NOTIFY);
        targerIntent.putExtra("ueId", ueId);
        targerIntent.putExtra("action_target", ACTION_TARGET_WEBVIEWACTIVITY);
        targerIntent.putExtra("specialNotifyId", specialNotifyId);
        AppBuffer.isFromNotify = true;
        PendingIntent targetPendingIntent = PendingIntent.getActivity(context, specialNotifyId, targerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        Notification notification = initNotification(CHANNEL_ID_SPECIAL, context, tempTitleTxt, tempTxt, null, targetPendingIntent);
        
        boolean isNeedQuiet = isNeedQuiet();
        
        //是否需要静音
        if (!isNeedQuiet) {
            if (NotifyUtil.enableSound()) {
                notification.defaults = Notification.DEFAULT_SOUND;
            }
            
            if (NotifyUtil.enableVibration()) {
                notification.vibrate = vibrate;
            }
        }
        getNotificationManager(context).notify(specialNotifyId, notification);
    }
    
    /**
     * canCommentNotify(isComment) decides whether note or comment notifications are wanted; the
     * tap opens the note detail target with teId and noteId.
     */
    public void createNoteNotify(Context context, CharSequence title, CharSequence text, CharSequence ticker, final String noteId, String teId, boolean isComment) {

        if (!NotifyUtil.canCommentNotify(isComment)) {
            return;
        }
        targetActivity = NotifyUtil.getTargetActivity(context);
        if (targetActivity == null) {
            return;
        }
        // 通知栏展示的内容长度加以限制，并需要进一步考虑emoji字符超长问题
        CharSequence tempTitleTxt = NotifyUtil.mergeText(title, 100, null);
        CharSequence tempTxt = NotifyUtil.mergeText(text, 500, EmojiParser.getInstnce());
        CharSequence tempTempTxt = NotifyUtil.mergeText(ticker, 500, EmojiParser.getInstnce());
        Intent targerIntent = new Intent(context, targetActivity);
        targerIntent.putExtra("action", ACTION_NOTIFY);
        targerIntent.putExtra("action_target", ACTION_TARGET_NOTEDETAILACTIVITY);
        targerIntent.putExtra("teId", teId);
        targerIntent.putExtra("noteId", noteId);
        AppBuffer.isFromNotify = true;
        // Comments use request code 3 and notes use 2. Every note notification therefore shares
        // one PendingIntent, and so does every comment one, and the newest teId and noteId apply
        // to older entries of the same kind.
        PendingIntent targetPendingIntent = PendingIntent.getActivity(context, isComment ? NOTECOMMENT_NOTIFYID : NOTE_NOTIFYID, targerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        Notification notification = initNotification(CHANNEL_ID_NOTE, context, tempTitleTxt, tempTxt, tempTempTxt, targetPendingIntent);
        
        //是否需要静音，评论不响铃不震动
        if (!isNeedQuiet() && !isComment) {
            if (NotifyUtil.enableSound()) {
                notification.defaults = Notification.DEFAULT_SOUND;
            }
            
            if (NotifyUtil.enableVibration()) {
                notification.vibrate = vibrate;
            }
        }
        // Untagged id from the same counter as chat, so notes never replace earlier notes.
        getNotificationManager(context).notify(acuNotifyId++, notification);
    }
    
    /**
     * 服务器端发送 Error Turn2Login 错误后，在通知栏提示用户
     */
    public void createNoticeNotify(Context context, CharSequence errorText) {
        LogEx.d(TAG, "createNoticeNotify() text= " + errorText);

        // This one skips the NotifyUtil gates and the target check; it always posts, opening
        // SplashActivity when tapped.
        boolean isNeedQuiet = isNeedQuiet();
        // 通知栏展示的内容长度加以限制，并需要进一步考虑emoji字符超长问题
        CharSequence tempTxt = NotifyUtil.mergeText(errorText, 500, EmojiParser.getInstnce());
        targetActivity = SplashActivity.class;
        Intent intent = new Intent(context, targetActivity);
        PendingIntent pi = PendingIntent.getActivity(context, ERRORTURN2LOGINNOTIFYID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The title comes from the product name through the Runtime context, not from the context
        // argument.
        Notification notification = initNotification(CHANNEL_ID_SPECIAL, context, Runtime.getInstance().getContext().getString(R.string.product_name), tempTxt, null, pi);

        //是否需要静音
        if (!isNeedQuiet) {
            if (NotifyUtil.enableSound()) {
                notification.defaults = Notification.DEFAULT_SOUND;
            }

            if (NotifyUtil.enableVibration()) {
                notification.vibrate = vibrate;
            }
        }
        // Fixed id 1, so a repeated notice replaces the last one and cancelNotify(1) removes it.
        getNotificationManager(context).notify(ERRORTURN2LOGINNOTIFYID, notification);
    }
    
    /**
     * 取消指定id所对应的通知栏,如果传的n 是0,就取消消息;是1,就取消强制下线;其他则取消对应id的通知
     */
    public void cancelNotify(int n) {
        // Every branch ends in cancel(n). cancel with an id reaches only entries posted without a
        // tag, so the "test"-tagged chat entries are removed only by cancelAllNotify.
        LogEx.d(TAG, "cancelNotify() notifyId= " + n);
        NotificationManager notificationManager = getNotificationManager(Runtime.getInstance().getContext());
        if (notificationManager != null) {
            if (n == NORMAL_NOTIFYID) {
                notificationManager.cancel(NORMAL_NOTIFYID);
            } else if (n == ERRORTURN2LOGINNOTIFYID) {
                notificationManager.cancel(ERRORTURN2LOGINNOTIFYID);
            } else {
                notificationManager.cancel(n);
            }
        }
    }
    
    public void cancelAllNotify() {
        LogEx.d(TAG, "cancelAllNotify()");
        NotificationManager notificationManager = getNotificationManager(Runtime.getInstance().getContext());
        if (notificationManager != null) {
            // Removes every notification this app has posted, tagged or not.
            notificationManager.cancelAll();
        }
    }
    
    /**
     * Read fresh on each call, so a change from the server takes effect on the next notification.
     */
    private boolean isNeedQuiet() {
        //是否需要静音由服务器端控制
        return AppBuffer.isNeedQuietFromServer;
    }
    
    private static final class SingletonHolder {
        private static final NotificationManagerCtl INSTANCE = new NotificationManagerCtl();
    }
    
    private NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
    
    /**
     * Common look for all create methods: app icon, colour, high priority, auto-cancel, content
     * intent and a white 1 s on, 1 s off light. Callers add sound and vibration afterwards.
     */
    private Notification initNotification(String channelID, Context context, CharSequence title, CharSequence body, CharSequence ticker, PendingIntent targetPendingIntent) {
        Notification notification = new NotificationCompat.Builder(context, channelID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                .setSound(null)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setColor(Color.parseColor("#1e7abf"))
                .setColorized(true)
                .setWhen(System.currentTimeMillis())
                .setTicker(ticker)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentInfo("new message")
                .setOnlyAlertOnce(true)
                // 单击了才删除消息
                .setContentIntent(targetPendingIntent)
                .build();
        
        // 通知点击后自动消失
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        //the number may not be displayed, depending on the launcher
        notification.number = 0;
        // On 8.0 and later the channel's light settings (red, from createNotificationChannel)
        // apply instead of these fields.
        notification.ledARGB = Color.WHITE;
        //led on 1s
        notification.ledOnMS = 1000;
        //led off 1s
        notification.ledOffMS = 1000;
        
        // The show-lights flag is added to the flags set so far, keeping auto-cancel.
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        // On API 21 and later an empty pattern means no vibration unless a caller later assigns
        // the vibrate field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            long[] nullVibrate = {};
            notification.vibrate = nullVibrate;
        }
        return notification;
    }
    
    /**
     * 初始化 Android 8.0 的 Notification Channel
     */
    public void initChannelLogical() {
        Log.d(TAG, "initChannelLogical: ");
        // Channels exist only from API 26. Creating a channel again with an existing id only
        // updates its name, so its other settings keep the values from the first creation.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Log.d(TAG, "initChannelLogical: cur sdk < 26 we will drop init notificationChannel");
            return;
        }
        // Chat gets a localized name and high importance; note and special use fixed names;
        // foreground is the only channel created without vibration.
        createNotificationChannel(CHANNEL_ID_CHAT, Runtime.getInstance().getContext().getString(
                R.string.message_channel), NotificationManager.IMPORTANCE_HIGH, true);
        createNotificationChannel(CHANNEL_ID_NOTE, CHANNEL_NAME_NOTE, NotificationManager.IMPORTANCE_DEFAULT, true);
        createNotificationChannel(CHANNEL_ID_SPECIAL, CHANNEL_NAME_SPECIAL, NotificationManager.IMPORTANCE_DEFAULT, true);
        createNotificationChannel(CHANNEL_ID_FOREGROUND, CHANNEL_NAME_FOREGROUND, NotificationManager.IMPORTANCE_DEFAULT, false);
    }
    
    private void createNotificationChannel(String channelId, String channelName, int importance, boolean needVibration) {
        Log.d(TAG, "createNotificationChannel: ");
        // Uses the Runtime context instead of taking one as an argument.
        Context context = Runtime.getInstance().getContext();
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        if (needVibration) {
            channel.enableVibration(true);
            channel.setVibrationPattern(vibrate);
        } else {
            channel.enableVibration(false);
        }
        channel.setShowBadge(true);
        // No channel has a sound. On 8.0 and later, posted notifications therefore play none,
        // whatever defaults the create methods set.
        channel.setSound(null, null);
        channel.enableLights(true);
        channel.setLightColor(Color.RED);
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (null != manager) {
            manager.createNotificationChannel(channel);
        }
    }
}
