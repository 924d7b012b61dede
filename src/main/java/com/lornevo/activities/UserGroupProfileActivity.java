/*
 * Shows a user group's name, description and icon from the serializable "userGroup" extra, using
 * the userprofile layout with the account-name row hidden. createSingleSession sends a
 * CommandCenter command to create a single chat with one user and hands the outcome to handler. On
 * success handler opens SessionActivity on the new session, sets RESULT_OK, broadcasts type 104 on
 * SESSIONRECEIVER_ACTION and finishes; on failure it shows a toast. showLoadingDialog gives a
 * cancelable dialog whose cancel stops pending /lornevo/ commands, and both handler branches
 * dismiss it.
 */
package com.lornevo.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.data.SimpleUserGroup;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.dradeza.CommandResult;
import org.exception.MException;

/**
 * 用户群组概要信息界面
 */
public class UserGroupProfileActivity extends BaseNewActivity implements View.OnClickListener {

    private ImageView userIv;
    private TextView userNameTv;
    private TextView accountNameTv;
    private TextView descTv;

    /**
     * Set in onActivityCreate before initView reads it, so the "userGroup" extra must be present.
     */
    private SimpleUserGroup userGroup;

    /**
     * Message codes for handler.
     */
    private static final int GOTO_TARGET_WHISPER =2;
    private static final int CREATE_SINGLESESSION_FAILED =3;

    /**
     * Moves command results to the thread that created the activity. On success the steps run in
     * this order: dismiss the dialog, open SessionActivity with the topic id as "sessionId", set
     * an empty RESULT_OK result, broadcast type 104, then finish. setResult comes before finish so
     * the caller receives it.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        switch (msg.what) {
            case CREATE_SINGLESESSION_FAILED:
                ProgressDialogUtil.dismiss(UserGroupProfileActivity.this);
                String error = (String) msg.obj;
                Toast.makeText(UserGroupProfileActivity.this, error, Toast.LENGTH_LONG).show();
                break;
            case GOTO_TARGET_WHISPER:
                ProgressDialogUtil.dismiss(UserGroupProfileActivity.this);
                TopicEntity whisper = (TopicEntity) msg.obj;
                Intent intent = new Intent(UserGroupProfileActivity.this,
                        SessionActivity.class);
                intent.putExtra("sessionId", whisper.getId());
                startActivity(intent);

                Intent data = new Intent();
                setResult(RESULT_OK, data);

                Intent broadcast = new Intent(AppBuffer.SESSIONRECEIVER_ACTION);
                broadcast.putExtra("type", 104);
                LocalBroadcastManager.getInstance(UserGroupProfileActivity.this).sendBroadcast(
                        broadcast);
                finish();
                break;

            default:
                break;
        }
    };
    };

    /**
     * 创建ActionBar
     */
    private void initActionBar() {
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            AppBarNewUtil.setBackgroundDrawable(actionBar, this);

            AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);

            String title = getString(R.string.profile_title);
            actionBar.setTitle(title);
        }
    }

    private void initView() {

        userIv = (ImageView) this.findViewById(R.id.user_iv);
        userNameTv = (TextView) this.findViewById(R.id.username_tv);
        accountNameTv = (TextView) this.findViewById(R.id.accountname_tv);
        descTv = (TextView) this.findViewById(R.id.comment_tv);

        // A null name or description shows as empty text.
        String displayName = userGroup.getName() !=null ? userGroup.getName() : "";
        String desc = userGroup.getDescription() != null ? userGroup.getDescription() : "";

        userNameTv.setText(displayName);
        // The account-name row of the shared layout is hidden here.
        accountNameTv.setVisibility(View.GONE);
        descTv.setText(desc);

        userIconShowLogical(userIv, userGroup.getIcon());

    }

    /**
     * The default icon is set first, so a null or empty url leaves it showing and a non-empty url
     * shows it until loading ends. A non-empty url is formatted through DataUtil before it is
     * loaded.
     */
    private void userIconShowLogical(ImageView iconView, String url) {

        iconView.setImageResource(R.drawable.icon_singlechat);
        if (url != null && !"".equals(url)) {

            String iconURL = DataUtil.formatImageUrl(url);

            ImageOptions options = new ImageOptions.Builder()
                    .targetView(iconView)
                    .placeHodler(R.drawable.icon_singlechat)
                    .url(iconURL)
                    .withCustomHeader(true)
                    .build();

            AcuImageLoader.getInstance().loadImage(this, options);
        }
    }

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        requestWindowFeature(android.view.Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.userprofile);
        userGroup = (SimpleUserGroup)getIntent().getSerializableExtra("userGroup");
        initView();
        initActionBar();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 从概要信息界面进入单聊界面
     *
     * @param userId 对方用户ID
     */
    protected void createSingleSession(String userId) {

        // Positional arguments: the chat type "singlechat", two nulls, a one-element array holding
        // userId, and null.
        Command command = Command.create("/lornevo/ISessionModule/createChatByType",
                "singlechat", null, null, new String[]{userId}, null);

        command.addOnCommandResultListener(result -> {

            CommandResult.ResultType resultType = result.getResultType();
            switch (resultType) {
                case Success:

                    // The result is cast to TopicEntity; handler uses its id as the session id.
                    TopicEntity simpleWhisper = (TopicEntity) result.getResult();
                    Message msg = handler.obtainMessage();
                    msg.obj = simpleWhisper;
                    msg.what = GOTO_TARGET_WHISPER;
                    handler.sendMessage(msg);

                    break;

                case Failed:

                    Message message = handler.obtainMessage();
                    message.obj = result.getError().getMessage();
                    message.what = CREATE_SINGLESESSION_FAILED;
                    handler.sendMessage(message);

                    break;
                default:
                    break;
            }
        });

        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
            // A synchronous send failure posts the same failure message, so the dialog is
            // dismissed and the exception message is shown.
            Message message = handler.obtainMessage();
            message.obj = e.getMessage();
            message.what = CREATE_SINGLESESSION_FAILED;
            handler.sendMessage(message);
        }

    }

    protected void showLoadingDialog(){

        ProgressDialogUtil.showLoading(this, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancels every CommandCenter command whose path matches /lornevo/.*, not only the
                // chat creation.
                CommandCenter.getInstance().cancelCommand("/lornevo/.*");
                dialog.dismiss();
            }
        });

    }

}
