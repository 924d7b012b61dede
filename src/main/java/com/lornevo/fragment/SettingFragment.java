/*
 * A fragment form of the settings screen that uses the same layout. onCreateView wires the
 * vibration, sound, feedback, about, chat settings and logout rows to onClick and sets the two
 * switches from the runtime preference map. Switches flip an icon's Boolean tag and send enable or
 * disable preference commands. Logout asks for confirmation, shows a progress dialog and runs the
 * logout command on a LogOutThread, which posts to sHandler to finish on the handler's thread. The
 * host activity is saved in onAttach and cleared in onDetach, and the click, dialog and handler
 * paths all use that field.
 */
package com.lornevo.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.AboutActivity;
import com.lornevo.activities.ChatSettingActivity;
import com.lornevo.activities.SplashActivity;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.Utils;

import org.dradeza.CommandCenter;
import org.exception.MException;

public class SettingFragment extends Fragment implements View.OnClickListener {
    RelativeLayout shockLayout;
    RelativeLayout voiceLayout;
    RelativeLayout feedbackLayout;
    RelativeLayout aboutLayout;
    RelativeLayout chatSetLayout;
    RelativeLayout logOutLayout;
    ImageView shockIv, voiceIv;
    /**
     * Message codes that sHandler handles; LOGOUT_FAILED expects a String in msg.obj for its
     * toast.
     */
    private static final int LOGOUT_SUCCESS = 0;
    private static final int LOGOUT_FAILED = 1;
    private static final int SHOW_LOGOUT_CONFIRM_DIALOG = 2;

    /**
     * Set in onAttach and cleared to null in onDetach; sHandler checks it so that messages
     * arriving after detach are dropped.
     */
    private Activity activity;

    /**
     * Built with the no-argument constructor, so it delivers on the looper of the thread that
     * creates the fragment. LogOutThread uses it to get back from its worker thread.
     */
    private Handler sHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Stops a message posted by LogOutThread from acting after the fragment has been
            // removed or detached.
            if (!isAdded() || activity == null) {
                return;
            }
            switch (msg.what) {
                // Dismisses the progress dialog, broadcasts TABBADGE with type 2 and finishes the
                // host, then starts SplashActivity through the fragment; the second dismiss
                // repeats the first.
                case LOGOUT_SUCCESS:
                    ProgressDialogUtil.dismiss(activity);
                    Intent intent = new Intent(AppBuffer.TABBADGE);
                    intent.putExtra("type", 2);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    activity.finish();

                    ProgressDialogUtil.dismiss(activity);
                    Intent intent1 = new Intent(activity, SplashActivity.class);
                    startActivity(intent1);
                    break;

                case LOGOUT_FAILED:
                    ProgressDialogUtil.dismiss(activity);
                    String info = (String) msg.obj;
                    Toast.makeText(activity, info, Toast.LENGTH_LONG).show();
                    break;
            }

        }

    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        // Only the rows this fragment handles are looked up, so other rows in fragment_setting get
        // no listener here.
        shockLayout = (RelativeLayout) view.findViewById(R.id.f_shock_layout);
        voiceLayout = (RelativeLayout) view.findViewById(R.id.f_voice_layout);
        feedbackLayout = (RelativeLayout) view.findViewById(R.id.f_feedback_layout);
        aboutLayout = (RelativeLayout) view.findViewById(R.id.f_about_layout);
        chatSetLayout = (RelativeLayout) view.findViewById(R.id.f_chatset_layout);
        logOutLayout = (RelativeLayout) view.findViewById(R.id.f_logout_layout);
        shockIv = (ImageView) view.findViewById(R.id.f_shock_iv);
        voiceIv = (ImageView) view.findViewById(R.id.f_voice_iv);
        shockLayout.setOnClickListener(this);
        voiceLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        chatSetLayout.setOnClickListener(this);
        logOutLayout.setOnClickListener(this);
        shockIv.setOnClickListener(this);
        voiceIv.setOnClickListener(this);

        // A missing or false preference leaves the switch at its layout default with a null tag,
        // which changeSwicherState counts as off.
        Boolean shock = (Boolean) com.lornevo.runtime.Runtime.getInstance().getPreference().get("vibration");
        Boolean voice = (Boolean) com.lornevo.runtime.Runtime.getInstance().getPreference().get("sound");
        if (shock != null && shock == true) {
            shockIv.setImageResource(R.drawable.btn_check_on_normal);
            shockIv.setTag(true);
        }
        if (voice != null && voice == true) {
            voiceIv.setImageResource(R.drawable.btn_check_on_normal);
            voiceIv.setTag(true);
        }
        return view;
    }

    @Override
    public View getView() {
        return super.getView();
    }

    @Override
    public void onClick(View v) {
        if (v == shockLayout) {
            changeSwicherState(shockIv);
        } else if (v == voiceLayout) {
            changeSwicherState(voiceIv);
        } else if (v == feedbackLayout) {
            // Feedback opens an email to the support address with the support subject through
            // Utils, not a feedback screen.
            Utils.call4SysEmail(this.activity, getString(R.string.support_email), getString(R.string.support_email_subject));
        } else if (v == aboutLayout) {
            turn2About();
        } else if (v == chatSetLayout) {
            startActivity(new Intent(activity, ChatSettingActivity.class));
        } else if (v == logOutLayout) {
            showConfirmDialog(SHOW_LOGOUT_CONFIRM_DIALOG);
        } else if (v == shockIv) {
            changeSwicherState(shockIv);
        } else if (v == voiceIv) {
            changeSwicherState(voiceIv);
        }
    }

    private void showConfirmDialog(int dialogId) {
        if (dialogId == SHOW_LOGOUT_CONFIRM_DIALOG) {
            new AlertDialog.Builder(activity).setMessage(getString(R.string.confirmlogout)).setCancelable(true).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(getString(R.string.dialog_positive), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The progress dialog is shown first, then logout runs on a new thread
                            // so the command does not run on the click thread.
                            showLoadingDialog();
                            Thread logoutThread = new LogOutThread();
                            logoutThread.start();
                        }
                    }).create().show();
        }
    }

    /**
     * Each of these helpers runs one preference command and only prints an MException; the icon
     * state changed beforehand stays changed.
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
     * Runs on LogOutThread. The finally block posts LOGOUT_SUCCESS whether or not the command
     * throws MException, so the screen always moves on to the splash screen.
     */
    private void logOut() {
        try {
            CommandCenter.getInstance().executeCommand("/lornevo/IUserModule/logout");
        } catch (MException e) {
            e.printStackTrace();
        } finally {
            sHandler.sendEmptyMessage(LOGOUT_SUCCESS);
        }
    }

    /**
     * Worker that runs logOut. The later super.run() adds nothing, because the thread was created
     * without a Runnable.
     */
    private class LogOutThread extends Thread {
        @Override
        public void run() {
            logOut();
            super.run();
        }

    }

    private void turn2About() {
        Intent intent = new Intent(activity, AboutActivity.class);
        startActivity(intent);
    }

    protected void showLoadingDialog() {
        ProgressDialogUtil.showLoading(activity, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancels every command whose path matches "/lornevo/.*".
                CommandCenter.getInstance().cancelCommand("/lornevo/.*");
                dialog.dismiss();
            }
        });
    }

    /**
     * Same toggle as in the activity: a tag of true becomes false, shows the off image and calls
     * changeSwicherValue(true, icon) to disable; a null or false tag becomes true and enables.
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
     * on is the state before the tap, so true sends the disable command and false the enable
     * command; a view that is neither switch does nothing.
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
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        this.activity = null;
        super.onDetach();
    }

}
