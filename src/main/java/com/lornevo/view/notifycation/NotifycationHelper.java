/*
 * Context wrapper that, when built on Android 8.0 or later, registers a notification channel with
 * high importance, using the id and name from the given NotificationChannelInfo.
 */
package com.lornevo.view.notifycation;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

public class NotifycationHelper extends ContextWrapper {

    public NotifycationHelper(Context base,NotificationChannelInfo channelInfo) {
        super(base);
        // NotificationChannel exists only from Android 8.0 (API 26); older versions build and
        // register no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Only the channel id and name are read from channelInfo here, and the importance is
            // fixed at IMPORTANCE_HIGH whatever the caller wants.
            NotificationChannel notificationChannel = new NotificationChannel(channelInfo.getChannelId(), channelInfo.getChannelName(),
                    NotificationManager.IMPORTANCE_HIGH);
            // Building the helper again with the same id is allowed. The system then keeps the
            // existing channel and does not raise or lower its importance.
            getSystemService(NotificationManager.class).createNotificationChannel(notificationChannel);
        }
    }

}
