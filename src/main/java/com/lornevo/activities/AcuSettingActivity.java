/*
 * A settings screen whose rows open other screens or a support email, toggle vibration and sound,
 * and sign out. Each switch icon keeps its on/off state in its view tag. A tap flips the image and
 * the tag before sending the matching IPreferenceModule command. Logout goes through a confirm
 * dialog, a cancellable loading dialog and LogOutThread, which runs the logout command off the
 * main thread and posts to sHandler. initData must run before initView, because initView reads the
 * saved AccountPerm to decide whether the location row shows.
 */
package com.lornevo.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.data.AccountPerm;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.ObjectPersistent;
import com.lornevo.util.Utils;

import org.dradeza.CommandCenter;
import org.exception.MException;

public class AcuSettingActivity extends BaseNewActivity implements View.OnClickListener{

    RelativeLayout profileLayout;
    RelativeLayout shockLayout;
    RelativeLayout voiceLayout;
    RelativeLayout notifyLayout;
    RelativeLayout feedbackLayout;
    RelativeLayout aboutLayout;
    RelativeLayout chatSetLayout;
    RelativeLayout logOutLayout;
    RelativeLayout locationLayout;
    ImageView shockIv;
    ImageView voiceIv;
    /**
     * The handler is created on the main thread during construction, so handleMessage runs there
     * even though logout finishes on LogOutThread. On success it broadcasts type 2 on
     * AppBuffer.TABBADGE, finishes, starts SplashActivity and then resets stored data.
     */
    private Handler sHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case LOGOUT_SUCCESS:
                    ProgressDialogUtil.dismiss(AcuSettingActivity.this);
                    Intent intent = new Intent(AppBuffer.TABBADGE);
                    intent.putExtra("type", 2);
                    LocalBroadcastManager.getInstance(AcuSettingActivity.this).sendBroadcast(intent);
                    AcuSettingActivity.this.finish();
                    ProgressDialogUtil.dismiss(AcuSettingActivity.this);
                    Intent intent1 = new Intent(AcuSettingActivity.this, SplashActivity.class);
                    AcuSettingActivity.this.startActivity(intent1);
                    DataUtil.reSetDataBeforTurn2LoginActivity(null);
                    break;
                case LOGOUT_FAILED:
                    ProgressDialogUtil.dismiss(AcuSettingActivity.this);
                    // For a failure, msg.obj is expected to be the error text as a String.
                    String aErrorString = (String) msg.obj;
                    Toast.makeText(AcuSettingActivity.this, aErrorString, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityCreate(final Bundle state) {
        // Android requires window features to be requested before setContentView adds content; a
        // later request throws.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.setting);
        initActionBar();
        initData();
        initView();
    }

    private AccountPerm accountPerm;

    /**
     * Any Throwable while reading "accountPerm" from the "lornevoUser" preferences leaves
     * accountPerm null, and initView then keeps the location row visible.
     */
    private void initData() {
        SharedPreferences sharedPreferences = com.lornevo.runtime.Runtime.getInstance().getContext()
                .getSharedPreferences("lornevoUser", MODE_PRIVATE);
        try {
            accountPerm = (AccountPerm) ObjectPersistent.getObject(sharedPreferences, "accountPerm");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            AppBarNewUtil.setBackgroundDrawable(actionBar,this);
            AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar,R.drawable.actionbar_back);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setTitle(getString(R.string.actionbar_title_setting));
        }
    }

    private void initView() {
        profileLayout = (RelativeLayout) findViewById(R.id.profile_layout);
        shockLayout = (RelativeLayout) findViewById(R.id.shock_layout);
        voiceLayout = (RelativeLayout) findViewById(R.id.voice_layout);
        notifyLayout = (RelativeLayout) findViewById(R.id.notify_layout);
        feedbackLayout = (RelativeLayout) findViewById(R.id.feedback_layout);
        aboutLayout = (RelativeLayout) findViewById(R.id.about_layout);
        chatSetLayout = (RelativeLayout) findViewById(R.id.chatset_layout);
        locationLayout = (RelativeLayout) findViewById(R.id.location_layout);
        logOutLayout = (RelativeLayout) findViewById(R.id.logout_layout);
        shockIv = (ImageView) findViewById(R.id.shock_iv);
        voiceIv = (ImageView) findViewById(R.id.voice_iv);

        profileLayout.setOnClickListener(this);
        notifyLayout.setOnClickListener(this);
        shockLayout.setOnClickListener(this);
        voiceLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        chatSetLayout.setOnClickListener(this);
        locationLayout.setOnClickListener(this);
        logOutLayout.setOnClickListener(this);
        shockIv.setOnClickListener(this);
        voiceIv.setOnClickListener(this);
        // These three rows are hidden, but shockIv and voiceIv still keep their click listeners.
        profileLayout.setVisibility(View.GONE);
        voiceLayout.setVisibility(View.GONE);
        shockLayout.setVisibility(View.GONE);

        // Only a stored true marks an icon as on. A false or missing value leaves the tag null,
        // which changeSwicherState treats as off.
        Boolean vibration = (Boolean) getRuntime().getPreference().get("vibration");

        Boolean sound = (Boolean) getRuntime().getPreference().get("sound");

        if (vibration != null && vibration) {
            shockIv.setImageResource(R.drawable.btn_check_on_normal);
            shockIv.setTag(true);
        }
        if (sound != null && sound) {
            voiceIv.setImageResource(R.drawable.btn_check_on_normal);
            voiceIv.setTag(true);
        }
        String firmDomain = com.lornevo.runtime.Runtime.getInstance().getContext().getSharedPreferences("lornevoUser", MODE_PRIVATE)
                .getString("firmdomain", null);
        // The location row is hidden only when the firm domain is not "oblerex" (any case) and a
        // loaded permission has getLocationAlertUserDefine() of 0.
        if (firmDomain == null || !firmDomain.toLowerCase().equals("oblerex")) {
            if (accountPerm != null) {
                if (accountPerm.getLocationAlertUserDefine() == 0) {
                    locationLayout.setVisibility(View.GONE);
                    // When the location row is gone, the chat-settings row switches to the
                    // whole-item selector background.
                    chatSetLayout.setBackgroundResource(R.drawable.contact_item_whole_selector);
                }
            }
        }
    }

    /**
     * A tag of true means on: the tap turns it off and passes true, which changeSwicherValue reads
     * as "disable". A false or null tag turns it on and passes false. The image and tag change
     * before the command runs, and a failing command does not restore them.
     */
    private void changeSwicherState(ImageView iv) {
        Boolean status = (Boolean) iv.getTag();
        if (status != null && status == true) {
            iv.setImageResource(R.drawable.btn_check_off_normal);
            iv.setTag(false);
            changeSwicherValue(true, iv);
        } else {
            iv.setImageResource(R.drawable.btn_check_on_normal);
            iv.setTag(true);
            changeSwicherValue(false, iv);
        }
    }

    private static final int LOGOUT_SUCCESS = 0;
    private static final int LOGOUT_FAILED = 1;
    private static final int SHOW_LOGOUT_CONFIRM_DIALOG = 2;

    @Override
    @SuppressWarnings("deprecation")
    protected Dialog onCreateDialog(int id) {
        // The positive button opens the loading dialog and then starts LogOutThread; the negative
        // button only dismisses.
        if (id == SHOW_LOGOUT_CONFIRM_DIALOG) {
            new android.app.AlertDialog.Builder(this).setMessage(getString(R.string.confirmlogout))
                    .setCancelable(true).setPositiveButton(R.string.dialog_positive, (di, which) -> {
                showLoadingDialog();
                new LogOutThread().start();
            }).setNegativeButton(getString(R.string.dialog_cancel), (di, which) -> di.dismiss()).create()
                    .show();
        }
        return super.onCreateDialog(id);
    }

    /**
     * Runs logOut on its own thread instead of the main thread; the outcome comes back through
     * sHandler.
     */
    private class LogOutThread extends Thread {

        @Override
        public void run() {
            logOut();
            super.run();
        }
    }

    /**
     * A state of true disables and false enables. v may be either the row or its icon; any other
     * view does nothing.
     */
    private void changeSwicherValue(boolean state, View v) {
        if (state) {
            // shock off
            if (shockLayout == v || shockIv == v) {
                disableVibration();
            } else if (voiceLayout == v || voiceIv == v) {
                disableSound();
            }
        } else {
            // open shock
            if (shockLayout == v || shockIv == v) {
                enableVibration();
            } else if (voiceLayout == v || voiceIv == v) {
                enableSound();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The profile check sits outside the else-if chain, but no later branch can match the same
        // view.
        if (v == profileLayout) {
            Intent intent = new Intent(this, LoginerProfileActivity.class);
            startActivity(intent);
        }
        if (v == shockLayout) {
            changeSwicherState(shockIv);
        } else if (v == voiceLayout) {
            changeSwicherState(voiceIv);
        } else if (v == notifyLayout) {
            turn2NotifySetting();
        } else if (v == feedbackLayout) {
            /* To Email */
            Utils.call4SysEmail(AcuSettingActivity.this, getString(R.string.support_email),
                                getString(R.string.support_email_subject));
        } else if (v == aboutLayout) {
            turn2About();
        } else if (v == chatSetLayout) {
            startActivity(new Intent(this, ChatSettingActivity.class));
        } else if (v == locationLayout) {
            turn2LocationSeverSet();
        } else if (v == logOutLayout) {
            // Logout itself starts only from the confirm dialog's positive button.
            showDialog(SHOW_LOGOUT_CONFIRM_DIALOG);
        } else if (v == shockIv) {
            changeSwicherState(shockIv);
        } else if (v == voiceIv) {
            changeSwicherState(voiceIv);
        }
    }

    private void enableSound() {
        try {
            // Each of these preference commands only prints an MException, so the toggled icon
            // keeps its new state.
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

    private void logOut() {
        try {
            CommandCenter.getInstance().executeCommand("/lornevo/IUserModule/logout");
        } catch (MException e) {
            e.printStackTrace();
        } finally {
            // The finally block posts LOGOUT_SUCCESS even when the command throws MException, so
            // the screen moves to SplashActivity either way.
            sHandler.sendEmptyMessage(LOGOUT_SUCCESS);
        }
    }

    private void turn2NotifySetting() {
        Intent intent = new Intent(AcuSettingActivity.this, NotifySettingActivity.class);
        startActivity(intent);
    }

    private void turn2About() {
        Intent intent = new Intent(AcuSettingActivity.this, AboutActivity.class);
        startActivity(intent);
    }

    private void turn2LocationSeverSet() {
        Intent intent = new Intent(AcuSettingActivity.this, LocationSettingActivity.class);
        startActivity(intent);
    }


    /**
     * Cancelling the loading dialog cancels every pending command matching "/lornevo/.*".
     */
    protected void showLoadingDialog() {
        ProgressDialogUtil.showLoading(AcuSettingActivity.this, di -> {
            CommandCenter.getInstance().cancelCommand("/lornevo/.*");
            di.dismiss();
        });
    }

}
