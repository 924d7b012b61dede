/*
 * Application entry point that sets up shared runtime state, logging, storage and notification
 * channels once per process in onCreate, then watches activity and memory events to run a
 * background service only while the app is in use. When all UI is hidden, onTrimMemory schedules a
 * task that stops HailStormService after 60 seconds. If any activity resumes first, the lifecycle
 * callback cancels that pending task. Resumed activities, except the main, login and splash
 * screens, restart the service. The static context lets code without its own Context reach the
 * application instance.
 */
package com.lornevo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import com.lornevo.activities.CommonLoginActivity;
import com.lornevo.activities.SplashActivity;
import com.lornevo.activities.module.webrtcconferecne.WebRTCConferenceModule;
import com.lornevo.fragment.AcuMain1Activity;
import com.lornevo.hailstorm.HailStormService;
import com.lornevo.hailstorm.push.PushUtil;
import com.lornevo.messagecenter.EventListener;
import com.lornevo.messagecenter.event.DisconnectDemandEvent;
import com.lornevo.server.NotificationManagerCtl;
import com.lornevo.util.AcuServerConstant;
import com.lornevo.util.ConfUtil;
import com.lornevo.util.CrashHandler;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.view.logger.CustomDiskLogStrategy;
import com.lornevo.webrtc_conference.data.TCRuntime;
import com.calviren.ConferenceApplication;
import com.calviren.views.ConferenceActivity;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.CsvFormatStrategy;
import com.orhanobut.logger.DiskLogAdapter;
import com.orhanobut.logger.DiskLogStrategy;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.dradeza.CommandCenter;

// 监控记录 监控全局Activity状态
public class ChatApplication extends ConferenceApplication implements EventListener<DisconnectDemandEvent> {
    private static final String TAG = "ChatApplication";
    /**
     * Assigned in onCreate, so getContext returns null until that point.
     */
    private static Context context;

    /**
     * java.util.Timer runs the scheduled task on its own background thread, so stopService and the
     * state refresh in the task run off the main thread.
     */
    private Timer mTimer = new Timer();
    /**
     * Holds the last scheduled stop task so a later onActivityResumed can cancel it.
     */
    private TimerTask mTask;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        LogEx.d(TAG, "onTerminate in ChatApplication!");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        com.lornevo.runtime.Runtime.getInstance().setContext(this);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // 当前视图在栈顶、可操作、可见时的生命周期回调,及前台将被展示
            @Override
            public void onActivityResumed(Activity activity) {
            /* ConferenceActivity 没有当前会议时结束界面 */
            if (activity instanceof ConferenceActivity) {
                // A conference screen resumed with no current conference has nothing to show, so
                // it is finished below.
                if (TCRuntime.getCurTcConference() != null) {
                    // Only actions 112 and 113 clear the current conference and show a message;
                    // any other action leaves it in place.
                    switch (TCRuntime.getCurTcConference().getAction()) {
                        case 112:
                            TCRuntime.setCurTcConference(null);
                            Toast.makeText(activity, getResources().getString(R.string.conference_end), Toast.LENGTH_SHORT).show();
                            break;
                        case 113:
                            TCRuntime.setCurTcConference(null);
                            Toast.makeText(activity, getResources().getString(R.string.voip_call_answered_onother_device), Toast.LENGTH_SHORT).show();
                            break;
                    }
                } else {
                    activity.finish();
                }
            }
            Log.d(TAG, "onActivityResumed: 进入前台");
            // Returning to the foreground within the 60 second delay cancels the pending service
            // stop, so the connection stays up.
            if (mTask != null) {
                mTask.cancel();
            }

            // Every resumed activity except these three restarts the service, which also brings it
            // back after the delayed stop has run.
            if (!((activity instanceof AcuMain1Activity) || (activity instanceof CommonLoginActivity) || (activity instanceof SplashActivity))) {
                startService(new Intent(getContext(), HailStormService.class));
            }
        }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }
        });
        LogEx.d(TAG, "onCreate() in ChatApplication!");
        // Set after the lifecycle callbacks are registered but before any activity can resume, so
        // getContext inside the callbacks is already non-null.
        context = this;
        PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(true)  // Whether to show thread info or not
                .methodCount(2)         // How many method line to show
                .methodOffset(7)        // Hides internal method calls up to offset
                .tag("ChatLog")   // Global tag for every log
                .build();
        // isLoggable always returns true, so every priority and tag reaches logcat, whether or not
        // the build is a debug build.
        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy) {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return true;
            }
        });


        // getDir creates the app-private directory if needed, and the disk logger writes its files
        // there.
        File logfile = getDir("log", MODE_PRIVATE);
        Logger.t("ChatApplication").d("log file path:" + logfile.getAbsolutePath());
        // A dedicated thread keeps disk writes off the main thread; it must be started before
        // getLooper is called.
        HandlerThread ht = new HandlerThread("AndroidFileLogger." + logfile.getAbsolutePath());
        ht.start();
        // The third argument is 500 * 1024 = 512000.
        CustomDiskLogStrategy.WriteHandler handler = new CustomDiskLogStrategy.WriteHandler(ht.getLooper(), logfile.getAbsolutePath(), 500 * 1024);
        DiskLogStrategy logStrategy = new DiskLogStrategy(handler);
        CsvFormatStrategy formatStrategy2 = CsvFormatStrategy.newBuilder()
                .logStrategy(logStrategy)
                .tag("ChatLog")
                .build();
        // Second adapter, so every log call goes both to logcat and to the CSV files on disk.
        Logger.addLogAdapter(new DiskLogAdapter(formatStrategy2) {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return true;
            }
        });

        com.lornevo.runtime.Runtime.getInstance().setContext(this);
        // Prefers the newest token saved by the push code and falls back to the token stored by
        // DataUtil; TextUtils.isEmpty treats null and "" alike.
        String deviceToken = PushUtil.getLatestUpdatedAcuTokenFromSp();
        if (TextUtils.isEmpty(deviceToken)) {
            deviceToken = DataUtil.getDeviceTokenFromSp();
        }
        // Logs only whether a token exists, never its value.
        Logger.t("ChatApplication").d("device token present:" + !TextUtils.isEmpty(deviceToken));
        CommandCenter.getInstance();  // 初始化命令中心

        DataUtil.initProductAndDeviceInfo(this, deviceToken);

        // A failure creating the file directories is reported to the user with a toast instead of
        // stopping startup.
        try {
            DataUtil.initFileDirs();
        } catch (Throwable th) {
            Toast.makeText(getApplicationContext(), R.string.session_sdcard_disabled, Toast.LENGTH_LONG).show();
        }

        ConfUtil.initConf();
        // The crash handler is installed only after logging, directories and configuration are
        // ready.
        initCrashHelper(this);

        DataUtil.storageInit();

        LogEx.d(TAG, "called DataUtil.initLogical() in ChatApplication!");
        DataUtil.initLogical();
        // Loads values from shared preferences into the runtime, and the next two lines copy the
        // do-not-disturb set and the top-entity map into the Runtime singleton.
        DataUtil.initDataFromSp2Runtime(this);
        com.lornevo.runtime.Runtime.getInstance().setDoNotDisturbSet(DataUtil.getDoNotDisturbSet());
        com.lornevo.runtime.Runtime.getInstance().setTopDataMap(DataUtil.getTopEntityFromSp());
        DataUtil.dealWithDBOlderVersion();
        DataUtil.dealWithCheckVersionIfAutoInstalled();
        NotificationManagerCtl.getInstance().initChannelLogical();
        // the call screens of com.calviren reach the chat server through these hooks
        WebRTCConferenceModule.getInstance().bindConferenceConfig();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes in secondary dex files can be
        // loaded as soon as startup code needs them.
        MultiDex.install(this);
    }


    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_UI_HIDDEN arrives when the app's whole UI leaves the screen, so the service
        // is stopped only if the user stays away for the delay below.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            mTask = new TimerTask() {
                @Override
                public void run() {
                    stopService(new Intent(getContext(), HailStormService.class));
                    // Marks the service as stopped for other code that reads this shared flag.
                    AcuServerConstant.isServiceDestroy = true;
                    Log.d(TAG, "run: 关闭socket");
                    DataUtil.refreshConnectState(11);
                    mTask.cancel();
                }
            };
            // 60000 ms gives a 60 second grace period before the socket is closed.
            mTimer.schedule(mTask, 60000);
            Logger.t(TAG).d("onTrimMemory: TRIM_MEMORY_UI_HIDDEN");
        } else if (level == TRIM_MEMORY_BACKGROUND) {
            Log.d(TAG, "onTrimMemory: TRIM_MEMORY_BACKGROUND");
        }
    }

    /**
     *
     * 接收断网 断socket的消息
     * **/
    @Override
    public void onEvent(List<DisconnectDemandEvent> list) {
        // The event is only logged here; no disconnect is done.
        Logger.t(TAG).d("com.lornevo>>>>>>>>>>>>>>>>receive disconnection demand event");
    }

    public void initCrashHelper(Context context) {
        CrashHandler.getInstance().init(context);
    }
}
