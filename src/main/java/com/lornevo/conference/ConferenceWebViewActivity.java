/*
 * Runs a web-based conference page in a full-screen WebView and connects it to native device
 * control. onCreate reads the page URL and conference from the launching intent, falling back to
 * the conference held in TCRuntime. It then subscribes to RxBus events, loads the page, switches
 * audio to communication mode with the speaker on, and ties a proximity sensor to a wake lock. The
 * page calls back through the object registered as "lornevoWebBridge", whose postMessage commands
 * open the member picker, hang up or toggle the speaker. onDestroy clears the shared
 * CompositeDisposable, restores audio and destroys the WebView.
 */
package com.lornevo.conference;

import android.annotation.SuppressLint;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Rational;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.StringDef;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.lornevo.Json;
import com.lornevo.R;
import com.lornevo.activities.MemberChooseActivity;
import com.lornevo.activities.event.FinishMemberActivityEvent;
import com.lornevo.activities.manager.dummy.util.RxBus;
import com.lornevo.activities.sensor.ProximitySensorManager;
import com.lornevo.conference.data.AddUserControl;
import com.lornevo.http.NetClient;
import com.lornevo.http.RxHelper;
import com.lornevo.http.webrtc_conference.WebRTCConferenceService;
import com.lornevo.http.webrtc_conference.request.AddUserRequest;
import com.lornevo.http.webrtc_conference.request.CancelRequest;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.messagecenter.event.conference.StartConferenceEvent;
import com.lornevo.view.RxBroadcastReceiver;
import com.lornevo.webrtc_conference.data.TCRuntime;
import com.orhanobut.logger.Logger;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

@SuppressLint({"LongLogTag", "addJavascriptInterface"})
public class ConferenceWebViewActivity extends AppCompatActivity {
    // Used as the log tag and the wake lock tag, and passed to MemberChooseActivity.show as its
    // second argument.
    private static final String TAG = ConferenceWebViewActivity.class.getName();
    // Loaded by initView; onPermissionRequest also compares request origins against it.
    private String mUrl;
    private ProgressBar mPb;
    private WebView mWv;
    private AudioManager mAudioManager;
    // Holds the subscriptions from initEvent, initSensor and initHomeWatcher plus each add-user
    // request; onDestroy clears it, which disposes them all.
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    // Supplies the conference id for add-user requests and the caller id and conference id for
    // hangup; getData fills it.
    private StartConferenceEvent.ConferenceBean mConference;
    private AlertDialog.Builder sBuilder;
    private AlertDialog mAlertDialog;
    private PowerManager localPowerManager;
    // Created non-reference-counted in initLocalWakeLock, so one release frees it however many
    // times it was acquired.
    private PowerManager.WakeLock localWakeLock;

    // Command strings the page passes as the first argument of postMessage. StringDef with SOURCE
    // retention only lets lint check Java callers; strings from JavaScript are not checked, and
    // one matching no case does nothing in the switch.
    @Retention(RetentionPolicy.SOURCE)
    @StringDef(value = {
            DeviceControl.ADD_MEMBERS,
            DeviceControl.HANGUP,
            DeviceControl.OPEN_SPEAKER,
            DeviceControl.CLOSE_SPEAKER
    })
    @interface DeviceControl {
        String ADD_MEMBERS = "addMembers";
        String HANGUP = "hangup";
        String OPEN_SPEAKER = "openSpeaker";
        String CLOSE_SPEAKER = "closeSpeaker";
    }

    // Base type with no-op methods; initView subclasses it anonymously with @JavascriptInterface
    // overrides, because from API 17 only annotated methods are callable from page scripts.
    class ConferenceControl {
        public void postMessage(@DeviceControl String deviceControl, @Nullable String msg, @Nullable String data) {
        }

        public String getOSInfo() {
            return "";
        }

        public String getModel() {
            return "";
        }

        public String getTerminal() {
            return "";
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Reapplies the immersive flags on every focus change, because the system can clear them
        // when a dialog or transient bar takes focus.
        super.onWindowFocusChanged(hasFocus);
        View decorView = getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION//隐藏导航栏
                            | View.SYSTEM_UI_FLAG_FULLSCREEN//全屏
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // IMMERSIVE_STICKY lets a swipe reveal the bars only briefly before they hide again,
            // so the call view stays full screen.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(Color.TRANSPARENT);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.INVISIBLE);
        }
    }

    // The bean travels as a Serializable extra under "conference" and the URL under "url", the
    // keys getData reads back.
    public static void show(final Context context, final String url, final StartConferenceEvent.ConferenceBean bean) {
        Intent intent = new Intent(context, ConferenceWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("conference", bean);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Marks the app as being in a conference; onDestroy sets it back to false.
        com.lornevo.runtime.Runtime.getInstance().setIsInTC(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // SHORT_EDGES lets the layout extend into a display cutout on the short edges instead
            // of leaving a black band.
            lp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        setContentView(R.layout.activity_webview_conference);
        //1.检查版本
        int result = CheckAppInstalledUtil.checkVersion(this);
        // The version check result is only logged; nothing branches on it.
        Log.d(TAG, "onCreate: " + result);
        initEvent();
        // 2.获取数据
        getData();
        // 3.初始化view
        initView();
        initHomeWatcher();
        //设置声音模式
        initAudio();
        // Must be set before initLocalWakeLock, and initSensor must follow both it and initView,
        // because the sensor callback uses localWakeLock and mWv.
        localPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        initLocalWakeLock();
        initSensor();

    }

    private void initEvent() {
        // Listens for app-wide events; only TYPE_END_CONFERENCE acts, clearing the TCRuntime
        // conference and finishing, and other types are ignored.
        Disposable disposable = RxBus.create().toObservableE(Event.class)
                .compose(RxHelper.applySchedulers())
                .subscribe(event -> {
                    final int type = event.getType();
                    switch (type) {
                        case Event.TYPE_END_CONFERENCE:
                            TCRuntime.setCurTcConference(null);
                            finish();
                            break;
                    }
                }, (throwable) -> {
                    Logger.t("Conference").e(throwable, "tc conference process error");
                });
        mCompositeDisposable.add(disposable);
        // When a FinishMemberActivityEvent arrives, the member picker's selection held in Runtime
        // is sent to the server as an add-user request.
        Disposable disposable1 = RxBus.create().toObservableE(FinishMemberActivityEvent.class)
                .subscribe(event -> {
                    // Copies the ids before clearing, so the shared selection list starts empty
                    // next time; a selection of users A and B gives ids [A's id, B's id].
                    ArrayList<String> ids = new ArrayList<>();
                    for (int j = 0; j < com.lornevo.runtime.Runtime.getInstance().getSelectionList().size(); j++) {
                        ids.add(com.lornevo.runtime.Runtime.getInstance().getSelectionList().get(j).getId());
                    }
                    com.lornevo.runtime.Runtime.getInstance().getSelectionList().clear();
                    AddUserRequest request = new AddUserRequest();
                    request.setConferenceId(mConference.getIdX());
                    request.setPIds(ids);
                    Disposable disposable2 = NetClient.create(WebRTCConferenceService.class).addUser(request)
                            .compose(RxHelper.applySchedulers())
                            .subscribe(resp -> {
                                // Code 1 counts as success; any other code shows the server's
                                // description in a toast, and the response is logged either way.
                                if (resp.getCode() != 1) {
                                    Toast.makeText(this, resp.getDescription(), Toast.LENGTH_SHORT).show();
                                }
                                Logger.t(TAG).d("add user resq:" + String.valueOf(resp));
                            }, throwable -> {
                                Toast.makeText(this, getResources().getString(R.string.add_user_error), Toast.LENGTH_SHORT).show();
                            });
                    mCompositeDisposable.add(disposable2);
                }, throwable -> {
                    // An error in the event stream itself ends the conference screen.
                    TCRuntime.setCurTcConference(null);
                    finish();
                });
        mCompositeDisposable.add(disposable1);
    }

    private void initLocalWakeLock() {
        if (localWakeLock == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // PROXIMITY_SCREEN_OFF_WAKE_LOCK is public only from API 21; it blanks the screen
                // while something is near. The older fallback PARTIAL_WAKE_LOCK only keeps the CPU
                // running.
                localWakeLock = localPowerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG);
            } else {
                localWakeLock = localPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            }

            localWakeLock.setReferenceCounted(false);
        }
    }

    private void initSensor() {
        // When the sensor reports near, it asks the page whether video is on and acquires the wake
        // lock only if it is not, so the screen stays lit during video. When the sensor reports
        // far, it releases the lock. Sensor errors are ignored.
        Disposable disposable = ProximitySensorManager.create(this)
                .subscribe(isNear -> {
                    if (isNear) {
                        // evaluateJavascript passes the result JSON-encoded, so a JavaScript
                        // boolean true arrives as "true" and a JavaScript string "true" arrives
                        // quoted and would not match.
                        mWv.evaluateJavascript("window.lornevoWebBridge.onMessage('isVideoOn')", value -> {
                            if (!"true".equals(value)) {
                                // The isHeld checks keep acquire and release paired, so repeated
                                // near readings do not stack.
                                if (localWakeLock.isHeld())
                                    return;
                                // Acquired without a timeout; it is held until a far reading or
                                // onDestroy releases it.
                                localWakeLock.acquire();
                            }
                            Logger.t(TAG).d("value:" + String.valueOf(value));
                        });
                    } else {
                        Log.d(TAG, "hands moved in calling activity");

                        if (!localWakeLock.isHeld()) {
                            return;
                        }
                        localWakeLock.setReferenceCounted(false);
                        localWakeLock.release();
                    }
                }, throwable -> {

                });
        mCompositeDisposable.add(disposable);
    }

    private void initAudio() {
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager != null) {
            mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
            int systemVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            // Writes the current voice-call volume back unchanged; flag 0 means no volume UI is
            // shown.
            mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, systemVolume, 0);
            // MODE_IN_COMMUNICATION routes audio as a VoIP call; the speaker starts on, and the
            // page can toggle it through the bridge.
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            mAudioManager.setSpeakerphoneOn(true);
        }
    }

    private void getData() {
        Intent intent = getIntent();
        mConference = (StartConferenceEvent.ConferenceBean) intent.getSerializableExtra("conference");
        if (mConference == null) {
            // Used when the activity was started without a conference extra.
            mConference = TCRuntime.getCurTcConference();
        }
        mUrl = intent.getStringExtra("url");
    }

    private void initHomeWatcher() {
        Disposable disposable = RxBroadcastReceiver.create(this, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)).subscribe(intent -> {
            String action = intent.getAction();
            if (action != null && action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                Logger.d("home watch" + reason);
                // A null reason is mapped to "" so the switch on a String does not throw
                // NullPointerException.
                switch (reason == null ? "" : reason) {
                    case "homekey":
                        //短按Home键
                        break;
                    case "lock":
                        //锁屏
                        break;
                    case "assist":
                        //长按Home键
                        break;
                    case "recentapps":
                        break;
                }
            }
        });
        mCompositeDisposable.add(disposable);
    }

    // Called from the JavaScript bridge, so it runs on the WebView's bridge thread rather than the
    // UI thread.
    private void changeSpeaker(boolean on) {
        if (mAudioManager != null) {
            mAudioManager.setSpeakerphoneOn(on);
        }
    }

    // Configures WebView settings, the navigation client, the JavaScript bridge and the chrome
    // client, then loads mUrl. The bridge is registered before loadUrl so the page being loaded
    // can see it.
    private void initView() {
        mPb = findViewById(R.id.pb);
        mWv = findViewById(R.id.wv);

        WebSettings webSettings = mWv.getSettings();
        //支持JavaScript
        webSettings.setJavaScriptEnabled(true);
        //不以Overview模式加载网页
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setUseWideViewPort(true);
        //开启js的log
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // This is a static, process-wide switch that allows remote debugging of every WebView
            // in the app.
            WebView.setWebContentsDebuggingEnabled(true);
        }
        webSettings.setDomStorageEnabled(true);
        //不显示缩放按钮
        webSettings.setBuiltInZoomControls(false);
        //设置缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        //开启 Application Caches 功能
        webSettings.setAppCacheEnabled(true);
        //设置 Application Caches 存储路径
        webSettings.setAppCachePath(getCacheDir().getPath() + File.separator + "webcache");
        //根据文本大小自适应
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //允许音视频自动播放，否则有的链接会报错
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setAllowContentAccess(true);
        //允许从file域中的脚本访问任意来源的资源
        webSettings.setAllowFileAccessFromFileURLs(true);
        //允许JavaScript从一个file scheme URL 中加载内容访问来自其他来源的内容
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        //开启 database storage API 功能
        webSettings.setDatabaseEnabled(true);
        //启用地理定位
        webSettings.setGeolocationEnabled(true);
        webSettings.setSupportZoom(false);
        mWv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads each navigated URL in this same WebView and returns true, so links never
                // leave for an external browser.
                view.loadUrl(url);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The default implementation forwards to the String overload above, so on newer
                // APIs navigation also ends in loadUrl there.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Shown again on every page start; onProgressChanged hides it at 100.
                mPb.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failures of images, scripts and other subresources are ignored; only a
                // main-frame failure shows the error, clears the TCRuntime conference and closes
                // the screen.
                if (!request.isForMainFrame()) {
                    return;
                }
                Toast.makeText(ConferenceWebViewActivity.this, getResources().getString(R.string.webview_error), Toast.LENGTH_SHORT).show();
                TCRuntime.setCurTcConference(null);
                finish();
            }
        });
        // Its methods are invoked on the WebView's JavaBridge thread, not the main thread.
        ConferenceControl webBridge = new ConferenceControl() {
            @Override
            @JavascriptInterface
            public void postMessage(@DeviceControl String deviceControl, @Nullable String msg, @Nullable String data) {
                Logger.t(TAG).d(deviceControl);
                super.postMessage(deviceControl, msg, data);
                switch (deviceControl) {
                    case DeviceControl.ADD_MEMBERS:
                        // data is JSON decoded into AddUserControl; max is the number of user ids,
                        // or 1 when there is no list, and is passed as the fourth argument of
                        // MemberChooseActivity.show. For example, three ids give max 3.
                        AddUserControl control = Json.getInstance().fromJson(data, AddUserControl.class);
                        int max = 1;
                        if (control.getUserIds() != null) {
                            max = control.getUserIds().size();
                        }
                        MemberChooseActivity.show(ConferenceWebViewActivity.this, TAG, "ALL", max, "", "add_user");
                        break;
                    case DeviceControl.HANGUP:
                        // 挂断通话
                        hangup();
                        break;
                    case DeviceControl.OPEN_SPEAKER:
                        // 打开扬声器
                        changeSpeaker(true);
                        break;
                    case DeviceControl.CLOSE_SPEAKER:
                        // 关闭扬声器
                        changeSpeaker(false);
                        break;
                }
            }

            @Override
            @JavascriptInterface
            public String getModel() {
                return Build.MODEL;
            }

            @Override
            @JavascriptInterface
            public String getOSInfo() {
                return Build.VERSION.RELEASE;
            }

            @Override
            @JavascriptInterface
            public String getTerminal() {
                return "Android";
            }
        };
        // Exposed to page scripts as window.lornevoWebBridge; initSensor also calls onMessage on
        // that same global.
        mWv.addJavascriptInterface(webBridge, "lornevoWebBridge");
        mWv.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // PermissionRequest exists from API 21, so nothing is granted or denied below
                // that.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // only the conference page this screen loaded gets the camera and microphone
                    Uri conference = Uri.parse(mUrl);
                    // Scheme and encoded authority, which includes host and any explicit port,
                    // must both match mUrl. If mUrl uses https with port 8443, an origin with the
                    // same host but no port is denied.
                    if (TextUtils.equals(request.getOrigin().getScheme(), conference.getScheme())
                            && TextUtils.equals(request.getOrigin().getEncodedAuthority(), conference.getEncodedAuthority())) {
                        // Grants every resource asked for, such as camera and microphone, in one
                        // call.
                        request.grant(request.getResources());
                    } else {
                        request.deny();
                    }
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 the bar is hidden rather than filled; below 100 only the progress value
                // changes.
                if (newProgress >= 100) {
                    mPb.setVisibility(View.GONE);
                } else {
                    mPb.setProgress(newProgress);
                }
            }
        });
        // Runs after all settings, clients and the bridge are in place, so the first page sees
        // them.
        mWv.loadUrl(mUrl);
        String userAgentString = mWv.getSettings().getUserAgentString();
        Log.d(TAG, "initView: " + userAgentString);
    }

    private void createDialog() {
        // Builds the exit confirmation without showing it; the positive button finishes the
        // activity, and the negative one only dismisses the dialog.
        sBuilder = new AlertDialog.Builder(this)
                .setMessage(R.string.exit)
                .setPositiveButton(getString(R.string.sure), (dialog, which) -> {
                    dialog.dismiss();
                    finish();
                })
                .setNegativeButton(getString(R.string.cancle), (dialog, which) -> dialog.dismiss());
    }

    /**
     * 进入画中画模式
     */
    private void enterPIP() {
        // PictureInPictureParams exists only from API 26, so callers must be on that level or
        // later.
        PictureInPictureParams.Builder builder = new PictureInPictureParams.Builder();
        //横竖宽高
        builder.setAspectRatio(new Rational(6, 10));
        enterPictureInPictureMode(builder.build());
    }

    /**
     * 画中画模式回调
     */
    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
        // On every mode change, sets 2:3 as the params for later picture-in-picture entries,
        // replacing the 6:10 used by enterPIP. setPictureInPictureParams also needs API 26.
        PictureInPictureParams.Builder builder = new PictureInPictureParams.Builder();
        //横竖宽高
        builder.setAspectRatio(new Rational(2, 3));
        setPictureInPictureParams(builder.build());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the first back press in onKeyDown keeps normal key dispatch from reaching
        // onBackPressed, so back never closes the call. The screen closes through hangup, an end
        // event or a page load error.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 挂断
     */
    private void hangup() {
        // The cancel subscription is not added to mCompositeDisposable, so onDestroy's clear does
        // not dispose it and the request can finish after the activity is gone.
        CancelRequest cancelRequest = new CancelRequest(mConference.getCallerId(), 3, mConference.getIdX());
        NetClient.create(WebRTCConferenceService.class).cancel(cancelRequest)
                .subscribe(resp -> {
                    Logger.t("Conference").d("conference cancel:" + String.valueOf(resp));
                }, throwable -> {
                    Logger.t("Conference").e("conference cancel:", throwable);
                });
        // The screen closes right away, without waiting for the cancel response.
        TCRuntime.setCurTcConference(null);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWv != null) {
            mWv.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with setIsInTC(true) in onCreate.
        com.lornevo.runtime.Runtime.getInstance().setIsInTC(false);
        // clear disposes every subscription but leaves the composite usable; doing it before
        // destroying mWv stops sensor events from reaching evaluateJavascript afterwards.
        mCompositeDisposable.clear();
        if (mAudioManager != null) {
            // Turns the speaker off and returns to MODE_NORMAL, undoing initAudio so later audio
            // routes normally.
            mAudioManager.setSpeakerphoneOn(false);
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
        }
        localWakeLock.release();
        // Detaches child views before destroy, releasing the WebView's native resources.
        mWv.removeAllViews();
        mWv.destroy();
    }
}
