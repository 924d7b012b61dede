/*
 * Edits one user profile attribute in a single text field. The integer "updateType" extra picks
 * the attribute and the "text" extra prefills the field. onActivityCreate reads both extras before
 * initActionBar and initView, because the title, keyboard type and prefill all depend on them.
 * Tapping the publish item runs dealWithUpdate, which shows a cancelable loading dialog and sends
 * a CommandCenter command that carries text only in the chosen attribute's slot. The command's
 * result listener posts a message to handler. On success handler returns the trimmed text under
 * "resultKey" with RESULT_OK; on failure it shows the error in a toast.
 */
package com.lornevo.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.Utils;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.dradeza.CommandResult;
import org.exception.MException;

/**
 * 用户信息修改界面，单独分文本编辑、邮箱、电话等修改界面
 */
public class UpdateUserInfoActivity extends BaseNewActivity {

    /**
     * Holds the value being edited; the length counter and the success result both read from it.
     */
    private EditText editText;
    private ImageView backIv;
    private ImageView addIv;
    /**
     * Character counter; it is assigned in initView only after the text watcher is attached, which
     * is safe because of the order noted there.
     */
    private TextView noTv;

    /**
     * Values of the "updateType" extra. Each one selects the action-bar title in initActionBar and
     * which command argument receives the text in dealWithUpdate; 4 (mobile) and 5 (email) also
     * change the keyboard type.
     */
    public static final int UPDATE_TYPE_NAME = 0;
    public static final int UPDATE_TYPE_DESC = 1;
    public static final int UPDATE_TYPE_JOBTITLE = 2;
    public static final int UPDATE_TYPE_DEPARTMENT = 3;
    public static final int UPDATE_TYPE_MOBILE = 4;
    public static final int UPDATE_TYPE_EMAIL = 5;
    public static final int UPDATE_TYPE_ADDRESS = 6;
    public static final int UPDATE_TYPE_FIRSTNAME = 7;
    public static final int UPDATE_TYPE_LASTNAME = 8;

    /**
     * -1 when the caller passed no "updateType"; the title then falls back to the app name and
     * every attribute slot of the command stays null.
     */
    private int type;

    /**
     * Prefill text; initView reads its length, so callers must pass a non-null "text" extra.
     */
    private String existStr;

    private boolean canClickAble = false;

    /**
     * Message codes for handler, kept apart from the UPDATE_TYPE values even though both sets
     * start at 0.
     */
    private static final int UPDATE_SUCCESS = 0;
    private static final int UPDATE_FAILED = 1;

    /**
     * Brings command results back to the thread that created the activity, where views may be
     * touched. Both branches dismiss the loading dialog first. On success the result is read from
     * the field when the message is handled, not when it was sent, and it is trimmed, so " Bob "
     * comes back as "Bob".
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_SUCCESS:
                    ProgressDialogUtil.dismiss(UpdateUserInfoActivity.this);
                    Intent data = new Intent();
                    data.putExtra("resultKey", editText.getText().toString().trim());
                    setResult(RESULT_OK, data);
                    finish();
                    break;
                case UPDATE_FAILED:
                    ProgressDialogUtil.dismiss(UpdateUserInfoActivity.this);
                    // The string here is the error message put in msg.obj by dealWithUpdate, from
                    // either a Failed result or a thrown MException.
                    String error = (String) msg.obj;
                    Toast.makeText(UpdateUserInfoActivity.this, error, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {

        requestWindowFeature(android.view.Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.update_userinfo);
        Intent intent = getIntent();
        // -1 marks a missing extra; see type.
        type = intent.getIntExtra("updateType", -1);
        existStr = intent.getStringExtra("text");
        initActionBar();
        initView();
        Utils.showSoftKeyboard(this);
    }

    private void initView() {

        editText = findViewById(R.id.update_edit);
        editText.setText(existStr);
        // Puts the cursor after the prefilled text, e.g. a 5-character prefill gives selection 5.
        int length = existStr.length();
        editText.setSelection(length);
        TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The counter stops at 500: a 501-character text leaves it showing 500. This count
                // is the raw length including spaces, unlike the trimmed initial count set below.
                if(s.length() <=500) {
                    noTv.setText(s.length() + "");
                }

                // Re-runs onPrepareOptionsMenu after each edit, which re-applies the publish
                // item's title.
                invalidateOptionsMenu();
            }
        };

        // The watcher is attached after setText has already placed the prefill, so the prefill
        // does not trigger it while noTv is still unassigned; attaching it above setText would
        // reach a null noTv.
        editText.addTextChangedListener(textWatcher);
        noTv = findViewById(R.id.update_userinfo_currentNoTv);
        // The initial count uses trimmed text, so a prefill of "  ab" shows 2.
        noTv.setText(editText.getText().toString().trim().length() + "");

        // Only mobile and email change the keyboard; every other type keeps the input type from
        // the layout.
        if (type == UPDATE_TYPE_MOBILE) {
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
        } else if (type == UPDATE_TYPE_EMAIL) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }

    }

    private void initActionBar() {
        // getSupportActionBar can return null, and then no title is set.
        ActionBar actionBar = this.getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            AppBarNewUtil.setBackgroundDrawable(actionBar, this);
            AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);

            String title;
            // Example: type 2 gives the job-title string, and -1 or any unlisted value gives the
            // app name.
            switch (type){

                case UPDATE_TYPE_ADDRESS:
                    title = getString(R.string.profile_address_show);
                    break;
                case UPDATE_TYPE_DEPARTMENT:
                    title = getString(R.string.profile_department_show);
                    break;
                case UPDATE_TYPE_DESC:
                    title = getString(R.string.profile_comment_show);
                    break;
                case UPDATE_TYPE_EMAIL:
                    title = getString(R.string.profile_email_show);
                    break;
                case UPDATE_TYPE_JOBTITLE:
                    title = getString(R.string.profile_jobtitle_show);
                    break;
                case UPDATE_TYPE_MOBILE:
                    title = getString(R.string.profile_mobile_show);
                    break;
                case UPDATE_TYPE_NAME:
                    title = getString(R.string.user_profile_nickname_show);
                    break;
                case UPDATE_TYPE_FIRSTNAME:
                    title = getString(R.string.user_profile_firstname_show);
                    break;
                case UPDATE_TYPE_LASTNAME:
                    title = getString(R.string.user_profile_lastname_show);
                    break;

                default:
                    title = getString(R.string.app_name);
                    break;
            }

            actionBar.setTitle(title);
        }

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Relies on onCreateOptionsMenu having inflated wallboard_actionbar, which holds this
        // item; findItem returns null for an item the menu lacks.
        MenuItem exitItem = menu.findItem(R.id.wallboard_publish);
        exitItem.setTitle(getString(R.string.actionbar_imagepicker_preview));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.wallboard_actionbar, menu);
        return true;
    }

    /**
     * Publish的点击事件，提交修改
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the publish item starts an update; every item, including this one, is then passed
        // to the superclass.
        if(item.getItemId() == R.id.wallboard_publish) {
            dealWithUpdate();
        }

        return super.onOptionsItemSelected(item);
    }

    protected void showLoadingDialog(){
        // Cancelling the dialog cancels every CommandCenter command whose path matches
        // /lornevo/.*, not only the update sent here.
        ProgressDialogUtil.showLoading(this, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                CommandCenter.getInstance().cancelCommand("/lornevo/.*");
                dialog.dismiss();
            }
        });
    }

    /**
     * Publish处理
     */
    private void dealWithUpdate() {

        // The dialog is shown before the command is built. A Success result, a Failed result and a
        // thrown MException each post a message that dismisses it.
        showLoadingDialog();

        String name = null;
        String desc = null;
        String title = null;
        String department = null;
        String mobile = null;
        String email = null;
        String address = null;
        String firstName = null;
        String lastName = null;

        // At most one variable receives text and the rest stay null. A cleared field is sent as an
        // empty string rather than null, since trim returns a string.
        if (type == UPDATE_TYPE_NAME) {
            name = "" + editText.getText().toString().trim();
        } else if (type == UPDATE_TYPE_DESC) {
            desc = "" + editText.getText().toString().trim();
        } else if (type == UPDATE_TYPE_JOBTITLE) {
            title = "" + editText.getText().toString().trim();
        } else if (type == UPDATE_TYPE_DEPARTMENT) {
            department = "" + editText.getText().toString().trim();
        } else if (type == UPDATE_TYPE_MOBILE) {
            mobile = "" + editText.getText().toString().trim();
        } else if (type == UPDATE_TYPE_EMAIL) {
            email = "" + editText.getText().toString().trim();
        } else if (type == UPDATE_TYPE_ADDRESS) {
            address = "" + editText.getText().toString().trim();
        } else if (type == UPDATE_TYPE_FIRSTNAME) {
            firstName = "" + editText.getText().toString().trim();
        } else if (type == UPDATE_TYPE_LASTNAME) {
            lastName = "" + editText.getText().toString().trim();
        }

        // Arguments are positional: name, desc, two nulls, title, department, email, mobile,
        // address, null, firstName, lastName. Email comes before mobile, so any reordering sends
        // the text as a different attribute.
        Command command = Command.create("/lornevo/IUserModule/updateUsaerInfo",
                name, desc,
                null, null,
                title, department,
                email, mobile,
                address, null,
                firstName, lastName);

        command.addOnCommandResultListener(new Command.OnCommandResultListener() {

            @Override
            public void onCommandResult(CommandResult commandResult) {

                CommandResult.ResultType resultType = commandResult.getResultType();

                switch (resultType) {

                    case Success:

                        // Success carries no payload; handler reads the text from the field
                        // itself.
                        handler.sendEmptyMessage(UPDATE_SUCCESS);

                        break;
                    case Failed:

                        // obtainMessage takes a Message from the pool with this handler as its
                        // target, so sendMessage delivers it to handleMessage above.
                        Message message = handler.obtainMessage();
                        message.what = UPDATE_FAILED;
                        message.obj = commandResult.getError().getMessage();
                        handler.sendMessage(message);

                        break;
                    // Result types other than Success and Failed post nothing.
                    default:
                        break;
                }
            }

        });

        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
            // A synchronous send failure goes through the same UPDATE_FAILED path, so the dialog
            // is dismissed and the exception message is shown.
            Message message = handler.obtainMessage();
            message.what = UPDATE_FAILED;
            message.obj = e.getMessage();
            handler.sendMessage(message);
        }

    }

}
