/*
 * Runs the app's main tabbed screen, where a bottom bar of up to six tabs swaps fragments into one
 * container. The selected tab's layout id is kept in index, changeFragment restyles the bar for
 * it, and initFragment then installs that tab's fragment. onCreate builds the views, registers two
 * broadcast receivers and event listeners, starts the background service, routes the launching
 * intent and asks the server for a newer version. The server's answer comes back on the main
 * thread through MyHandler and can open an update dialog. The receivers act on integer type codes
 * (badges, logout, connection title, forced re-login), and onDestroy undoes the registrations and
 * clears buffers shared in AppBuffer and Runtime.
 */
package com.lornevo.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.lornevo.R;
import com.lornevo.activities.CommonLoginActivity;
import com.lornevo.activities.WallBoardPostActivity;
import com.lornevo.data.AcuVersion;
import com.lornevo.data.VoipConfig;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.hailstorm.HailStormService;
import com.lornevo.messagecenter.EventListener;
import com.lornevo.messagecenter.event.AddTopicEvent;
import com.lornevo.messagecenter.event.SessionListChangedEvent;
import com.lornevo.messagecenter.event.SyncCommandEvent;
import com.lornevo.messagecenter.event.conference.StartConferenceEvent;
import com.lornevo.push.PushLibraryManager;
import com.lornevo.runtime.Runtime;
import com.lornevo.server.NewMessageReceiver;
import com.lornevo.server.NotificationManagerCtl;
import com.lornevo.storage.SharePreferenceStorage;
import com.lornevo.ui.util.OnDoubleClickListener;
import com.lornevo.ui.util.ToastHelper;
import com.lornevo.util.AcuServerConstant;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.JumpUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.NoteUtil;
import com.lornevo.util.ServicePerUtil;
import com.lornevo.util.Utils;
import com.lornevo.view.logger.DeleteLogWorker;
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
import com.calviren.data.ConferenceCaller;
import com.calviren.data.MemberBean;
import com.calviren.views.ConferenceActivity;
import com.calviren.views.webrtc.TCRuntime;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.orhanobut.logger.Logger;

import io.reactivex.disposables.CompositeDisposable;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.exception.MException;

import retrofit2.Retrofit;

/**
 * Listens for clicks on the six tab layouts and for SessionListChangedEvent batches, which it
 * registers for in initListener once a logged-in user is found.
 */
public class AcuMain1Activity extends AppCompatActivity implements View.OnClickListener, EventListener<SessionListChangedEvent> {

    /**
     * Layout id of the selected tab, which starts as the messages tab. onClick, the
     * FROMNOTIFY_CLICK message and deelWithServiceNo compare against it, and changeFragment is the
     * only place that writes it.
     */
    @SuppressLint("NonConstantResourceId")
    private int index = R.id.acumain_buttom_messageLl;
    public static final String TAG = "AcuMain1Activity";
    /**
     * The first two are message codes for mainHandler, and SHOW_VERSION_NEW_DIALOG is the id that
     * checkIfShowNewVersionNotice passes to showDialog and onCreateDialog checks for.
     */
    private final static int FROMNOTIFY_CLICK = 11;
    private final static int CHECKVERSION_FROMSERVER_SUCCESS = 13;
    private final static int SHOW_VERSION_NEW_DIALOG = 14;

    private FragmentManager fragmentManager;

    //底部6个布局
    private LinearLayout messageLl;
    private LinearLayout contactListLl;
    private LinearLayout notifyLl;
    private LinearLayout vedioLl;
    private LinearLayout myLl;
    private LinearLayout settingLl;
    //6个imageView
    ImageView messageIv;
    ImageView contactListIv;
    ImageView notifyIv;
    ImageView vedioIv;
    ImageView myIv;
    ImageView settingIv;

    //6个文字view
    private TextView messageTv;
    private TextView contactListTv;
    private TextView notifyTv;
    private TextView vedioTv;
    private TextView settingTv;

    private TextView myTv;

    /**
     * unreadNoIv is the notify tab's dot for new timeline notes, vedioUnreadIv is the video tab's
     * dot for pending service entries, and unreadMessageTv shows the unread message count on the
     * messages tab.
     */
    ImageView unreadNoIv;
    ImageView vedioUnreadIv;
    private TextView unreadMessageTv;
    //fragment
    private ChatListFragment mixListFragment;
    private ContactsListFragment addressListFragment;
    private NoteListFragment noteListFragment;
    private GchatSettingFrasgment settingFragment;
    private ServiceFragment serviceFragment;
    private MyFragment myFragment;
    /**
     * Set as the support action bar in initView, and its title follows the connection state in
     * refreshTitle4ConnectLogical.
     */
    public Toolbar mTb;
    private ActionReciver reciver;
    private ActivonReciverEx receiverEx;
    private Retrofit mRetrofit;
    private View buttomLayout;
    /**
     * Time when the connection state 10 was first seen, set on the first call that sees it. The
     * disconnected title appears only once more than two minutes have passed since then.
     */
    private Long curtime;
    /**
     * Title of the selected tab, set in initFragment. refreshTitle4ConnectLogical puts it back on
     * the toolbar once the connection state is 12.
     */
    private String title;
    /**
     * True while the timeline has a note newer than the one last seen. It drives the visibility of
     * unreadNoIv in showTimelineUnreadIv.
     */
    public boolean isTimeLineHadNew = false;
    /**
     * Unread message count shown on the messages tab. It is seeded from the stored topics in
     * initData and replaced by type 12 broadcasts.
     */
    private int localUnreadNo = 0;

    /**
     * Posts the server's version result and notification-click work to the main thread, and holds
     * the activity only weakly.
     */
    private MyHandler mainHandler = new MyHandler(this);
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * Request code for the battery optimization screen. onActivityResult shows a toast when that
     * screen comes back cancelled.
     */
    private static final int REQUEST_IGNORE_BATTERY_CODE =12;

    /** Posts the notifications of new topics; one for the process, so it is registered once. */
    private static final NewMessageReceiver NEW_MESSAGE_RECEIVER = new NewMessageReceiver();

    /**
     * When bound, it hands each event batch from the service to the
     * "/lornevo/IEventModule/processEvents" command and sets enableOffLine. On disconnect it drops
     * the listener again.
     */
    private ServiceConnection hailStormServiceConnection = new ServiceConnection() {
        HailStormService.ReceiveEventBinder eventReceiver;

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            eventReceiver = (HailStormService.ReceiveEventBinder) service;
            eventReceiver.setEventListener(events -> {
                try {
                    CommandCenter.getInstance().executeCommand("/lornevo/IEventModule/processEvents", events);
                } catch (MException e) {
                    e.printStackTrace();
                }
            });
            // Set to true here, while initAppConfigure sets it to false when a logged-in user is
            // found, so whichever of the two runs last wins.
            AppBuffer.enableOffLine = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears the listener before dropping the binder so that the service stops calling
            // into this connection.
            eventReceiver.setEventListener(null);
            eventReceiver = null;
        }
    };

    /**
     * Only a cancelled result for REQUEST_IGNORE_BATTERY_CODE gets a response, a short toast
     * asking the user to allow the exemption; every other result is left to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED) {
            if (requestCode == REQUEST_IGNORE_BATTERY_CODE) {
                Toast.makeText(this, R.string.request_battery_optimization, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns true when the system reports this package as exempt from battery optimizations. It
     * also returns true when no PowerManager is available, so callers treat that case as already
     * exempt.
     */
    public static boolean isIgnoringBatteryOptimizations(Activity activity) {
        String   packageName = activity.getPackageName();
        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            return  powerManager.isIgnoringBatteryOptimizations(packageName);
        }
        return true;
    }

    /**
     * From API 23 it opens the system prompt for exempting this package from battery
     * optimizations, but only when the package is not exempt yet. Any exception while building or
     * starting the intent is printed and ignored.
     */
    public static void isIgnoreBatteryOption(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Intent intent = new Intent();
                String packageName = activity.getPackageName();
                PowerManager pm = (PowerManager) activity.getSystemService(Activity.POWER_SERVICE);
                if (pm != null && !pm.isIgnoringBatteryOptimizations(packageName)) {
                    intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                    // Only the last setAction takes effect, so the intent carries
                    // ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS together with the package URI
                    // set below.
                    intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + packageName));
                    // The result comes back through onActivityResult with
                    // REQUEST_IGNORE_BATTERY_CODE.
                    activity.startActivityForResult(intent, REQUEST_IGNORE_BATTERY_CODE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Sets up the screen in a fixed order. initView must run before initData because
     * changeFragment restyles views that initView looks up. judgeLogic inside initAppConfigure may
     * call finish() when no user is logged in, but the rest of this method still runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acumain1);
        //设置当前版本号;
        String version4SharedPreference = Utils.getCurVersionCode(this);
        // Stores the running version string under "last_version" in the config preferences on
        // every create.
        SharePreferenceStorage.getConfigSharedPreferences()
                .edit().putString("last_version", version4SharedPreference).apply();
        // Only logs the frame size of the high-quality camcorder profile.
        CamcorderProfile camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
        // null on a device without a back-facing camera
        if (camcorderProfile != null)
            Logger.d("video" + camcorderProfile.videoFrameHeight + "::" + camcorderProfile.videoFrameWidth);

        // Dynamic shortcuts need API 25, which the inner check ensures. setDynamicShortcuts
        // replaces the whole dynamic list with this single "create note" shortcut, which opens
        // WallBoardPostActivity with postType "note" and isTimeLine true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
                Intent intent = new Intent(this, WallBoardPostActivity.class).setAction("create note");
                intent.putExtra("postType", "note");
                intent.putExtra("isTimeLine", true);
                ShortcutInfo shortcut = new ShortcutInfo.Builder(this, "create note")
                        .setShortLabel(getString(R.string.create_note))
                        .setIcon(Icon.createWithResource(this, R.drawable.notelist_show))
                        .setIntent(intent)
                        .build();
                shortcutManager.setDynamicShortcuts(Collections.singletonList(shortcut));
            }
        }
        // Queues a one-time DeleteLogWorker run on every create of this activity.
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(DeleteLogWorker.class)
                .build();
        WorkManager.getInstance().beginWith(request).enqueue();
        // Only the build whose oem_name string is "dga" gets a black status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (getString(R.string.oem_name).equals("dga"))
                getWindow().setStatusBarColor(Color.BLACK);
        }


        // initData needs the views and the fragment manager, and it picks the initial tab from
        // index.
        initView();
        initData();
        if (isIgnoringBatteryOptimizations(this)) {
            isIgnoreBatteryOption(this);
        }
        // Flags Runtime to send access data, on every create.
        Runtime.getInstance().setNeedSendAccessData(true);
        initAppConfigure();
        // Routes the launching intent, so a notification or share that started the app opens its
        // target right away.
        turn2Logical(getIntent());
        DataUtil.dealWithIsNeedChangePWDLogical(this);
        checkAppPermissionLogical();
        checkNewVersionFromServerLogical();
        checkSsIgnoreBatteryOption(this);
    }

    /**
     * Looks up every bottom-bar view, hides both unread dots at first and picks which tabs show
     * based on the oem_name string resource.
     */
    private void initView() {
        buttomLayout = findViewById(R.id.acumain_buttom_Ll);
        messageLl = findViewById(R.id.acumain_buttom_messageLl);
        contactListLl = findViewById(R.id.acumain_buttom_contactListLl);
        notifyLl = findViewById(R.id.acumain_buttom_notifyLl);
        vedioLl = findViewById(R.id.acumain_buttom_vedioLl);
        myLl = findViewById(R.id.acumain_buttom_myLl);
        settingLl = findViewById(R.id.acumain_buttom_settingLl);

        mTb = findViewById(R.id.tb);
        setSupportActionBar(mTb);

        messageIv = findViewById(R.id.acumain_buttom_messageIv);
        unreadMessageTv = findViewById(R.id.acumain_unread_messageTv);
        contactListIv = findViewById(R.id.acumain_buttom_contactListIv);
        notifyIv = findViewById(R.id.acumain_buttom_notifyIv);
        unreadNoIv = findViewById(R.id.acumain_buttom_notify_unreadIv);
        unreadNoIv.setVisibility(View.GONE);
        vedioIv = findViewById(R.id.acumain_buttom_vedioIv);
        vedioUnreadIv = findViewById(R.id.acumain_buttom_vedio_unreadIv);
        vedioUnreadIv.setVisibility(View.GONE);
        myIv = findViewById(R.id.acumain_buttom_myIv);
        settingIv = findViewById(R.id.acumain_buttom_settingIv);

        messageTv = findViewById(R.id.acumain_buttom_messageTv);
        contactListTv = findViewById(R.id.acumain_buttom_contactListTv);
        notifyTv = findViewById(R.id.acumain_buttom_notifyTv);
        vedioTv = findViewById(R.id.acumain_buttom_vedioTv);
        myTv = findViewById(R.id.acumain_buttom_myTv);
        settingTv = findViewById(R.id.acumain_buttom_settingTv);

        String oem_name = getString(R.string.oem_name);
        // The oblerex, cat and mixin builds show the video and my tabs and hide setting, while
        // other builds do the reverse. Messages, contacts and notify always show.
        if ("oblerex".equals(oem_name) || "cat".equals(oem_name) || "mixin".equals(oem_name)
        ) {
            settingLl.setVisibility(View.GONE);
            vedioLl.setVisibility(View.VISIBLE);
            myLl.setVisibility(View.VISIBLE);
        } else {
            settingLl.setVisibility(View.VISIBLE);
            vedioLl.setVisibility(View.GONE);
            myLl.setVisibility(View.GONE);
        }

        messageLl.setOnClickListener(this);
        contactListLl.setOnClickListener(this);
        notifyLl.setOnClickListener(this);
        vedioLl.setOnClickListener(this);
        myLl.setOnClickListener(this);
        settingLl.setOnClickListener(this);
        // A touch listener sits alongside the click listener so that a double tap on the messages
        // tab reaches the chat list fragment, if it has been created.
        messageLl.setOnTouchListener(new OnDoubleClickListener(() -> {
            if (mixListFragment != null) {
                mixListFragment.onDoubleClicked();
            }
        }));
    }

    /**
     * Picks the initial tab from index, styling it with changeFragment before initFragment commits
     * its fragment, and then loads the timeline flag and the unread count.
     */
    private void initData() {
        fragmentManager = getSupportFragmentManager();
        title = getString(R.string.buttom_message);
        changeFragment(index);
        initFragment(index);
        DataUtil.initMaxTvLengthData(this);
        isTimeLineHadNew = NoteUtil.isNoteHadNew();
        int allUnreadNo = DataUtil.getAllTopicEntryUnreadNo();
        // Seeds the badge only while no count has arrived yet. For example, 0 local and 5 stored
        // gives localUnreadNo 5 and a badge reading "5", while 0 stored leaves the badge hidden.
        if (localUnreadNo == 0 && allUnreadNo > 0) {
            localUnreadNo = allUnreadNo;
            unreadTvShow();
        }
    }

    /**
     * Listener registration and enableOffLine = false happen only with a logged-in user. reciver
     * is created and registered once (onResume does it only when it is missing), and onDestroy
     * unregisters both receivers.
     */
    private void initAppConfigure() {
        if (judgeLogic()) {
            initListener();
            AppBuffer.enableOffLine = false;
        }
        IntentFilter filter = new IntentFilter(AppBuffer.TABBADGE);
        if (reciver == null)
            reciver = new ActionReciver();
        LocalBroadcastManager.getInstance(this).registerReceiver(reciver, filter);

        IntentFilter filterEx = new IntentFilter(AppBuffer.SESSIONRECEIVER_ACTION);
        // A new receiverEx is made on each call. onDestroy unregisters whichever one is held at
        // that time.
        receiverEx = new ActivonReciverEx();
        // type 99 comes as the app's own ordered broadcast (VoipUtil.sendBroadCast2OpenNewVideoCall)
        ContextCompat.registerReceiver(this, receiverEx, filterEx, ContextCompat.RECEIVER_NOT_EXPORTED);

        // onResume starts the service again. Repeated startService calls go to the running service
        // instead of creating a second one.
        startService(new Intent(this, HailStormService.class));
        ToastHelper.getInstance().init(this);
        // Other code can read this flag to know the main screen exists. onDestroy sets it back to
        // false.
        AppBuffer.isMainActivityAlive = true;
    }

    /**
     * Tells the WebRTC activity, through a local broadcast with type 234, that it should close.
     * turn2Logical sends it when the overlay permission is missing.
     */
    private void sendBroadCast4NeedCloseWebRtcActivity() {
        Intent intent = new Intent(AppBuffer.WEBRTC_ACTIVITY_ACTION);
        intent.putExtra("type", 234);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    //检查APP是否有权限
    private void checkAppPermissionLogical() {
        // Stores in AppBuffer whether the app holds READ_EXTERNAL_STORAGE, for other screens to
        // read.
        AppBuffer.permReadExternalStorage = Utils.checkAppPointPermission("android.permission.READ_EXTERNAL_STORAGE");
    }

    /**
     * 检查服务端是否有新版本
     */
    private void checkNewVersionFromServerLogical() {
        String curVersionStr = Utils.getCurVersionCode(this);
        // Takes the part after the last dot as the build index. For example "3.2.15" gives "15",
        // and a string with no dot gives the whole string, because lastIndexOf returns -1 and
        // substring then starts at 0.
        String curIndex = curVersionStr.substring(curVersionStr.lastIndexOf(".") + 1, curVersionStr.length());
        getVersionFromServer(curIndex);
    }


    /**
     * Request to ignore battery optimizations.
     */
    public void checkSsIgnoreBatteryOption(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                String packageName = activity.getPackageName();
                PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
                Intent intent = new Intent();
                if (pm != null && !pm.isIgnoringBatteryOptimizations(packageName)) {
                    intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + packageName));
                    try {
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        LogEx.d(TAG, "checkSsIgnoreBatteryOption: activity.startActivity(intent) error == " + e.getMessage());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Installs the fragment for the given tab and sets title to match it. replace drops whatever
     * fragment the container held before, and an id that matches no case changes nothing.
     */
    private void initFragment(int id) {
        getSupportActionBar();
        switch (id) {
            case R.id.acumain_buttom_messageLl:
                title = getString(R.string.buttom_message);

                if (mixListFragment == null) {
                    mixListFragment = new ChatListFragment();
                }
                // commitAllowingStateLoss lets the switch happen even after the state has been
                // saved, for example when the handler's FROMNOTIFY_CLICK message arrives late, at
                // the cost of the switch possibly not being restored.
                fragmentManager.beginTransaction()
                        .replace(R.id.acumain_fl, mixListFragment)
                        .commitAllowingStateLoss();
                break;
            case R.id.acumain_buttom_notifyLl:
                // Opening the notify tab hides its unread dot, whatever the state of
                // isTimeLineHadNew.
                unreadNoIv.setVisibility(View.GONE);
                title = getString(R.string.acu_notify_title);

                // A new instance is built on each visit, unlike the cached fragments of the other
                // tabs.
                noteListFragment = new NoteListFragment(true, null);
                fragmentManager.beginTransaction()
                        .replace(R.id.acumain_fl, noteListFragment)
                        .commitAllowingStateLoss();
                break;
            case R.id.acumain_buttom_contactListLl:
                title = getString(R.string.buttom_addresslist);

                if (addressListFragment == null) {
                    addressListFragment = new ContactsListFragment();
                    // The arguments are set only when the fragment is first built, because a
                    // fragment's arguments cannot change once it is attached. They tell it it was
                    // opened from here (101) at the root level.
                    Bundle bundle = new Bundle();
                    bundle.putInt("wherefrom", 101);
                    bundle.putBoolean("curIsRoot", true);
                    addressListFragment.setArguments(bundle);
                }
                fragmentManager.beginTransaction()
                        .replace(R.id.acumain_fl, addressListFragment)
                        .commitAllowingStateLoss();
                break;
            case R.id.acumain_buttom_settingLl:
                title = getString(R.string.menu_setting);

                if (settingFragment == null)
                    settingFragment = new GchatSettingFrasgment();
                fragmentManager.beginTransaction()
                        .replace(R.id.acumain_fl, settingFragment)
                        .commitAllowingStateLoss();
                break;
            case R.id.acumain_buttom_vedioLl:
                title = getString(R.string.slidemenu_services);

                if (serviceFragment == null)
                    serviceFragment = new ServiceFragment();
                fragmentManager.beginTransaction()
                        .replace(R.id.acumain_fl, serviceFragment)
                        .commitAllowingStateLoss();
                break;
            case R.id.acumain_buttom_myLl:
                title = getString(R.string.buttom_my);
                if (myFragment == null)
                    myFragment = new MyFragment();
                fragmentManager.beginTransaction()
                        .replace(R.id.acumain_fl, myFragment)
                        .commitAllowingStateLoss();
                break;
            default:
                break;
        }
    }

    /**
     * Returns false and finishes the activity when no logged-in user is stored. Callers skip
     * listener registration or notification handling in that case.
     */
    private boolean judgeLogic() {
        if (DataUtil.getLoginer() == null) {
            finish();
            return false;
        }
        return true;
    }

    /**
     * Registers this activity for SessionListChangedEvent and the shared NEW_MESSAGE_RECEIVER for
     * AddTopicEvent through the command center. A failed command is printed and not retried.
     */
    private void initListener() {
        CommandCenter commandCenter = CommandCenter.getInstance();
        try {
            commandCenter.executeCommand("/lornevo/IEventModule/registerEventListener", this, SessionListChangedEvent.class);
            commandCenter.executeCommand("/lornevo/IEventModule/registerEventListener", NEW_MESSAGE_RECEIVER, AddTopicEvent.class);
        } catch (MException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the checkNewVersion command with the build index. On success it records the check time
     * and passes the AcuVersion to mainHandler. Any other result type is ignored, so no dialog
     * appears.
     */
    private void getVersionFromServer(String curVersionStr) {
        LogEx.d(TAG, "getVersionFromServer() called with: curVersionStr = [" + curVersionStr + "]");
        Command command = Command.create("/lornevo/ISessionModule/checkNewVersion", curVersionStr);
        command.addOnCommandResultListener(commandResult -> {
            switch (commandResult.getResultType()) {
                case Success:
                    LogEx.d(TAG, "getVersionFromServer() back");
                    AcuVersion acuVersion = (AcuVersion) commandResult.getResult();
                    DataUtil.updateLatestCheckVersionTime(acuVersion.getCheckTime());
                    Message msg = mainHandler.obtainMessage();
                    msg.obj = acuVersion;
                    msg.what = CHECKVERSION_FROMSERVER_SUCCESS;
                    // The result listener may run off the main thread, and sending through the
                    // handler moves the dialog work to the UI thread.
                    mainHandler.sendMessage(msg);
                    break;
                default:
                    break;
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the version that MyHandler stored in Runtime. It shows no dialog when there is no
     * download URL. Otherwise it opens the update dialog, forced when the running build index is
     * below the server's minimum.
     */
    private void checkIfShowNewVersionNotice() {
        LogEx.d(TAG, "checkIfShowNewVersionNotice()");
        //判断当前有没有最新的新版，如果有取得相应的种类
        AcuVersion acuVersion = Runtime.getInstance().getAcuVersion();
        if (acuVersion == null || acuVersion.getDownloadUrl() == null) {
            return;
        }
        //获取最新的版的覆盖情况
        Bundle bundle = new Bundle();
        String curVersionStr = Utils.getCurVersionCode(this);
        String curVersionIndexStr = curVersionStr.substring(curVersionStr.lastIndexOf(".") + 1, curVersionStr.length());
        // For example, with a running version of "3.2.15" and minVersion 20, 15 < 20 puts
        // needForceUpdate in the bundle. A non-numeric index would make parseInt throw a
        // NumberFormatException here.
        int curVersionIndex = Integer.parseInt(curVersionIndexStr);
        if (curVersionIndex < acuVersion.getMinVersion()) {
            //强制更新
            bundle.putBoolean("needForceUpdate", true);
        }
        // showDialog calls onCreateDialog with this bundle, which builds the dialog.
        showDialog(SHOW_VERSION_NEW_DIALOG, bundle);
    }


    /**
     * Opens the login screen and passes along the package name from the broadcast.
     */
    public void turn2LoginLocal(String pakgeName) {
        Intent intent = new Intent(this, CommonLoginActivity.class);
        intent.putExtra("pakgeName", pakgeName);
        startActivity(intent);
    }


    /**
     * A null or 0 clearnLocalDB only opens downloadUrl in a browser. Any other value stops the
     * location and background services, stores latestversion, clears the activity stack and
     * notifications, and opens the login screen with the flag and the URL.
     */
    public void judgeIfTurn2LoginViewWithCleanLocalDBLogical(Integer clearnLocalDB, String downloadUrl, String latesistVersion) {
        LogEx.d(TAG, "in turn2LoginLocal and clearnLocalDB====== " + clearnLocalDB);
        // The type 10 broadcast uses -1 when the extra is missing, so such a broadcast takes the
        // login branch and, since -1 is not 2, also clears the sid and password.
        if (clearnLocalDB != null &&
                clearnLocalDB != 0) {
            DataUtil.closeReportLocationService();
            DataUtil.terminateHailStormService();
            // The latest version goes into the "lornevoUser" preferences before the sid and
            // password are cleared from the same file.
            SharedPreferences sharedPerferences = Runtime.getInstance().getContext()
                    .getSharedPreferences("lornevoUser", MODE_PRIVATE);
            SharedPreferences.Editor edit = sharedPerferences.edit();
            edit.putString("latestversion", latesistVersion);
            edit.apply();
            // Every non-zero value except 2 also clears the sid in Runtime and removes "sid" and
            // "password" from "lornevoUser". A value of 2 keeps them.
            if (clearnLocalDB != 2) {
                Runtime.getInstance().setSid(null);

                sharedPerferences = Runtime.getInstance().getContext()
                        .getSharedPreferences("lornevoUser", MODE_PRIVATE);
                edit = sharedPerferences.edit();
                edit.remove("sid");
                edit.remove("password");
                edit.apply();
            }
            LogEx.d(TAG, "errorAppearNeedTurn2Login() called dealWithUserChanged to remove sid!!!!");
            // The stack is cleared and notifications cancelled before the login screen starts, so
            // it opens on top of a cleaned task.
            DataUtil.clearStackOld();
            NotificationManagerCtl.getInstance().cancelAllNotify();
            Intent intent = new Intent(this, CommonLoginActivity.class);
            intent.putExtra("clearnLocalDB", clearnLocalDB);
            if (downloadUrl != null) {
                intent.putExtra("downloadUrl", downloadUrl);
            }
            startActivity(intent);

        } else {
            Utils.callForBrowser(this, downloadUrl);
        }
    }

    /**
     * Registered in initListener, and it only logs each batch of session list changes.
     */
    @Override
    public void onEvent(List<SessionListChangedEvent> events) {
        Log.d(TAG, "onEvent: events ");
    }

    /**
     * A tap on the tab already selected does nothing. Otherwise changeFragment sets index to the
     * tapped id, and initFragment then installs that tab.
     */
    @Override
    public void onClick(View v) {
        if (index != v.getId()) {
            changeFragment(v.getId());
            initFragment(index);
        }
    }

    /**
     * Handles an intent delivered to the running activity. A pending notification click triggers a
     * refresh of the current tab, and the intent's extras are then routed the same way as at
     * creation.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so that later getIntent calls see this one instead of the
        // launch intent.
        setIntent(intent);
        // The global flag is consumed here, so one notification click triggers at most one
        // refresh. Without a logged-in user judgeLogic finishes the activity instead.
        if (AppBuffer.isFromNotify) {
            AppBuffer.isFromNotify = false;
            if (judgeLogic())
                mainHandler.sendEmptyMessage(FROMNOTIFY_CLICK);
            Log.d("onNewIntent", "FROMNOTIFY_CLICK");
        }
        turn2Logical(intent);
    }

    /**
     * Routes an intent's extras to a detail screen. A non-empty "extra" string takes the JSON path
     * alone. Otherwise the action_target route and the eventType route run in turn, a share is
     * handed on, and the WebRTC activity is told to close if the overlay permission is missing.
     */
    private void turn2Logical(@Nullable Intent intent) {
        Log.d(TAG, "turn2Logical intent:" + intent);
        if (intent == null) {
            return;
        }
        if (!TextUtils.isEmpty(intent.getStringExtra("extra"))) {
            processDataFromHuawei(intent);
            return;
        }
        int eventType = 0;

        try {
            // The event type comes as a string extra. A missing string or one that is not a number
            // makes parseInt throw NumberFormatException, and eventType stays 0, which skips its
            // switch.
            if (intent.getExtras() != null && intent.getExtras().containsKey("eventType")) {
                eventType = Integer.parseInt(intent.getStringExtra("eventType"));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        String action_target = intent.getStringExtra("action_target");
        String action = intent.getStringExtra("action");
        Log.d(TAG, "turn2Logical action_target:" + action_target);
        Log.d(TAG, "turn2Logical action:" + action);
        // Any notification-driven intent clears every shown notification before it jumps.
        if (action != null || eventType > 0) {
            NotificationManagerCtl.getInstance().cancelAllNotify();
        }
        // All three branches need both action and action_target. The target names the screen to
        // open, and each branch reads its ids from differently named extras.
        if (action != null && action_target != null && action_target.equals("WebviewActivity")) {
            String id = intent.getStringExtra("ueId");
            JumpUtil.jump2UeDetail(this, id);
        } else if (action != null && action_target != null && action_target.equals("NoteDetailActivity")) {
            String id = intent.getStringExtra("noteId");
            String tId = intent.getStringExtra("teId");
            JumpUtil.jump2NoteDetail(this, tId, id);
        } else if (action != null && action_target != null && action_target.equals("SessionActivity")) {
            String tId = intent.getStringExtra("singleHadUnreadTeId");
            JumpUtil.jump2ChatDetail(this, tId);
        }
        // Only types above 0 are routed. ADD_TOPIC opens the chat of "topicId", ADD_NOTE_TOPIC
        // opens the note given by "topicId" and "noteId", and other types only cancel
        // notifications.
        if (eventType > 0) {            //jump2 others when click on notification
            switch (eventType) {
                case NotifycationEvent.ADD_TOPIC:
                    String teId = intent.getStringExtra("topicId");
                    JumpUtil.jump2ChatDetail(this, teId);
                    break;
                case NotifycationEvent.ADD_NOTE_TOPIC:
                    teId = intent.getStringExtra("topicId");
                    String id = intent.getStringExtra("noteId");
                    JumpUtil.jump2NoteDetail(this, teId, id);
                    break;
                case NotifycationEvent.WEBRTC_START:
                    intent.getStringExtra("topicEntityId");
                    break;
            }
        }
        // A share into the app is passed to JumpUtil with the whole intent.
        boolean isFromShare = intent.getBooleanExtra("from_share", false);
        LogEx.d(TAG, "turn2Logical() isFromShare ==  " + isFromShare);
        if (isFromShare) {
            JumpUtil.dealWithShareJumpLogical(this, intent);
        }
        // Without a floating call window and without permission to draw overlays (from API 23),
        // the WebRTC activity is asked to close.
        if (!Runtime.getInstance().isVoipFloatShowning()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this.getApplicationContext())) {
                    sendBroadCast4NeedCloseWebRtcActivity();
                }
            }
        }
    }

    /**
     * Parses the "extra" string as JSON and dispatches on its "eventType" field. It returns
     * quietly when the JSON or the field is missing.
     */
    private void processDataFromHuawei(@NonNull Intent intent) {
        String data = intent.getStringExtra("extra");
        JsonObject jsonObject = Json.getInstance().fromJson(data, JsonObject.class);
        if (jsonObject == null) {
            return;
        }
        BaseNotifycation notifycation = null;
        JsonElement jsonElement = jsonObject.get("eventType");
        if (jsonElement == null) {
            return;
        }
        // getAsInt needs a number in the field, and a value of another kind makes it throw.
        // Unknown types fall to default and do nothing.
        switch (jsonElement.getAsInt()) {
            case NotifycationEvent.ADD_NOTE_TOPIC:
                notifycation = Json.getInstance().fromJson(data, AddNoteTopicNotifycation.class);
                break;
            case NotifycationEvent.ADD_NOTE_COMMENT:
                notifycation = Json.getInstance().fromJson(data, AddNoteCommentNotifycation.class);
                break;
            case NotifycationEvent.SHARE_LOCATION:
                notifycation = Json.getInstance().fromJson(data, ShareLocationNotifycation.class);
                break;
            // A new topic is the only type here that jumps anywhere, opening the chat for the
            // parsed topic entity id.
            case NotifycationEvent.ADD_TOPIC:
                AddTopicNotifycation addTopicNotifycation = Json.getInstance().fromJson(data, AddTopicNotifycation.class);
                JumpUtil.jump2ChatDetail(this, addTopicNotifycation.getTopicEntityId());
                break;
            case NotifycationEvent.ADD_URL_ENTITY:
                notifycation = Json.getInstance().fromJson(data, AddUrlEntityNotifycation.class);
                break;
            case NotifycationEvent.WEBRTC_START:
                notifycation = Json.getInstance().fromJson(data, WebRTCStartNotifycation.class);
                break;
            case NotifycationEvent.VIDEO_CALL_START:
                notifycation = Json.getInstance().fromJson(data, VideoCalllStartNotifycation.class);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        LogEx.d(TAG, "onPause: ");
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Builds and shows the update dialog itself for SHOW_VERSION_NEW_DIALOG and then returns what
     * the superclass returns. It reads the download URL, the clear-local-DB flag and the release
     * notes from the version in Runtime.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        if (id == SHOW_VERSION_NEW_DIALOG) {
            //判断当前用户是否有有新版本
            LogEx.d(TAG, "in onCreateDialog()");
            // args is the bundle from checkIfShowNewVersionNotice, and a missing key means an
            // optional update.
            boolean needForceUpdate = args.getBoolean("needForceUpdate", false);
            AcuVersion acuVersion = Runtime.getInstance().getAcuVersion();
            final String downloadUrl = acuVersion.getDownloadUrl();
            //是否同时需要清楚本地数据
            final int ifClearnLocalDb = acuVersion.getClearnLocalDB();
            final String latesistVersion = acuVersion.getLatestVersion();
            //区别获取不同类型的版本说明
            View customView = LayoutInflater.from(this).inflate(R.layout.version_releasenote, null);
            TextView top = customView.findViewById(R.id.release_top);
            TextView buttom = customView.findViewById(R.id.release_buttom);
            top.setText(DataUtil.getNewVersionUpdateReleaseNote(acuVersion));
            buttom.setText(acuVersion.getReleaseNotes());
            // A forced update cannot be cancelled and has only the confirm button. The optional
            // one can be dismissed by back or by the cancel button, which only dismisses.
            if (needForceUpdate) {
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.version_update_dialog_title))
                        .setView(customView)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.dialog_positive), (dialog1, which) -> {
                            dialog1.dismiss();
                            // The activity finishes before the next screen or the browser opens,
                            // so returning from there does not land on this screen.
                            finish();
                            judgeIfTurn2LoginViewWithCleanLocalDBLogical(ifClearnLocalDb, downloadUrl, latesistVersion);
                        })
                        .create();
                dialog.show();
            } else {
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.version_update_dialog_title))
                        .setView(customView)
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.dialog_positive), (dialog12, which) -> {
                            dialog12.dismiss();
                            finish();
                            judgeIfTurn2LoginViewWithCleanLocalDBLogical(ifClearnLocalDb,downloadUrl,latesistVersion);
                        }).setNegativeButton(getString(R.string.dialog_cancel), (dialog13, which) -> dialog13.dismiss())
                        .create();
                dialog.show();
            }
        }
        return super.onCreateDialog(id, args);
    }

    /**
     * Back sends the user to the home screen instead of finishing, so this activity and its
     * receivers stay alive in the background.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    /**
     * Refreshes state each time the screen comes to the front: it clears notifications and the
     * active topic tracking, makes sure the tab badge receiver exists, restarts the service,
     * updates the video dot and title, and may reopen a pending conference.
     */
    @Override
    protected void onResume() {
        LogEx.d(TAG, "onResume()");
        super.onResume();
        PushLibraryManager.getInstance().clearNotify(this);
        NotificationManagerCtl.getInstance().cancelAllNotify();
        // Clears the active topics and their read counts, because while this screen shows no chat
        // is open.
        Runtime.getInstance().getActiveTopicEntitiess().clear();
        Runtime.getInstance().getActiveTesReadCount().clear();
        IntentFilter filter = new IntentFilter(AppBuffer.TABBADGE);
        // reciver stays registered from initAppConfigure until onDestroy; registering it again
        // would deliver each broadcast once more.
        if (reciver == null) {
            reciver = new ActionReciver();
            LocalBroadcastManager.getInstance(this).registerReceiver(reciver, filter);
        }
        startService(new Intent(this, HailStormService.class));
        List<String> list = ServicePerUtil.getList(false);
        // The video tab's dot shows while ServicePerUtil lists at least one entry, and is hidden
        // for a null or empty list.
        if (list != null && list.size() > 0) {
            vedioUnreadIv.setVisibility(View.VISIBLE);
        } else {
            vedioUnreadIv.setVisibility(View.GONE);
        }
        refreshTitle4ConnectLogical();

        // Reopens the answer screen for a conference that arrived but whose screen never opened,
        // as long as its connect timeout has not passed.
        if (!TCRuntime.isOpenSuccess
                && com.lornevo.webrtc_conference.data.TCRuntime.getCurTcConference() != null) {
            StartConferenceEvent.ConferenceBean conference = com.lornevo.webrtc_conference.data.TCRuntime.getCurTcConference();
            // For example, with an event stored 10000 ms ago and wsConnectTimeout 30000, 10000 <
            // 30000 opens the screen. At 30000 ms or more nothing happens.
            long passTime = System.currentTimeMillis() - com.lornevo.webrtc_conference.data.TCRuntime.getEventTime();
            //判断是否超时了
            if (passTime < conference.getWsConnectTimeout()) {
                openConferenceActivity(conference);
            }
        }
    }

    /**
     * Builds the caller data for the answer screen. The title lists every participant other than
     * the current user, and the current user goes in as the member bean.
     */
    private void openConferenceActivity(StartConferenceEvent.ConferenceBean conferenceBean) {
        MemberBean my = new MemberBean(com.lornevo.runtime.Runtime.getInstance().getUserId());

        Map<String, StartConferenceEvent.ConferenceBean.User> userMap = conferenceBean.getUserMap();
        StringBuilder sb = new StringBuilder();
        if (userMap != null) {
            // Removes the current user from the participant map so that the title names only the
            // others.
            userMap.remove(com.lornevo.runtime.Runtime.getInstance().getUserId());
            int index = 0;
            Collection<StartConferenceEvent.ConferenceBean.User> users = userMap.values();
            for (StartConferenceEvent.ConferenceBean.User user : users) {
                sb.append("");
                if (index == 0)
                    sb.append("");
                sb.append(user.getName());
                if (index == userMap.size() - 1) {
                    sb.append("");
                } else {
                    // Names are joined with " &" followed by a non-breaking space, with nothing
                    // after the last one. For example, users A, B and C give "A & B & C".
                    sb.append(" &\u00A0");
                }

                index++;
            }
        }
        my.setName(com.lornevo.runtime.Runtime.getInstance().getCurrentUser().getName());
        ConferenceCaller conferenceCaller = new ConferenceCaller();
        conferenceCaller.setConferenceId(conferenceBean.getIdX());
        conferenceCaller.setCallerId(conferenceBean.getCallerId());
        conferenceCaller.setNameTitle(sb.toString());
        conferenceCaller.setCurMemberBean(my);
        // Opens the conference screen with the "answer" label, the call type and the same connect
        // timeout used for the check in onResume.
        ConferenceActivity.openActivity(this, getResources().getString(R.string.answer), null, null, conferenceBean.getCallType(), conferenceBean.getWsConnectTimeout(), conferenceCaller);
    }

    /**
     * Unregisters the receivers and listeners, resets the shared runtime state, clears cached
     * lists, removes pending handler messages and asks the service to start its push check timer.
     */
    @Override
    protected void onDestroy() {
        LogEx.d(TAG, "onDestroy()");
        mCompositeDisposable.clear();
        // Any failure while unregistering, for example a receiver that is not registered, is
        // caught so that the finally block still runs.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(reciver);
            unregisterReceiver(receiverEx);
            unregistgloableListener();
            DataUtil.unRegisterAllUIEventListener();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // super.onDestroy and the runtime reset always run, even when unregistering throws.
            super.onDestroy();
            AppBuffer.isMainActivityAlive = false;
            AppBuffer.readedSessionFromLocal = false;
            Runtime.getInstance().reset(false);
        }
        // These shared lists may be null when their screens never loaded, hence each check.
        if (AppBuffer.timeLineDataList != null)
            AppBuffer.timeLineDataList.clear();
        if (AppBuffer.servicePerDaos != null)
            AppBuffer.servicePerDaos.clear();
        if (AppBuffer.addressList != null)
            AppBuffer.addressList.clear();
        // Drops any queued version or notification messages so that none arrive after destruction.
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        ToastHelper.getInstance().release();
        // The service context is read from Runtime and cast. When it is present, the push check
        // timer is started on it.
        HailStormService hailStormService = (HailStormService) Runtime.getInstance().getServiceContext();
        if (hailStormService != null) {
            hailStormService.startCheckPushWorkTimer();
        }
    }

    /**
     * Unregisters the sync, session list and new topic events through DataUtil.
     */
    private void unregistgloableListener() {
        DataUtil.unRegisterEvent(SyncCommandEvent.class);
        DataUtil.unRegisterEvent(SessionListChangedEvent.class);
        DataUtil.unRegisterEvent(AddTopicEvent.class);
    }

    /**
     * 隐藏底部布局
     */
    public void hideButtomLayout() {
        Log.d(TAG, "hideButtonLayout: ");
        // Each change happens only on a real transition, and a missing layout is ignored.
        if (buttomLayout != null && buttomLayout.getVisibility() == View.VISIBLE) {
            buttomLayout.setVisibility(View.GONE);
            Log.d(TAG, "hideButtonLayout: set buttomLayout view gone");
        }
    }

    /**
     * 显示底部布局
     */
    public void showButtomLayout() {
        Log.d(TAG, "showButtomLayout: ");
        if (buttomLayout != null && buttomLayout.getVisibility() != View.VISIBLE) {
            buttomLayout.setVisibility(View.VISIBLE);
            Log.d(TAG, "hideButtonLayout: set buttomLayout view visible");
        }
    }


    /**
     * Only logs the new orientation before passing the change to the superclass.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LogEx.d(TAG, "onConfigurationChanged: cur orientation is landscape");
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            LogEx.d(TAG, "onConfigurationChanged: cur orientation is portrait");
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Compares the newest note time with the last seen one and stores the result in
     * isTimeLineHadNew before updating the dot. For example, latest 1000 and current 900 give
     * true, while a latest time of 0 always gives false.
     */
    @SuppressLint("CheckResult")
    public void refreshTimeLineIconLogical() {
        LogEx.d(TAG, "refreshTimeLineIconLogical()");
        long sLatestNoteTime = NoteUtil.getLatestNoteTime();
        long sCurrentNoteTime = NoteUtil.getCurrentNoteTime();
        boolean hadNew = false;
        if (sLatestNoteTime > 0 && sLatestNoteTime > sCurrentNoteTime) {
            hadNew = true;
        }
        Log.d("", "hadNew:" + hadNew);
        Log.d("", "isTimeLineHadNew:" + isTimeLineHadNew);
        isTimeLineHadNew = hadNew;
        showTimelineUnreadIv();
    }

    /**
     * 刷新时间线未读图标
     */
    public void showTimelineUnreadIv() {
        // The notify tab's dot follows isTimeLineHadNew, and its visibility changes only when it
        // differs from the flag.
        if (!isTimeLineHadNew) {
            if (unreadNoIv.getVisibility() == View.VISIBLE) {
                unreadNoIv.setVisibility(View.GONE);
            }
        } else {
            if (unreadNoIv.getVisibility() == View.GONE) {
                unreadNoIv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 客户端连接服务器后进行title的刷新
     */
    public void refreshTitle4ConnectLogical() {
        // Maps the global connection state to a toolbar title. State 10 shows the disconnected
        // title only after more than two minutes, state 12 restores the tab title, and any other
        // state leaves the title unchanged.
        String curTitle = null;
        if (mTb != null && mTb.getTitle() != null) {
            curTitle = mTb.getTitle().toString();
        }
        String newTitle = null;
        if (AcuServerConstant.connet_state == 10) {
            if (curtime == null) {
                curtime = System.currentTimeMillis();
            }
            // 2 * 60 * 1000 is 120000 ms. For example, a state 10 first seen at time T shows the
            // disconnected title on a call made after T + 120000.
            if (System.currentTimeMillis() - curtime > 2 * 60 * 1000) {
                newTitle = getString(R.string.connect_disconect);
            }
        } else if (AcuServerConstant.connet_state == 12) {
            newTitle = getString(R.string.connect_connected);
        }
        LogEx.d(TAG, "refreshTitle4ConnectLogical() curTitle= " + curTitle + " connet_state= " +
                AcuServerConstant.connet_state + " newTitle == " + newTitle);
        // For state 12 the connected title is set and then at once replaced by the current tab's
        // title, so the toolbar ends up showing the tab title.
        if (mTb != null && newTitle != null) {
            mTb.setTitle(newTitle);
            if (AcuServerConstant.connet_state == 12) {
                mTb.setTitle(title);
            }
        }
    }

    /**
     * Hides the timeline dot, and does nothing when it is missing or already hidden.
     */
    public void ureadNoIvDismiss() {
        if (unreadNoIv != null && unreadNoIv.getVisibility() == View.VISIBLE)
            unreadNoIv.setVisibility(View.GONE);
    }


    /**
     * Shows the unread count on the messages tab, capped in its text. For example, 42 shows "42",
     * 100 or more shows "99+", and 0 or a negative count hides the badge.
     */
    public void unreadTvShow() {
        if (localUnreadNo > 0) {
            if (unreadMessageTv.getVisibility() == View.GONE) {
                unreadMessageTv.setVisibility(View.VISIBLE);
            }
            if (localUnreadNo >= 100) {
                unreadMessageTv.setText("99" + "+");
            } else {
                unreadMessageTv.setText(String.format("%d", localUnreadNo));
            }
        } else {
            if (unreadMessageTv.getVisibility() == View.VISIBLE) {
                unreadMessageTv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets index and restyles the bar. Every tab is first reset to its normal icon and gray text,
     * then the chosen one gets its selected icon and accent color. It does not swap fragments,
     * which is left to initFragment.
     */
    public void changeFragment(int id) {
        index = id;
        //恢复imageView
        messageIv.setBackgroundResource(R.drawable.message);
        messageTv.setTextColor(getResources().getColor(R.color.gray));
        contactListIv.setBackgroundResource(R.drawable.maillist);
        contactListTv.setTextColor(getResources().getColor(R.color.gray));
        //设置通知
        notifyIv.setBackgroundResource(R.drawable.header_icon_noti);
        notifyTv.setTextColor(getResources().getColor(R.color.gray));
        // 视服务
        vedioIv.setBackgroundResource(R.drawable.main_buttom_service_bg);
        vedioTv.setTextColor(getResources().getColor(R.color.gray));

        myIv.setBackgroundResource(R.drawable.my);
        myTv.setTextColor(getResources().getColor(R.color.gray));

        // 设置
        settingIv.setBackgroundResource(R.drawable.gchat_icon_setting);
        settingTv.setTextColor(getResources().getColor(R.color.gray));

        // The "cat" build uses its own accent color for the selected tab, and every other build
        // uses main_text_color.
        int colorId = R.color.main_text_color;
        if (TextUtils.equals(getString(R.string.oem_name), "cat")) {
            colorId = R.color.cat_loginBt_bg_color;
        }

        // An id that matches no tab leaves every tab in its normal style, while index still holds
        // that id.
        switch (index) {
            case R.id.acumain_buttom_messageLl:
                //消息
                messageIv.setBackgroundResource(R.drawable.message_choose);
                messageTv.setTextColor(getResources().getColor(colorId));
                break;
            case R.id.acumain_buttom_contactListLl:
                //通讯录
                contactListIv.setBackgroundResource(R.drawable.maillist_choose);
                contactListTv.setTextColor(getResources().getColor(colorId));
                break;
            case R.id.acumain_buttom_notifyLl:
                notifyIv.setBackgroundResource(R.drawable.header_icon_noti_choosed);
                notifyTv.setTextColor(getResources().getColor(colorId));
                //通知
                break;
            case R.id.acumain_buttom_vedioLl:
                //视服务
                vedioIv.setBackgroundResource(R.drawable.main_buttom_servicechoosed_bg);
                vedioTv.setTextColor(getResources().getColor(colorId));
                break;
            case R.id.acumain_buttom_settingLl:
                //设置
                settingIv.setBackgroundResource(R.drawable.gchat_icon_setting_choose);
                settingTv.setTextColor(getResources().getColor(colorId));
                break;
            case R.id.acumain_buttom_myLl:
                //我的
                myIv.setBackgroundResource(R.drawable.my_choose);
                myTv.setTextColor(getResources().getColor(colorId));
                break;
        }
    }


    /**
     * Receives the ordered session broadcast registered in initAppConfigure. For type 99 it fills
     * in the remote title and icon from the topic when known, hands the call to the background
     * service and stops the broadcast.
     */
    class ActivonReciverEx extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(AppBuffer.SESSIONRECEIVER_ACTION)) {
                int type = intent.getIntExtra("type", -1);
                LogEx.d("testReciver", "acuMainActivity ActionReciver action == " + action + " type == " + type);
                // Any other type is left alone and passes on to the next receivers of the ordered
                // broadcast.
                if (type == 99) {
                    VoipConfig voipConfig = (VoipConfig) intent.getSerializableExtra("voipConfig");
                    if (voipConfig != null) {
                        HailStormService hailStormService = (HailStormService) Runtime.getInstance().getServiceContext();
                        if (hailStormService != null) {
                            LogEx.d(TAG, "AppBuffer.VOIP_NEED_OPENNEW_INSESSIONACTIVITY ActionReciver will call dealWithNewVideoCall() ");
                            String topicEntityId = voipConfig.getTopicEntityId();
                            // An unknown topic id leaves the config's remote title and icon
                            // unchanged, and the call is still passed to the service.
                            TopicEntity topicEntity = (TopicEntity) Runtime.getInstance().getAllTopicEntity().get(topicEntityId);
                            if (topicEntity != null) {
                                String topicTitle = DataUtil.getTeTileLogical(topicEntity, Runtime.getInstance().getCurrentUser());
                                String topicPath = DataUtil.getIconStorePathByTe(topicEntity);
                                voipConfig.setRemoteTitle(topicTitle);
                                voipConfig.setRemoteLocalIconPath(topicPath);
                            }
                            hailStormService.dealWithNewVideoCall(AcuMain1Activity.this, voipConfig);
                        }
                    }
                    // Stops the ordered broadcast after type 99 even when the config or the
                    // service was missing, so later receivers never see that call.
                    abortBroadcast();
                }
            }
        }
    }

    /**
     * Local-broadcast handler for the tab badge action, which dispatches on the integer "type"
     * extra. Types not listed here, and a missing type (-1), are ignored.
     */
    class ActionReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(AppBuffer.TABBADGE)) {
                int type = intent.getIntExtra("type", -1);
                switch (type) {
                    // Type 2 closes the main screen.
                    case 2:
                        finish();
                        break;
                    case 3:
                        String curPakgeName = getPackageName();
                        String errorNotice = intent.getStringExtra("errorNotice");
                        String noticPakegeName = intent.getStringExtra("pakgeName");
                        //判断是哪个App在接收广播
                        LogEx.d(TAG, "in AcuMainActivty ActionRecive noticPakegeName === " + noticPakegeName + " curPageName == " + curPakgeName);
                        // Type 3 acts only when the package name in the broadcast matches this
                        // app. A non-empty error notice also finishes this screen before the login
                        // screen opens.
                        if (!curPakgeName.equals(noticPakegeName)) {
                            return;
                        }
                        if (errorNotice != null && errorNotice.length() > 0) {
                            finish();
                        }
                        turn2LoginLocal(noticPakegeName);
                        break;
                    case 8:
                        //需要刷新时间线的图标
                        refreshTimeLineIconLogical();
                        break;
                    case 9:
                        DataUtil.dealWithIsNeedChangePWDLogical(AcuMain1Activity.this);
                        break;
                    case 7:
                        refreshTitle4ConnectLogical();
                        break;
                    // Type 10 runs the same clear-and-relogin or download path as the update
                    // dialog, and this screen then finishes.
                    case 10:
                        int clearnLocalDB = intent.getIntExtra("clearnLocalDB", -1);
                        String downloadUrl = intent.getStringExtra("downloadUrl");
                        String latesistVersion = intent.getStringExtra("latestVersion");
                        judgeIfTurn2LoginViewWithCleanLocalDBLogical(clearnLocalDB, downloadUrl, latesistVersion);
                        finish();
                        break;
                    case 6:
                        boolean showWallBoardAction = intent.getBooleanExtra("showWallBoardAction", false);
                        refresh4WallBoardLogical(showWallBoardAction);
                        break;
                    case 13:
                        String ueAction = intent.getStringExtra("ueAction");
                        String ueId = intent.getStringExtra("ueId");
                        deelWithServiceNo(ueAction, ueId);
                        break;
                    // Type 12 replaces the unread count only for broadcasts tagged with this app's
                    // package name. A missing count becomes 0, which hides the badge.
                    case 12:
                        int unreadCount = intent.getIntExtra("unreadCount", 0);
                        String packageName = intent.getStringExtra("packageName");
                        LogEx.d(TAG, " AcuMain1Activity unreadCount:" + unreadCount);
                        if (!TextUtils.equals(packageName, getPackageName())) {
                            return;
                        }
                        localUnreadNo = unreadCount;
                        unreadTvShow();
                        break;
                    default:
                        break;
                }
            }
        }

    }

    public void refresh4WallBoardLogical(boolean showNoteLight) {
    }


    /**
     * "add" shows the video tab's dot and refreshes the list if that tab is showing. "delete"
     * removes the entry and hides the dot only when it was the last entry. Any other action does
     * nothing.
     */
    public void deelWithServiceNo(String ueAction, String ueId) {
        if (ueAction.equals("add")) {
            vedioUnreadIv.setVisibility(View.VISIBLE);
            if (index == R.id.acumain_buttom_vedioLl) {
                // When index is the video tab, initFragment has created serviceFragment for it.
                serviceFragment.adapter.notifyDataSetChanged();
            }
        } else if (ueAction.equals("delete")) {
            // The size and the first element are read from the list fetched before
            // removeEntryById, and nothing happens when that list is null or empty.
            List<String> ueIds = ServicePerUtil.getList(false);
            if (ueIds != null && ueIds.size() > 0) {
                ServicePerUtil.removeEntryById(ueId);
                // For example, a list ["a"] with "a" deleted hides the dot. A list ["a","b"] with
                // "a" deleted refreshes the showing video tab, or keeps the dot visible on other
                // tabs.
                if (ueIds.size() == 1 && ueIds.get(0).equals(ueId)) {
                    vedioUnreadIv.setVisibility(View.GONE);
                    if (index == R.id.acumain_buttom_vedioLl) {
                        serviceFragment.adapter.notifyDataSetChanged();
                    }
                } else {
                    if (index == R.id.acumain_buttom_vedioLl) {
                        serviceFragment.adapter.notifyDataSetChanged();
                    } else {
                        vedioUnreadIv.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Handles messages for the activity without holding it strongly, so a queued message does not
     * keep a destroyed activity in memory.
     */
    private static class MyHandler extends Handler {
        private WeakReference<AcuMain1Activity> weakReference;

        MyHandler(AcuMain1Activity fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity has been collected are dropped.
            AcuMain1Activity activity = weakReference.get();
            if (activity == null){
                return;
            }
            switch (msg.what) {
                // Stores the server's version in Runtime before the check, because
                // checkIfShowNewVersionNotice and onCreateDialog read it from there.
                case CHECKVERSION_FROMSERVER_SUCCESS:
                    AcuVersion acuVersion = (AcuVersion) msg.obj;
                    if (acuVersion != null) {
                        Runtime.getInstance().setAcuVersion(acuVersion);
                        activity.checkIfShowNewVersionNotice();
                    }
                    break;
                // Reinstalls the selected tab's fragment after a notification click, so the notify
                // tab gets a new instance with fresh data.
                case FROMNOTIFY_CLICK:
                    activity.initFragment(activity.index);
                    break;
                default:
                    break;

            }
        }

    }
}
