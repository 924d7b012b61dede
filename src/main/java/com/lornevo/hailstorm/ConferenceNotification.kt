/*
 * Posts a conference call notification that rings with a bundled sound and opens the conference
 * screen when tapped. sendNotify stores the notification manager and sound URI in object fields.
 * On Android O and later it then registers the channel, and finally it builds and posts the
 * notification. Every call reuses one channel id and one notification id.
 */
package com.lornevo.hailstorm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioManager
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationCompat

import com.lornevo.R
import com.lornevo.messagecenter.event.conference.StartConferenceEvent
import com.calviren.data.ConferenceCaller
import com.calviren.views.ConferenceActivity

import java.io.Serializable

object ConferenceNotification {

    private lateinit var notificationManager: NotificationManager

    private lateinit var soundUri: Uri

    fun sendNotify(
        context: Context,
        title: String,
        content: String,
        conferenceBean: StartConferenceEvent.ConferenceBean,
        conferenceCaller: ConferenceCaller
    ) {
        // Both must be assigned before createNotificationChannel, which reads these lateinit fields.
        notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Resolves to the raw resource voip_calling inside this app's own package.
        soundUri = Uri.parse("android.resource://${context.packageName}/raw/voip_calling")

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel()
        }
        val openIntent =
            Intent(context, ConferenceActivity::class.java).apply {
                // The cast throws ClassCastException at runtime unless the caller object
                // implements Serializable.
                putExtra("conference", conferenceCaller as Serializable)
                putExtra("actionFrom", "answer")
                putExtra("enterCode", "")
                putExtra("url", "")
                putExtra("callType", conferenceBean.callType)
                putExtra("timeout", conferenceBean.wsConnectTimeout)
            }
        // Request code 0 with FLAG_UPDATE_CURRENT keeps one pending intent whose extras are
        // overwritten on each call.
        val pendingIntent: PendingIntent =
            PendingIntent.getActivity(context, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        // From Android O the channel's sound and importance take effect; the builder's sound
        // applies only on older versions.
        var notification = NotificationCompat.Builder(context, NotificationChannelId)
            .setContentTitle(title)
            .setContentText(content)
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentIntent(pendingIntent)
            .setTicker("new message")
            .setSound(soundUri, AudioManager.STREAM_RING)
            .build()

        // With the fixed id, a newer notification replaces one still showing.
        notificationManager.notify(Notifaction_Id, notification)
    }

    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            var notificationChannel = NotificationChannel(
                NotificationChannelId,
                NotificationChannelId,
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "start  conference"
                setSound(
                    soundUri,
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build()
                )
            }
            // If the channel already exists, Android keeps its sound and importance, so changing
            // them here needs a new channel id.
            notificationManager.createNotificationChannel(notificationChannel)
        }
    }

    /**
     * Serves as both the channel id and its user-visible name.
     */
    private const val NotificationChannelId = "conference"

    private const val Notifaction_Id = 1
}
