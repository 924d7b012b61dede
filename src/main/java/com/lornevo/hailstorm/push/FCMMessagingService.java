/*
 * Receives Firebase Cloud Messaging pushes and turns each data payload into one action.
 * onMessageReceived parses the "extra" JSON and picks a notification class from its eventType. It
 * then does one of four things: starts location reporting, clears all notifications, starts
 * HailStormService for calls and conferences, or passes the event to NotificationMana and counts
 * it in shared preferences. onNewToken stores each new registration token with an "FCM_" prefix
 * and sends the bare token to the server when a session id exists.
 */
package com.lornevo.hailstorm.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.lornevo.R;
import com.lornevo.fragment.AcuMain1Activity;
import com.lornevo.hailstorm.HailStormService;
import com.lornevo.hailstorm.notification.NotificationMana;
import com.lornevo.server.NotificationManagerCtl;
import com.lornevo.storage.SharePreferenceStorage;
import com.lornevo.util.AccountUtils;
import com.lornevo.util.DataUtil;
import com.lornevo.view.notifycation.AddNoteCommentNotifycation;
import com.lornevo.view.notifycation.AddNoteTopicNotifycation;
import com.lornevo.view.notifycation.AddTopicNotifycation;
import com.lornevo.view.notifycation.AddUrlEntityNotifycation;
import com.lornevo.view.notifycation.BaseNotifycation;
import com.lornevo.view.notifycation.BaseNotifycation.NotifycationEvent;
import com.lornevo.view.notifycation.ShareLocationNotifycation;
import com.lornevo.view.notifycation.VideoCalllStartNotifycation;
import com.lornevo.view.notifycation.WebRTCStartNotifycation;
import com.lornevo.view.util.json.Json;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.orhanobut.logger.Logger;

import java.util.Map;
import java.util.UUID;

public class FCMMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCMMessagingService";

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.t("FCMMessagingService").d("onCreate");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d(TAG, "onMessageReceived From: " + remoteMessage.getFrom());

        // Only data payloads are acted on; a push that carries only a notification payload just
        // reaches the logging at the end.
        if (remoteMessage.getData().size() > 0) {
            String msgId = remoteMessage.getMessageId();
            Map<String, String> dataMap = remoteMessage.getData();
            String title = dataMap.get("title");
            String collapseId = dataMap.get("collapseId");
            String extra = dataMap.get("extra");

            Logger.t("FCMMessagingService").d("receive message:" + remoteMessage.getData());
            // collapseId becomes the notification tag, so pushes that share a collapseId replace
            // each other on screen; without one, a random UUID keeps each notification separate.
            String tag = collapseId;
            if(tag == null) {
                tag = UUID.randomUUID().toString();
            }
            String topicId = dataMap.get("topicEntityId");
            JsonObject extraJson = Json.getInstance().fromJson(extra, JsonObject.class);
            boolean needCloseService = false;
            boolean cancelAll = false;

            BaseNotifycation baseNotifycation = null;
            // If extraJson is null or has no eventType, baseNotifycation stays null and cancelAll
            // stays false, so the flow reaches NotificationMana, which then shows nothing.
            JsonElement eventTypeEl = extraJson != null ? extraJson.get("eventType") : null;

            if (eventTypeEl != null) {
                // getAsInt throws if eventType is not numeric, and that exception ends the
                // handling of this message.
                int eventType = eventTypeEl.getAsInt();
                // Event types not listed here leave baseNotifycation null and both flags false.
                switch (eventType) {

                    // Both clear events only set cancelAll; no notification object is parsed for
                    // them.
                    case NotifycationEvent.ClEAR_NOTIFY:
                    case NotifycationEvent.ClEAR_NOTIFYCATION:
                        cancelAll = true;
                        break;

                    // A conference start parses no notification object; needCloseService routes it
                    // below to starting HailStormService.
                    case NotifycationEvent.START_CONFERENCE:
                        needCloseService = true;
                        break;

                    case NotifycationEvent.ADD_NOTE_TOPIC:
                        cancelAll = false;
                        // Each case parses the whole extra string again into the concrete class,
                        // so the subclass fields come from the same JSON as eventType.
                        baseNotifycation = Json.getInstance().fromJson(extra, AddNoteTopicNotifycation.class);
                        break;

                    case NotifycationEvent.ADD_TOPIC:
                        baseNotifycation = Json.getInstance().fromJson(extra, AddTopicNotifycation.class);
                        break;

                    case NotifycationEvent.ADD_NOTE_COMMENT:
                        cancelAll = false;
                        baseNotifycation = Json.getInstance().fromJson(extra, AddNoteCommentNotifycation.class);
                        break;

                    case NotifycationEvent.SHARE_LOCATION:
                        baseNotifycation = Json.getInstance().fromJson(extra, ShareLocationNotifycation.class);
                        cancelAll = false;
                        break;
                    case NotifycationEvent.VIDEO_CALL_START:
                        cancelAll = false;
                        baseNotifycation = Json.getInstance().fromJson(extra, VideoCalllStartNotifycation.class);
                        break;
                    case NotifycationEvent.ADD_URL_ENTITY:
                        baseNotifycation = Json.getInstance().fromJson(extra, AddUrlEntityNotifycation.class);
                        break;
                    case NotifycationEvent.WEBRTC_START:
                        cancelAll = false;
                        baseNotifycation = Json.getInstance().fromJson(extra, WebRTCStartNotifycation.class);
                        break;
                }
            }
            Logger.t("FCMMessagingService").d("baseNotifycation：" + baseNotifycation);

            // Branch order matters: a location share is checked before cancelAll, and cancelAll
            // before the service start, so each message takes exactly one of the four paths.
            if(baseNotifycation instanceof ShareLocationNotifycation) {
                Logger.t("FCMMessagingService").d("ShareLocationNotifycation：" + baseNotifycation);

                ShareLocationNotifycation notifycation = (ShareLocationNotifycation) baseNotifycation;
                // Location pushes start reporting through DataUtil and show no notification.
                DataUtil.startReportLocationService(notifycation.toLocationEntity());
                return ;
            } else if (cancelAll) {
                // Clearing returns at once, so a clear event never posts a new notification.
                NotificationManagerCtl.getInstance().cancelAllNotify();
                return ;
            } else {
                //如果是WEBRTC事件或视频通话，或者需要启动Service，则启动HailStormService
                if (baseNotifycation instanceof WebRTCStartNotifycation || baseNotifycation instanceof VideoCalllStartNotifycation || needCloseService) {
                    // Call and conference events start the service instead of posting a
                    // notification.
                    startService(new Intent(this, HailStormService.class));
                    return ;
                } else {

                    // Arguments line up by position: tag fills messageBody (tag and request code),
                    // title is the title and the data's "body" is the displayed text.
                    String msgBody = dataMap.get("body");

                    // fcm_N_count is read before and written after the call, so it rises by one
                    // for every message on this path, even when NotificationMana shows nothing for
                    // a null event.
                    int count = SharePreferenceStorage.getSharedPreferences().getInt("fcm_N_count", 0);
                    NotificationMana.getInstance().sendNotification(tag, title, msgBody, msgId, baseNotifycation);

                    SharePreferenceStorage.getSharedPreferences().edit().putInt("fcm_N_count", count + 1).apply();
                }
                Log.d(TAG, "onMessageReceived Message data payload: " + remoteMessage.getData());

            }


        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // The notification payload is only logged here and drives no action in this method.
            Log.d(TAG, "onMessageReceived Message Notification Title: " + remoteMessage.getNotification().getTitle()
                    + " Body: " + remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String newFCMPushToken) {
        Log.d(TAG, "onNewToken() called with: token = [" + newFCMPushToken + "]");
        dealWithNewFCMPushToken(newFCMPushToken);
    }

    private void dealWithNewFCMPushToken(String newFCMPushToken) {
        // The stored copy carries the "FCM_" prefix while the server receives the raw token, the
        // same convention as FCMPushUtil.getFCMPushTokenAsync.
        FCMPushUtil.saveFCMPushToken2Sp("FCM_" + newFCMPushToken);
        // Without a session id the token is only saved locally, and no server call is made.
        if (AccountUtils.isSidExist()) {
            PushUtil.updateNewToken2Server(newFCMPushToken);
        }
    }


    /**
     * Schedule async work using WorkManager.
     */
    private void scheduleJob(Data data) {
        OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(MessageFetchWorker.class)
                .setInputData(data)
                .build();
        WorkManager.getInstance().beginWith(work).enqueue();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Request code 0 with FLAG_ONE_SHOT means this PendingIntent can be sent only once; the
     * channel id comes from resources rather than the "chat" id used by NotificationMana.
     */
    private void sendNotification(String messageBody, String messageTitle, String messageContent, String messageId) {
        Intent intent = new Intent(this, AcuMain1Activity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(messageTitle)
                        .setContentText(messageContent)
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis())
                        .setSound(defaultSoundUri)
                        .setTicker("new message")
                        .setContentInfo("new message")
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "new message channel",
                    NotificationManager.IMPORTANCE_HIGH);
            if(notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }

        }

        if(notificationManager != null) {
            // As in NotificationMana, messageBody is the tag with the fixed id 0, so equal tags
            // replace each other.
            notificationManager.notify(messageBody, 0 /* ID of notification */, notificationBuilder.build());
        }
    }
}
