package com.lornevo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.lornevo.activities.SplashActivity;
import com.lornevo.storage.DbHelper;
import com.lornevo.util.ConfUtil;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

/**
 * Starts the program as Android would under Robolectric: the Application of the manifest, then
 * the launcher activity, following the screens it opens and running the services it starts,
 * against the server replacement (stubs/server) on a loopback port. Used by StartTest and by the README's start command
 * (ShowScreen).
 */
public class ProgramStart {

    private static StubServer server;
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static Application servicesOf;

    /** Starts the server replacement once, on a free loopback port. */
    public static synchronized StubServer server() throws Exception {
        if (server == null) {
            server = new StubServer(new File(System.getProperty("stubserver.dir", "stubs/server"), "users.properties"));
            server.start(0);
        }
        return server;
    }

    /**
     * Points the app's server settings that it reaches at start and login (login, account and web portal
     * servers) at the server replacement, as settings stored on the device, and reads them again as the
     * Application's onCreate does (Robolectric made the Application before the test could set them).
     */
    public static void pointAtServer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String host = "https://" + server().host();
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("host_sso", host)
                .putString("host_account", host).putString("host_ac_web", host).commit();
        ConfUtil.initConf();
    }

    /** As on a fresh install: nobody logged in, the app's database empty (its DbHelper lives as long as the JVM). */
    public static void freshInstall() {
        com.lornevo.runtime.Runtime.getInstance().reset(true);
        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
        try (Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                + " AND name NOT IN ('android_metadata', 'sqlite_sequence')", null)) {
            while (tables.moveToNext()) {
                db.delete(tables.getString(0), null, null);
            }
        }
    }

    /**
     * The launcher activity, then every screen it opens, until the screen stays. As on a fresh
     * start of the process nobody is logged in; the device has a back camera and its storage mounted, and lists
     * the app's task as running.
     */
    public static Activity launch() throws Exception {
        freshInstall();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(30,
                CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 8000000, 30,
                1920, 1080, MediaRecorder.AudioEncoder.AAC, 128000, 44100, 2));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        listTask(new ComponentName(RuntimeEnvironment.getApplication(), SplashActivity.class));
        // what androidx.startup's provider does on a device (Robolectric starts no providers)
        try {
            WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().build());
        } catch (IllegalStateException alreadyInitialized) {
            // started already
        }
        pointAtServer();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        return follow(splash.get(), 3000);
    }

    /** The app's task in the device's list of running tasks, with the given screen on top (NotifyUtil asks for the top one). */
    private static void listTask(ComponentName top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(RuntimeEnvironment.getApplication(), SplashActivity.class);
        task.topActivity = top;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /**
     * Runs the main looper (and lets background work go on) and opens each screen that the one
     * shown starts, until none opens for the given time; returns the screen shown last.
     */
    public static Activity follow(Activity current, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // runs what is due on the main thread, moving the clock on for delayed work
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            runStartedServices();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                current = Robolectric.buildActivity(cls, next).setup().get();
                listTask(next.getComponent());
                end = System.currentTimeMillis() + millis;
            } else {
                Thread.sleep(20);
            }
        }
        return current;
    }

    /** The services that the app started, as Android runs them: made once, then each start. */
    private static void runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (servicesOf != app) {
            end();
            servicesOf = app;
        }
        Intent intent;
        // a service that the app stopped (stopService, stopSelf) is destroyed; a later start makes a new one
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> stopped = intent.getComponent() == null ? null
                    : services.remove(intent.getComponent().getClassName());
            if (stopped != null) {
                stopped.destroy();
            }
        }
        for (String name : services.keySet().toArray(new String[0])) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                services.remove(name).destroy();
            }
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
                service = Robolectric.buildService(cls, intent).create();
                services.put(name, service);
            }
            service.withIntent(intent).startCommand(0, services.size());
        }
    }

    /**
     * Ends the services of the last start, as the end of its process would: their threads (the push channel)
     * would run on into the next start and its storage.
     */
    public static void end() {
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        services.clear();
    }

    /** Types the account and password into the login screen's fields and presses its button. */
    public static void login(Activity loginScreen, String account, String password) {
        ((EditText) find(loginScreen, "cchat_emal_edit")).setText(account);
        ((EditText) find(loginScreen, "cchat_pwd_edit")).setText(password);
        find(loginScreen, "cchat_login_tv").performClick();
    }

    public static View find(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        return activity.findViewById(id);
    }

    /** What the screen shows: its visible texts and controls, one a line, and those of a dialog open on it. */
    public static String describe(Activity activity) {
        StringBuilder sb = new StringBuilder("== " + activity.getClass().getName() + "\n");
        describe(activity.getWindow().getDecorView(), sb, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            sb.append("== dialog\n");
            describe(dialog.getWindow().getDecorView(), sb, 0);
        }
        return sb.toString();
    }

    private static void describe(View v, StringBuilder sb, int depth) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = null;
        if (v instanceof EditText) {
            EditText e = (EditText) v;
            line = "[field] " + (e.getText().length() > 0 ? e.getText() : "(" + e.getHint() + ")");
        } else if (v instanceof CompoundButton) {
            line = "[" + (((CompoundButton) v).isChecked() ? "x" : " ") + "] " + ((TextView) v).getText();
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            line = (v.isClickable() ? "[button] " : "[text] ") + ((TextView) v).getText();
        } else if (v instanceof ImageView && v.isClickable()) {
            line = "[image button] " + (v.getContentDescription() != null ? v.getContentDescription() : idName(v));
        } else if (!(v instanceof ViewGroup) && v.isClickable()) {
            line = "[control] " + idName(v);
        }
        if (line != null) {
            sb.append("  ".repeat(Math.min(depth, 20))).append(line).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                describe(g.getChildAt(i), sb, depth + (line != null ? 1 : 0));
            }
        }
    }

    private static String idName(View v) {
        try {
            return v.getId() == View.NO_ID ? v.getClass().getSimpleName() : v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return v.getClass().getSimpleName();
        }
    }
}
