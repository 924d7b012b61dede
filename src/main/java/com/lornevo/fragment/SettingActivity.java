/*
 * Drives the settings screen. onCreate loads the layout, sends most rows to this class's onClick
 * and a few to inline lambdas, and sets the vibration and sound switches from the runtime
 * preference map. It also sets the font-size label from a command result. Switch taps flip an
 * ImageView's Boolean tag and then send an enable or disable command through CommandCenter. Logout
 * shows a progress dialog, stops the background service and runs a network logout; success, or
 * some failures, lead to doFinishLogout, which clears session state and restarts at the splash
 * screen. The font-size row goes to FontSizeActivity and back under the FontSizeCode request code.
 */
package com.lornevo.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.AboutActivity;
import com.lornevo.activities.ChatSettingActivity;
import com.lornevo.activities.FontSizeActivity;
import com.lornevo.activities.LocationSettingActivity;
import com.lornevo.activities.NotifySettingActivity;
import com.lornevo.activities.SplashActivity;
import com.lornevo.activities.UpdateUserPwdActivity;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.feedback.FeedBackActivity;
import com.lornevo.hailstorm.HailStormService;
import com.lornevo.hailstorm.push.PushUtil;
import com.lornevo.http.HttpRuntimeException;
import com.lornevo.http.NetClient;
import com.lornevo.http.RxHelper;
import com.lornevo.http.login.LoginService;
import com.lornevo.storage.SharePreferenceStorage;
import com.lornevo.storage.UserStorage;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AcuServerConstant;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.ClearData;
import com.orhanobut.logger.Logger;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.dradeza.CommandCenter;
import org.exception.MException;

/**
 * onClick tells clicked views apart by reference equality with the stored fields, so each field
 * must hold the exact view that was registered in onCreate.
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "SettingActivity";

    /**
     * The only dialog id that showConfirmDialog acts on; any other id shows nothing.
     */
    private static final int SHOW_LOGOUT_CONFIRM_DIALOG = 2;
    private RelativeLayout mFClearLayout, notifyLayout;
    private RelativeLayout changePwdLayout;
    private RelativeLayout shockLayout;
    private RelativeLayout voiceLayout;
    private RelativeLayout feedbackLayout;
    private RelativeLayout aboutLayout;
    private RelativeLayout chatSetLayout;
    private RelativeLayout logOutLayout;
    private RelativeLayout fontsizeLayout;
    private RelativeLayout mLocationLayout;
    private ImageView shockIv, voiceIv;
    private TextView fontsizeTv;
    /**
     * Collects the Rx subscription made by each logOut call.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    private final int DIALOG_SELECT_FONTSIZE = 0x01;
    /**
     * Request code (10) used for FontSizeActivity; onActivityResult matches it to copy the
     * returned label into fontsizeTv.
     */
    public static final int FontSizeCode = 0X0a;
    /**
     * Request code passed with every settings intent that gotoNotificationSetting starts; this
     * activity's onActivityResult does not branch on it.
     */
    private static final int REQUEST_SETTING_NOTIFICATION = 0x16;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_setting);
        initActionBar();

        mFClearLayout = findViewById(R.id.f_clear_layout);
        // Clears the app databases through ClearData on the UI thread and then shows a fixed
        // toast; no confirmation is asked first.
        mFClearLayout.setOnClickListener(v->{
            ClearData clearData = new ClearData(SettingActivity.this);
            clearData.clearDatabases();
            Toast.makeText(SettingActivity.this, "clear data", Toast.LENGTH_SHORT).show();
        });

        mLocationLayout = findViewById(R.id.location_layout);
        mLocationLayout.setOnClickListener(v->{
            Intent intent = new Intent(SettingActivity.this, LocationSettingActivity.class);
            startActivity(intent);
        });

        notifyLayout = (RelativeLayout) findViewById(R.id.f_notify_layout);
        fontsizeLayout = (RelativeLayout) findViewById(R.id.f_fontsize_layout);
        fontsizeTv = (TextView) findViewById(R.id.f_fontsize_sizeTv);
        changePwdLayout = (RelativeLayout) findViewById(R.id.f__layout);
        shockLayout = (RelativeLayout) findViewById(R.id.f_shock_layout);
        voiceLayout = (RelativeLayout) findViewById(R.id.f_voice_layout);
        feedbackLayout = (RelativeLayout) findViewById(R.id.f_feedback_layout);
        aboutLayout = (RelativeLayout) findViewById(R.id.f_about_layout);
        chatSetLayout = (RelativeLayout) findViewById(R.id.f_chatset_layout);
        logOutLayout = (RelativeLayout) findViewById(R.id.f_logout_layout);

        shockIv = (ImageView) findViewById(R.id.f_shock_iv);
        voiceIv = (ImageView) findViewById(R.id.f_voice_iv);

        notifyLayout.setOnClickListener(this);
        fontsizeLayout.setOnClickListener(this);
        changePwdLayout.setOnClickListener(this);
        shockLayout.setOnClickListener(this);
        voiceLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        chatSetLayout.setOnClickListener(this);
        logOutLayout.setOnClickListener(this);
        shockIv.setOnClickListener(this);
        voiceIv.setOnClickListener(this);
        // The runtime preference map may lack these keys, so both are read as nullable Boolean. A
        // missing or false value leaves the switch at its layout default with a null tag, which
        // changeSwicherState treats as off.
        Boolean shock = (Boolean) com.lornevo.runtime.Runtime.getInstance().getPreference().get("vibration");
        Boolean voice = (Boolean) com.lornevo.runtime.Runtime.getInstance().getPreference().get("sound");
        if (shock != null && shock == true) {
            shockIv.setImageResource(R.drawable.btn_check_on_normal);
            // The tag, not the drawable, is the state that changeSwicherState reads, so both are
            // set together.
            shockIv.setTag(true);
        }
        if (voice != null && voice == true) {
            voiceIv.setImageResource(R.drawable.btn_check_on_normal);
            voiceIv.setTag(true);
        }

        // Must run after fontsizeTv has been found, because initFontSize writes into it.
        initdata();
    }

    /**
     * Asks the preference module for the stored chat font size and shows its label; if the command
     * throws MException, the label keeps its layout text.
     */
    private void initdata() {
        try {
            Integer fontsize = (Integer) CommandCenter.getInstance().executeCommand("/lornevo/IPreferenceModule/getChatFontSize");
            initFontSize(fontsize);
        } catch (MException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows an up arrow instead of the app icon. Pressing it reaches onOptionsItemSelected with
     * android.R.id.home, which finishes the activity.
     */
    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            AppBarNewUtil.setBackgroundDrawable(actionBar, SettingActivity.this);
            actionBar.setHomeAsUpIndicator(R.drawable.actionbar_back);
            AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);
            actionBar.setTitle(getString(R.string.menu_setting));
        }
    }

    /**
     * Opens the system notification screen for this app, choosing the intent by API level.
     * Lollipop and above ask for the settings of the channel with id chat, API 19 exactly opens
     * the app's details page, and anything older opens the top-level settings. If starting the
     * chosen intent throws, for example because no activity handles it, the top-level settings
     * open instead. Results return to the given activity under REQUEST_SETTING_NOTIFICATION.
     */
    public static void gotoNotificationSetting(Activity activity) {
        ApplicationInfo applicationInfo = activity.getApplicationInfo();
        String pkg = activity.getApplicationContext().getPackageName();
        int uid = applicationInfo.uid;

        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                Intent intent = new Intent();
                intent.setAction("android.settings.CHANNEL_NOTIFICATION_SETTINGS");
                intent.putExtra("android.provider.extra.APP_PACKAGE", pkg);
                intent.putExtra("android.provider.extra.CHANNEL_ID", "chat");
                activity.startActivityForResult(intent, REQUEST_SETTING_NOTIFICATION);
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + pkg));
                activity.startActivityForResult(intent, REQUEST_SETTING_NOTIFICATION);
            } else {
                activity.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), REQUEST_SETTING_NOTIFICATION);
            }
        } catch (Exception e) {
            activity.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), REQUEST_SETTING_NOTIFICATION);
        }
    }

    @Override
    public void onClick(View v) {
        // On Android O and later the system channel settings screen is used, so from here
        // gotoNotificationSetting only ever takes its first branch. Older releases use the in-app
        // NotifySettingActivity.
        if (v == notifyLayout) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                gotoNotificationSetting(SettingActivity.this);
            } else {
                turn2NotifySetting();
            }
        } else if (v == fontsizeLayout) {
            Intent intent = new Intent(this, FontSizeActivity.class);
            // Passes the label currently shown, trimmed, under the key fontsize; the chosen label
            // comes back in onActivityResult.
            intent.putExtra("fontsize", fontsizeTv.getText().toString().trim());
            startActivityForResult(intent, FontSizeCode);
        } else if (v == changePwdLayout) {
            startActivity(new Intent(this, UpdateUserPwdActivity.class));
        } else if (v == shockLayout) {
            changeSwicherState(shockIv);
        } else if (v == voiceLayout) {
            changeSwicherState(voiceIv);
        } else if (v == feedbackLayout) {
            FeedBackActivity.startFeedBackActivity(this);
        } else if (v == aboutLayout) {
            turn2About();
        } else if (v == chatSetLayout) {
            startActivity(new Intent(this, ChatSettingActivity.class));
        } else if (v == logOutLayout) {
            showConfirmDialog(SHOW_LOGOUT_CONFIRM_DIALOG);
        } else if (v == shockIv) {
            changeSwicherState(shockIv);
        } else if (v == voiceIv) {
            changeSwicherState(voiceIv);
        }
    }

    /**
     * The positive button shows the progress dialog before starting logout, so that logOut's
     * doFinally has a dialog to dismiss; the negative button only closes this dialog.
     */
    private void showConfirmDialog(int dialogId) {
        if (dialogId == SHOW_LOGOUT_CONFIRM_DIALOG) {
            new AlertDialog.Builder(this).setMessage(getString(R.string.confirmlogout)).setCancelable
                    (true).setNegativeButton(R.string.dialog_cancel, (dialog, which)->dialog.dismiss())
                    .setPositiveButton(getString(R.string.dialog_positive), (dialog, which)-> {
                                    showLoadingDialog();
                                    logOut();
                            }).create().show();
        }
    }

    /**
     * Each of these four helpers runs one preference command synchronously and only prints an
     * MException; the icon and tag already changed by changeSwicherState are not reverted.
     */
    private void enableSound() {
        try {
            CommandCenter.getInstance().executeCommand("/lornevo/IPreferenceModule/enableSound");
        } catch (MException e) {
            e.printStackTrace();
        }

    }

    private void disableSound() {
        try {
            CommandCenter.getInstance().executeCommand("/lornevo/IPreferenceModule/disableSound");
        } catch (MException e) {
            e.printStackTrace();
        }

    }

    private void disableVibration() {
        try {
            CommandCenter.getInstance().executeCommand("/lornevo/IPreferenceModule/disableVibration");
        } catch (MException e) {
            e.printStackTrace();
        }
    }

    private void enableVibration() {
        try {
            CommandCenter.getInstance().executeCommand("/lornevo/IPreferenceModule/enableVibration");
        } catch (MException e) {
            e.printStackTrace();
        }

    }

    /**
     * Stops HailStormService, then calls the logout endpoint. handleResult and handleLogoutStorage
     * are composed before doFinally and applySchedulers, and doFinally dismisses the progress
     * dialog whether the call succeeds or fails. Success goes to doFinishLogout.
     */
    private void logOut() {
        stopService(new Intent(SettingActivity.this, HailStormService.class));
        Disposable disposable = NetClient.create(LoginService.class).logout(false)
                .compose(RxHelper.handleResult())
                .compose(UserStorage.handleLogoutStorage())
                .doFinally(()->ProgressDialogUtil.dismiss(this))
                .compose(RxHelper.applySchedulers())
                .subscribe(r -> doFinishLogout(), e -> {
                    // On error, if the isDebug config flag is set, the local logout still
                    // completes. An HttpRuntimeException with code 1 also completes it, and one
                    // with any other code leaves the screen open with nothing more done. Any other
                    // error closes this screen without clearing the session.
                    Logger.t(TAG).e(e, "");
                    boolean isDebug = SharePreferenceStorage.getConfigSharedPreferences().getBoolean("isDebug", false);
                    Logger.t(TAG).d("isDebug?:" + isDebug);
                    if(isDebug){
                        doFinishLogout();
                    }else if(e instanceof HttpRuntimeException){
                        String code = String.valueOf(((HttpRuntimeException) e).getCode());
                        if("1".equals(code)){
                           doFinishLogout();
                        }
                    }else{
                        this.finish();
                    }
                });
        // Kept in the container so the request can be disposed together with it.
        mCompositeDisposable.add(disposable);
    }

    /**
     * Clears the session id, broadcasts TABBADGE locally with type 2, resets last_login_time to 0
     * and overwrites the saved push token. It then sets isServiceDestroy, stops the service, opens
     * SplashActivity and finishes.
     */
    private void doFinishLogout(){
        com.lornevo.runtime.Runtime.getInstance().setSid(null);
        Intent intent = new Intent(AppBuffer.TABBADGE);
        intent.putExtra("type", 2);
        LocalBroadcastManager.getInstance(SettingActivity.this).sendBroadcast(intent);
        SharePreferenceStorage.getSharedPreferences().edit().putLong("last_login_time", 0L).apply();

        //清空token
        PushUtil.saveLatestAcuToken2Sp("");

        AcuServerConstant.isServiceDestroy = true;
        stopService(new Intent(SettingActivity.this, HailStormService.class));

        Intent intent1 = new Intent(SettingActivity.this, SplashActivity.class);
        startActivity(intent1);
        AcuServerConstant.isServiceDestroy = true;
        this.finish();
    }

    private void turn2About() {
        Intent intent = new Intent(SettingActivity.this, AboutActivity.class);
        startActivity(intent);
    }

    /**
     * The cancel listener only runs when the user cancels the dialog; the normal dismissal after
     * logout comes from doFinally in logOut.
     */
    protected void showLoadingDialog() {
        ProgressDialogUtil.showLoading(this, (dialog)-> {
            // Cancelling the progress dialog cancels every command whose path matches
            // "/lornevo/.*", not only one tied to logout.
            CommandCenter.getInstance().cancelCommand("/lornevo/.*");
            dialog.dismiss();
        });
    }

    /**
     * Flips the switch held by the given icon, whose tag is the current state, with null counting
     * as off. The value passed on is the state before the tap. For example, a tag of true becomes
     * false, shows the off image and calls changeSwicherValue(true, icon), which disables the
     * setting.
     */
    private void changeSwicherState(ImageView tag) {
        Boolean temp = (Boolean) tag.getTag();
        if (temp != null && temp) {
            tag.setImageResource(R.drawable.btn_check_off_normal);
            tag.setTag(false);
            changeSwicherValue(true, tag);
        } else {
            tag.setImageResource(R.drawable.btn_check_on_normal);
            tag.setTag(true);
            changeSwicherValue(false, tag);
        }

    }

    /**
     * Here on means the setting was on before the tap, so true leads to a disable command and
     * false to an enable. Callers pass the icon, so the icon comparisons are the ones that match;
     * a view that is neither switch does nothing.
     */
    private void changeSwicherValue(boolean on, View v) {
        if (on) {
            // turn off
            if (shockLayout == v || shockIv == v) {
                disableVibration();
            } else if (voiceLayout == v || voiceIv == v) {
                disableSound();
            }
        } else {
            // turn on
            if (shockLayout == v || shockIv == v) {
                enableVibration();
            } else if (voiceLayout == v || voiceIv == v) {
                enableSound();
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity, but the call still falls through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void turn2NotifySetting() {
        Intent intent = new Intent(SettingActivity.this, NotifySettingActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only FontSizeCode results are read. The label is replaced whenever data is present,
        // whatever the result code, and a missing fontsize extra sets the text to null.
        if (requestCode == FontSizeCode) {
            if (data != null) {
                String fontsize = data.getStringExtra("fontsize");
                fontsizeTv.setText(fontsize);
            }
        }
    }

    /**
     * Codes returned by the getChatFontSize command; initFontSize compares them with equals, so
     * boxed values from the command match by value.
     */
    public static final Integer CHAT_FONT_SIZE_SMALL = 1;
    public static final Integer CHAT_FONT_SIZE_MEDIUM = 2;
    public static final Integer CHAT_FONT_SIZE_LARGE = 3;

    /**
     * Maps the code to a label: 2 shows medium, 3 shows large, and 1 or any other value shows
     * small.
     */
    private void initFontSize(Integer size) {
        if (size.equals(CHAT_FONT_SIZE_SMALL)) {
            fontsizeTv.setText(getString(R.string.chat_setting_fontsize_small));
        } else if (size.equals(CHAT_FONT_SIZE_MEDIUM)) {
            fontsizeTv.setText(getString(R.string.chat_setting_fontsize_medium));
        } else if (size.equals(CHAT_FONT_SIZE_LARGE)) {
            fontsizeTv.setText(getString(R.string.chat_setting_fontsize_large));
        } else {
            fontsizeTv.setText(getString(R.string.chat_setting_fontsize_small));
        }
    }

}
