/*
 * Keeps a conference call running as a started foreground service. onCreate builds an EGL context
 * and a WebRTCManager from it, and fetches the AudioManager. Each onStartCommand with an intent
 * reads the target name and conference, posts the foreground notification that reopens
 * ConferenceActivity, and subscribes to local conference broadcasts. An EXIT event calls hangUp,
 * which resets Bluetooth audio, clears the shared TCRuntime renderer and member state, shuts the
 * manager down and stops the service. onDestroy then removes the notification, disposes the
 * subscriptions and releases the EGL context.
 */
package com.calviren.views.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.calviren.cloud.R;
import com.calviren.data.ConferenceCaller;
import com.calviren.event.WebRTCConferenceEvent;
import com.calviren.event.WebRTCEventType;
import com.calviren.rx.RxLocalBroadcastReceiver;
import com.calviren.views.ConferenceActivity;
import com.calviren.views.util.Utils;
import com.calviren.views.webrtc.TCRuntime;
import com.calviren.views.webrtc.WebRTCManager;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Timer;
import java.util.TimerTask;

import org.webrtc.EglBase;

public class ConferenceNotifyForegroundService extends Service {

    private static final int REFRESH_TIME_GAP = 0;
    public static final String TAG = "ConferenceNotify";
    /**
     * Null until a start intent supplies "conference"; it is forwarded to ConferenceActivity
     * through getTurn2Intent.
     */
    private ConferenceCaller mConference;


    /**
     * Created in onCreate; exit shuts it down and sets it to null, so a second exit skips
     * shutDown.
     */
    private WebRTCManager mWebRTCManager;

    /**
     * Collects the broadcast subscriptions so onDestroy can dispose them together; each start with
     * an intent adds another one.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    private PendingIntent pendIntent;

    private EglBase rootEglBase;

    /**
     * Used as the notification title; the default stays unless the start intent carries a
     * "targetUserName" extra.
     */
    private String targetUserName = "Robin";

    /**
     * Switches audio to in-communication mode, then turns off and stops Bluetooth SCO only if it
     * is on; a NullPointerException inside the try is ignored.
     */
    private void releaseBuleetoothRes(){
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        boolean scoOn;
        try {
            scoOn = audioManager.isBluetoothScoOn();
            if (scoOn) {
                audioManager.setBluetoothScoOn(false);
                audioManager.stopBluetoothSco();
            }
        }catch (NullPointerException ex){
        }
    }

    /**
     * Clears the target of every renderer sink before the shared TCRuntime map and member list are
     * emptied, then passes sendCancel on to shutDown.
     */
    private void exit(boolean sendCancel) {
        for (WebRTCManager.ProxyVideoSink sink : TCRuntime.getRendererMap().values()) {
            sink.setTarget(null);
        }
        TCRuntime.getRendererMap().clear();
        TCRuntime.roomMembers.clear();

        if (mWebRTCManager != null) {
            mWebRTCManager.shutDown(sendCancel);
        }

        mWebRTCManager = null;
    }


    /**
     * Audio is reset first, then WebRTC is torn down, and stopSelf last, which leads to onDestroy.
     */
    public void hangUp(boolean sendCancel) {
        releaseBuleetoothRes();
        exit(sendCancel);
        stopSelf();
    }



    @Override
    public void onCreate() {
        super.onCreate();
        // Must exist before the manager, which is built from it; onDestroy releases it.
        rootEglBase = EglBase.create();
        mWebRTCManager = WebRTCManager.create(rootEglBase);
        // Set here so releaseBuleetoothRes and the speaker helpers have an AudioManager; setMode
        // in releaseBuleetoothRes sits outside its try.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        registerBroadcastReceiver();
    }


    private void initListener() {
        Disposable subscribe = RxLocalBroadcastReceiver.create(this, new IntentFilter(TCRuntime.ACTION_FROM_CONFERENCE))
                .subscribe(intent -> {
                    WebRTCConferenceEvent event = intent.getParcelableExtra("event");
                    // Only EXIT events act, and they hang up with sendCancel true.
                    if (event.getEventType() == WebRTCEventType.EXIT) {
                        hangUp(true);
                    }
                });

        mCompositeDisposable.add(subscribe);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a sticky restart, skips all setup, so no notification is posted and
        // no listener is added.
        if(intent != null){
            if(intent.getExtras() != null && intent.getExtras().containsKey("targetUserName")){
                targetUserName = intent.getStringExtra("targetUserName");
            }
            // Must be assigned before getTurn2Intent, which copies mConference into the activity
            // intent.
            mConference = (ConferenceCaller) intent.getSerializableExtra("conference");
            // Request code 1 with FLAG_UPDATE_CURRENT means later starts replace the extras of the
            // same PendingIntent rather than creating a new one.
            pendIntent = PendingIntent.getActivity(this, 1, getTurn2Intent(intent), PendingIntent.FLAG_UPDATE_CURRENT);
            createOrUpdateNotifyContent(pendIntent, null);
            initListener();
        }
        return super.onStartCommand(intent, flags, startId);
    }



    private Intent getTurn2Intent(Intent intent) {
        Intent toIntent = new Intent(this, ConferenceActivity.class);
        // NEW_TASK is required to start an activity from a service context.
        toIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        toIntent.putExtra("actionFrom", "f_service");
        toIntent.putExtra("conference", mConference);
        return toIntent;
    }

    /**
     * Sets voice-call volume to 15 without showing UI, and enables the speakerphone only when no
     * wired or A2DP headset is reported.
     */
    private void initAudioSpeaker() {
        if (audioManager != null) {
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 15, 0);
        }
        boolean isSpeakerPhoneasync = !Utils.isHaveHeadsetOn();
        dealWithSpeakerEnableChanged(isSpeakerPhoneasync);
    }


    private void dealWithSpeakerEnableChanged(boolean enable) {
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(enable);
        }
    }

    /**
     * The cancel type is ignored; any cancel just stops the service.
     */
    private void voipCancelLogical(Integer cancelType) {
        stopSelf();
    }



    /**
     * Builds a separate notification with the call_notify_view layout in the "foreground" channel,
     * creating the channel first on API 26 and above.
     */
    private Notification createRemoteView(PendingIntent intent) {
        RemoteViews mRemoteViews = new RemoteViews(getPackageName(), R.layout.call_notify_view);


        if (Build.VERSION.SDK_INT >= 26) {
            createNotificationChannel();
        }
        Notification notify = new NotificationCompat.Builder(this, "foreground")
                .setSmallIcon(R.drawable.ic_launcher_background)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setCustomContentView(mRemoteViews)
                .setContent(mRemoteViews)
                .setContentIntent(intent)
                .setChannelId("foreground")
                .build();
        return notify;
    }

    /**
     * Returns without posting if intent is null; a non-null timeText is appended after a space,
     * for example "01:05" gives the content string followed by " 01:05".
     */
    private void createOrUpdateNotifyContent(PendingIntent intent, String timeText) {
        if (intent == null) {
            return;
        }

        Notification.Builder builder = new Notification.Builder(this);

        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle(targetUserName);
        if (timeText == null) {
            builder.setContentText(getString(R.string.foreground_notify_content));
        } else {
            builder.setContentText(getString(R.string.foreground_notify_content) +" "+timeText );
        }
        builder.setContentIntent(intent);
        // Channels exist only from API 26, and recreating "foreground" with the same values has no
        // effect.
        if (Build.VERSION.SDK_INT >= 26) {
            createNotificationChannel();
            builder.setChannelId("foreground");
        }
        Notification notification = builder.build();
        createRemoteView(intent);
        // Always uses id 1, so later calls replace the same notification.
        startForeground(1, notification);

    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        // IMPORTANCE_MIN keeps the ongoing-call notification as unobtrusive as possible.
        NotificationChannel channel = new NotificationChannel("foreground", "conference running", NotificationManager.IMPORTANCE_MIN);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // true also removes the notification.
        stopForeground(true);
        mCompositeDisposable.dispose();
        // Guarded and nulled so the context is released at most once.
        if (rootEglBase != null) {
            rootEglBase.release();
            rootEglBase = null;
        }
    }


    private void registerBroadcastReceiver() {

    }
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }
    private AudioManager audioManager;
    private Timer audioTimer;
    private TimerTask audioTimrTask;

}
