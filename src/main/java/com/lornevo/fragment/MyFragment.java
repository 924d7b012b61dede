/*
 * Shows the signed-in user's name, account and avatar on a "my" screen and sends taps to the
 * profile screen, the settings screen or a confirmed logout. onAttach and onDetach keep the host
 * activity in a field, and each UI step checks that field together with isAdded() before using it.
 * Confirming logout shows a cancellable progress dialog and starts a worker thread that runs the
 * logout command. The thread then posts to a Handler, which dismisses the dialog, broadcasts a
 * badge refresh, finishes the activity and opens the splash screen. onResume rereads the current
 * user each time, so edits made elsewhere show up on return.
 */
package com.lornevo.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.LoginerProfileActivity;
import com.lornevo.activities.SplashActivity;
import com.lornevo.data.SimpleUser;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.ImageUtil;
import com.lornevo.util.Utils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.orhanobut.logger.Logger;

import org.dradeza.CommandCenter;
import org.exception.MException;

public class MyFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "MyFragment";
    /**
     * Set in onAttach and cleared in onDetach, so a null value means the fragment has no host and
     * every use is guarded.
     */
    private AppCompatActivity activity;
    /**
     * Refreshed on each onResume; when it is null the views keep whatever text and image they
     * already had.
     */
    private SimpleUser curUser;
    RoundedImageView roundedImageView;
    TextView userNameTv, userAcountTv, settignTv;
    RelativeLayout userRl, settingRl, logoutLayout;

    /**
     * 注销
     */
    private static final int LOGOUT_SUCCESS = 0;
    /**
     * Message codes for sHandler; LOGOUT_FAILED expects its text as a String in msg.obj.
     */
    private static final int LOGOUT_FAILED = 1;

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the fragment; this is how LogOutThread hands its result back to the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler sHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            // The message comes from a worker thread and can arrive after the fragment has
            // detached, so it is dropped when there is no host.
            if (!isAdded() || activity == null) {
                return;
            }
            switch (msg.what) {
                case LOGOUT_FAILED:
                    ProgressDialogUtil.dismiss(activity);
                    String result = (String) msg.obj;
                    Toast.makeText(activity, result, Toast.LENGTH_LONG).show();
                    break;
                case LOGOUT_SUCCESS:

                    ProgressDialogUtil.dismiss(activity);

                    // Sent through LocalBroadcastManager, so only receivers in this app process
                    // registered for AppBuffer.TABBADGE see it, with extra "type" set to 2.
                    Intent intent_refreshBadge = new Intent(AppBuffer.TABBADGE);
                    intent_refreshBadge.putExtra("type", 2);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(
                            intent_refreshBadge);

                    activity.finish();

                    ProgressDialogUtil.dismiss(activity);
                    Intent intent1=new Intent(activity, SplashActivity.class);
                    startActivity(intent1);
                    // Runs after the splash activity has been requested, with a null argument.
                    DataUtil.reSetDataBeforTurn2LoginActivity(null);
                    break;

                default:
                    break;
            }

        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_my, container, false);

        roundedImageView = (RoundedImageView) rootView.findViewById(R.id.fragment_my_user_roundIv);
        userRl = (RelativeLayout) rootView.findViewById(R.id.fragment_my_user_Ll);
        userNameTv = (TextView) rootView.findViewById(R.id.fragment_my_username_tv);
        userAcountTv = (TextView) rootView.findViewById(R.id.fragment_my_userAcount_tv);
        settingRl = (RelativeLayout) rootView.findViewById(R.id.fragment_my_setting_Rl);
        settignTv = (TextView) rootView.findViewById(R.id.fragment_my_setting_tv);
        logoutLayout = (RelativeLayout) rootView.findViewById(R.id.f_logout_layout);

        // All five views share this fragment's onClick, which picks the action by view id.
        roundedImageView.setOnClickListener(this);
        userRl.setOnClickListener(this);
        settingRl.setOnClickListener(this);
        settignTv.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);

        ImageUtil.initIv2RoundCorner(roundedImageView);
        Utils.setMaxTvLength(userNameTv,AppBuffer.MAX_NICKNAME_LENGTH);

        // This relies on activity already being set, which holds because onAttach runs before
        // onCreateView.
        initActionBar();
        //禁用menu显示
        setHasOptionsMenu(false);
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume rather than once at creation, so a name or avatar changed on the
        // profile screen is shown on return.
        curUser = com.lornevo.runtime.Runtime.getInstance().getCurrentUser();
        if (curUser != null) {
            userNameTv.setText(curUser.getName());
            userAcountTv.setText(curUser.getAccount());

            userIconShowLogical(roundedImageView, curUser.getIcon());
        }

    }

    private void initActionBar() {
        if (isAdded() && activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowHomeEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setTitle(getString(R.string.buttom_my));
            }
        }
    }


    @Override
    public void onClick(View view) {
        // The avatar and the user row open the same profile screen, and the settings row and its
        // label open the same settings screen.
        switch (view.getId()) {
            case R.id.f_logout_layout:
                if (isAdded() && activity != null) {
                    AlertDialog.Builder logoutBuilder = new AlertDialog.Builder(
                            activity);
                    AlertDialog dialog = logoutBuilder
                            .setMessage(getString(R.string.confirmlogout))
                            .setCancelable(true)
                            .setPositiveButton(
                                    R.string.dialog_positive,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialogInterface,
                                                int which) {
                                            // The progress dialog is shown before the thread
                                            // starts; the LOGOUT_SUCCESS branch of sHandler
                                            // dismisses it.
                                            showLoadingDialog();
                                            LogOutThread logOutThread = new LogOutThread();
                                            // Each confirmation starts a new thread, so the
                                            // network command stays off the UI thread.
                                            logOutThread.start();

                                        }
                                    })
                            .setNegativeButton(
                                    getString(R.string.dialog_cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialogInterface,
                                                int which) {
                                            dialogInterface.dismiss();
                                        }
                                    }).create();
                    dialog.show();
                }
                break;
            case R.id.fragment_my_user_roundIv:
            case R.id.fragment_my_user_Ll:
                if (isAdded() && activity != null) {
                    Intent intent = new Intent(activity, LoginerProfileActivity.class);
                    activity.startActivity(intent);
                }
                break;
            case R.id.fragment_my_setting_Rl:
            case R.id.fragment_my_setting_tv:
                if(isAdded() && activity != null) {
                    startActivity(new Intent(activity, SettingActivity.class));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 注销
     */
    private class LogOutThread extends Thread {
        @Override
        public void run() {
            logOut();
            super.run();
        }
    }

    private void logOut() {
        // Any MException is only printed. The finally block posts LOGOUT_SUCCESS whether the
        // command returned or threw, so the UI goes on to the splash screen in both cases.
        try {
            CommandCenter.getInstance()
                    .executeCommand("/lornevo/IUserModule/logout");


        } catch (MException e) {
            e.printStackTrace();
        } finally {
            sHandler.sendEmptyMessage(LOGOUT_SUCCESS);
        }

    }

    private void userIconShowLogical(ImageView roundedImageView, String iconUrl) {

        // The default icon is set first, so a null or empty URL leaves it in place and the
        // loader's placeholder matches it.
        roundedImageView.setImageResource(R.drawable.icon_singlechat);
        if (iconUrl != null && !"".equals(iconUrl)) {
            String url = DataUtil.formatImageUrl(iconUrl);
            Logger.t(TAG).d("iconurl :" + url);
            ImageOptions mImageOptions = new ImageOptions.Builder()
                    .targetView(roundedImageView)
                    .placeHodler(R.drawable.icon_singlechat).url(url).withCustomHeader(true)
                    .build();
            AcuImageLoader.getInstance().loadImage(activity, mImageOptions);
        }
    }

    protected void showLoadingDialog() {
        // The dialog is cancellable; cancelling it, for example with back, runs the listener
        // below.
        if (isAdded() && activity != null) {
            ProgressDialogUtil.showLoading(activity,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancels every command whose path matches "/lornevo/.*", not only the
                            // logout command.
                            CommandCenter.getInstance().cancelCommand("/lornevo/.*");
                            dialog.dismiss();
                        }
                    });
        }

    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be an AppCompatActivity, or this cast throws ClassCastException.
        this.activity = (AppCompatActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        // Clearing the field makes pending handler messages and later clicks see that the fragment
        // has detached, and they return early.
        this.activity = null;
        super.onDetach();
    }
}
