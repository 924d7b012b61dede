/*
 * Builds and shows a local notification for a parsed push event, through a lazily created
 * singleton. sendNotification fills an Intent for AcuMain1Activity with the event type, the topic
 * id and, for note events, the note id. It wraps the Intent in a PendingIntent and posts it on the
 * "chat" channel. For AddTopicNotifycation events whose topic is already in Runtime's topic map,
 * it also enqueues a MessageFetchWorker with the topic id and sequence, so messages are fetched in
 * the background.
 */
package com.lornevo.hailstorm.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.lornevo.R;
import com.lornevo.fragment.AcuMain1Activity;
import com.lornevo.hailstorm.push.MessageFetchWorker;
import com.lornevo.runtime.Runtime;
import com.lornevo.view.notifycation.AddNoteTopicNotifycation;
import com.lornevo.view.notifycation.AddTopicNotifycation;
import com.lornevo.view.notifycation.BaseNotifycation;
import com.orhanobut.logger.Logger;

public class NotificationMana {

    private static final String TAG = "NotificationMana";

    private static NotificationMana mNotificationMana;

    private NotificationMana() {

    }

    /**
     * Creates the instance on the first call, and checks again inside the class lock so that two
     * threads racing past the first check do not each build one.
     */
    public static NotificationMana getInstance() {
        if(mNotificationMana == null) {
            synchronized (NotificationMana.class) {
                if(mNotificationMana == null) {
                    mNotificationMana = new NotificationMana();
                }
            }
        }

        return mNotificationMana;
    }

    /**
     * Hands topicId and seq to MessageFetchWorker as a one-time job that WorkManager runs in the
     * background; the worker fails at once if topicId is empty.
     */
    private void scheduleJob(Data data) {
        OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(MessageFetchWorker.class)
                .setInputData(data)
                .build();
        WorkManager.getInstance().beginWith(work).enqueue();
    }

    /**
     * messageBody is used as the notification tag and as the PendingIntent request code, not as
     * displayed text; messageContent is the text shown, and messageId is not read here.
     */
    public void sendNotification(String messageBody, String messageTitle, String messageContent, String messageId, BaseNotifycation baseNotifycation) {
        Context context = Runtime.getInstance().getContext();

        Intent intent = new Intent(context, AcuMain1Activity.class);
        // CLEAR_TOP together with SINGLE_TOP lets an existing AcuMain1Activity receive the intent
        // instead of a new copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // A null event returns before anything is shown, so a push with no parsed event gives no
        // notification.
        if(baseNotifycation == null) {
            return ;
        }

        if(baseNotifycation instanceof AddNoteTopicNotifycation) {
            String noteId = ((AddNoteTopicNotifycation) baseNotifycation).getNoteId();
            intent.putExtra("noteId", noteId);
        }

        // The event type is turned into a string by concatenation, so whatever reads this extra
        // gets text, not an int.
        intent.putExtra("eventType", baseNotifycation.getEventType() + "");
        intent.putExtra("topicId", baseNotifycation.getTopicEntityId());

        Logger.t(TAG).d("baseNotifycation:" + baseNotifycation);
        if(baseNotifycation instanceof AddTopicNotifycation) {

            String topicEntityId = baseNotifycation.getTopicEntityId();
            long seq = ((AddTopicNotifycation) baseNotifycation).getSeq();
            // The fetch is scheduled only for topics already held locally; an unknown topic still
            // gets a notification but no prefetch.
            Object isExit = Runtime.getInstance().getAllTopicEntity().get(topicEntityId);

            if(isExit != null) {
                scheduleJob(new Data.Builder()
                        .putString("topicId", baseNotifycation.getTopicEntityId())
                        .putLong("seq", seq)
                        .build());
            }


        }
        // The tag's hash as request code gives each shown notification a PendingIntent of its
        // own; FLAG_UPDATE_CURRENT refreshes the extras when a call with the same tag replaces it.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, messageBody.hashCode() /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, "chat")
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
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Calling createNotificationChannel again with the same id does not create a second
            // channel, so this runs on every notification.
            NotificationChannel channel = new NotificationChannel("chat",
                    context.getString(R.string.message_channel),
                    NotificationManager.IMPORTANCE_HIGH);
            if(notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }

        }

        if(notificationManager != null) {
            Logger.t("Notification").d("receive message from other push send notification");
            // The tag together with the fixed id 0 identifies the notification, so a later call
            // with the same messageBody replaces this one, while different tags stack up.
            notificationManager.notify(messageBody, 0 /* ID of notification */, notificationBuilder.build());
        }
    }
}
