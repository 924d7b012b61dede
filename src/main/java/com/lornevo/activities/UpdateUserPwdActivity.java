/*
 * Changes the signed-in user's password from three fields: current, new and confirmation. The save
 * layout (onClick) and the publish item (confirmPwd) run the same validation chain. That chain
 * compares the Base64 of the current password with the value stored under "password" in the
 * "lornevoUser" preferences, and it requires the new one to have at least 8 characters, a digit, a
 * lowercase and an uppercase letter. Input that passes goes to dealWithUpdate, which sends both
 * passwords Base64-encoded through ChangePWDInterface with RxJava. On success it broadcasts type
 * 170 on COMMONLOGIN_ACTION and finishes. checkPwdFlags writes shared flag fields that both the
 * focus hints and the validation read.
 */
package com.lornevo.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.http.HttpRuntimeException;
import com.lornevo.http.NetClient;
import com.lornevo.http.RxHelper;
import com.lornevo.http.pwd.ChangePWDInterface;
import com.lornevo.http.pwd.ChangePWDRequest;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.Utils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.dradeza.CommandCenter;

/**
 * 用户修改密码界面
 */
public class UpdateUserPwdActivity extends BaseNewActivity implements View.OnClickListener {

    private EditText curPwdEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;
    private LinearLayout savelayout;
    /**
     * Holds the request subscription so onDestroy can dispose it.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {

        requestWindowFeature(android.view.Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.update_userpwd);
        initActionBar();
        initView();
        Utils.showSoftKeyboard(this);
    }

    /**
     * Hint icons for the length, case and digit rules; they are updated only when the new-password
     * field loses focus.
     */
    ImageView lengthImg, caseImg, numImg;
    /**
     * These are fields, not locals: checkPwdFlags sets the last three and its callers read them
     * right after, so each call overwrites the previous result. Only the focus listener sets
     * isMoreThan8, and it is true for a trimmed length of 8 or more.
     */
    boolean isMoreThan8 = false;
    boolean isHasLowerCace = false;
    boolean isHasUpperCase = false;
    boolean isHasNum = false;

    private void initView() {

        curPwdEdit = findViewById(R.id.olderpwd_edit);
        newPwdEdit = findViewById(R.id.newpwd_edit);
        confirmPwdEdit = findViewById(R.id.confirmpwd_edit);

        savelayout = (LinearLayout) findViewById(R.id.savepwd_layout);
        savelayout.setOnClickListener(this);

        lengthImg = findViewById(R.id.update_userpwd_pwdlengthImg);
        caseImg = findViewById(R.id.update_userpwd_pwdcaseImg);
        numImg = findViewById(R.id.update_userpwd_pwdnumImg);

        // The icons reflect the text as of the last focus loss; validation recomputes the flags
        // itself. Example: "Abcdefg1" checks all three icons, while "abcdefgh" checks length only.
        newPwdEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if(!hasFocus){
                String newPwd = newPwdEdit.getText().toString().trim();
                if(newPwd.length() >= 8){
                    isMoreThan8 = true;
                    lengthImg.setBackgroundResource(R.drawable.checked_mark);
                }else{
                    isMoreThan8 = false;
                    lengthImg.setBackgroundResource(R.drawable.unchecked_mark);
                }

                checkPwdFlags(newPwd);

                // The case icon needs both a lowercase and an uppercase letter.
                if(isHasLowerCace && isHasUpperCase){
                    caseImg.setBackgroundResource(R.drawable.checked_mark);
                }else{
                    caseImg.setBackgroundResource(R.drawable.unchecked_mark);
                }
                if(isHasNum){
                    numImg.setBackgroundResource(R.drawable.checked_mark);
                }else{
                    numImg.setBackgroundResource(R.drawable.unchecked_mark);
                }

            }
        });
    }


    /**
     * Resets all three flags before scanning, so no result carries over from an earlier string.
     * Letters without case set neither case flag, characters that are neither letters nor digits
     * are ignored, and Character.isDigit also accepts non-ASCII digits. Example: "Abc12345" sets
     * all three flags, while "ABC12345" leaves the lowercase flag false.
     */
    private void checkPwdFlags(String newPwd) {
        isHasLowerCace = false;
        isHasUpperCase = false;
        isHasNum = false;
        for(int i = 0; i < newPwd.length(); i++){
            char c = newPwd.charAt(i);
            if(Character.isLetter(c)){
                if(Character.isLowerCase(c)){
                    isHasLowerCace = true;
                }else if(Character.isUpperCase(c)){
                    isHasUpperCase = true;
                }
            }else if (Character.isDigit(c)) {
                isHasNum = true;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // In initView only the save layout is registered with this listener.
        if(view == savelayout){

            // All lengths and comparisons use trimmed text, so surrounding spaces never count
            // toward the 8-character rule.
            String curPassword = curPwdEdit.getText().toString().trim();
            if(curPassword.length() == 0){
                Toast.makeText(UpdateUserPwdActivity.this, getString(R.string.user_update_input_curpwd), Toast.LENGTH_LONG).show();
                return;
            }
            byte[] bytes = curPassword.getBytes();
            // Base64.DEFAULT ends its output with a line break, so both sides are trimmed before
            // the comparison.
            String encodedCurPassword = Base64.encodeToString(bytes, Base64.DEFAULT);
            SharedPreferences preferences = com.lornevo.runtime.Runtime.getInstance().getContext().getSharedPreferences(
                    "lornevoUser", Context.MODE_PRIVATE);
            String pwd = preferences.getString("password", null);
            // With no stored password, both this check and the same-as-old check further down are
            // skipped.
            if(pwd != null){
                if(! encodedCurPassword.trim().equals(pwd.trim())){
                    Toast.makeText(UpdateUserPwdActivity.this, getString(R.string.user_update_curpwd_incorrect), Toast.LENGTH_LONG).show();
                    return;
                }
            }

            String newPassword = newPwdEdit.getText().toString().trim();
            String confirmPassword = confirmPwdEdit.getText().toString().trim();
            if(newPassword.length() == 0){
                Toast.makeText(UpdateUserPwdActivity.this, getString(R.string.user_update_input_newpwd), Toast.LENGTH_LONG).show();
                return;
            }

            // Checks stop at the first failure in this order: length, digit, lowercase, uppercase,
            // confirmation. Example: "abcdefg1" passes length and digit and stops at uppercase.
            if(newPassword.length() < 8){
                Toast.makeText(UpdateUserPwdActivity.this, getString(R.string.user_update_newpwd_chatlimit1), Toast.LENGTH_LONG).show();
                return;
            }
            checkPwdFlags(newPassword);
            if(! isHasNum){
                Toast.makeText(UpdateUserPwdActivity.this, getString(R.string.user_update_newpwd_hasNum), Toast.LENGTH_LONG).show();
                return;
            }
            if(! isHasLowerCace){
                Toast.makeText(UpdateUserPwdActivity.this, getString(R.string.user_update_newpwd_haslowerletter), Toast.LENGTH_LONG).show();
                return;
            }
            if(! isHasUpperCase){
                Toast.makeText(UpdateUserPwdActivity.this, getString(R.string.user_update_newpwd_hasupperletter), Toast.LENGTH_LONG).show();
                return;
            }

            // Both values are trimmed, so "Abcdefg1 " confirms "Abcdefg1".
            if(! newPassword.equals(confirmPassword)){
                Toast.makeText(UpdateUserPwdActivity.this, getString(R.string.user_update_newpwd_notmatch), Toast.LENGTH_LONG).show();
                return;
            }

            if(pwd != null){
                // Rejects a new password whose encoding equals the stored value, that is, one
                // identical to the current password.
                String encodedNewPassword = Base64.encodeToString(newPassword.getBytes(), Base64.DEFAULT);
                if(pwd.equals(encodedNewPassword)){
                    Toast.makeText(UpdateUserPwdActivity.this, getString(R.string.user_update_newpwd_issame2old), Toast.LENGTH_LONG).show();
                    return;
                }
            }

            // Passes the trimmed plain passwords; dealWithUpdate does the encoding.
            dealWithUpdate(curPassword, newPassword);
        }
    }

    private void initActionBar() {
        ActionBar actionBar = this.getSupportActionBar();

        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            String title = getString(R.string.user_profile_changepwd_show);
            actionBar.setTitle(title);
        }

    }

    /**
     * Cancelling acts on CommandCenter commands that match /lornevo/.*; the password request
     * itself is an Rx subscription held in mCompositeDisposable.
     */
    protected void showLoadingDialog(){
        ProgressDialogUtil.showLoading(this, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                CommandCenter.getInstance().cancelCommand("/lornevo/.*");
                dialog.dismiss();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.wallboard_actionbar, menu);
        return true;
    }

    /**
     * Publish的点击事件，校验并提交新密码
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        // Publish runs the same checks as the save layout, through confirmPwd.
        if (itemId == R.id.wallboard_publish) {
            confirmPwd();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Repeats the save branch of onClick step for step; any change to the rules or messages must
     * be made in both places to keep the two buttons consistent.
     */
    public void confirmPwd() {
        String curPassword = curPwdEdit.getText().toString().trim();
        if(curPassword.length() == 0){
            Toast.makeText(UpdateUserPwdActivity.this, getString(R.string.user_update_input_curpwd), Toast.LENGTH_LONG).show();
            return;
        }
        byte[] bytes = curPassword.getBytes();
        String encodedCurPassword = Base64.encodeToString(bytes, Base64.DEFAULT);
        SharedPreferences preferences = com.lornevo.runtime.Runtime.getInstance().getContext().getSharedPreferences(
                "lornevoUser", Context.MODE_PRIVATE);
        String pwd = preferences.getString("password", null);
        if(pwd != null){
            if(! encodedCurPassword.trim().equals(pwd.trim())){
                Toast.makeText(UpdateUserPwdActivity.this, getString(R.string.user_update_curpwd_incorrect), Toast.LENGTH_LONG).show();
                return;
            }
        }

        String newPassword = newPwdEdit.getText().toString().trim();
        String confirmPassword = confirmPwdEdit.getText().toString().trim();
        if(newPassword.length() == 0){
            Toast.makeText(UpdateUserPwdActivity.this, getString(R.string.user_update_input_newpwd), Toast.LENGTH_LONG).show();
            return;
        }

        if(newPassword.length() < 8){
            Toast.makeText(UpdateUserPwdActivity.this, getString(R.string.user_update_newpwd_chatlimit1), Toast.LENGTH_LONG).show();
            return;
        }
        checkPwdFlags(newPassword);
        if(! isHasNum){
            Toast.makeText(UpdateUserPwdActivity.this, getString(R.string.user_update_newpwd_hasNum), Toast.LENGTH_LONG).show();
            return;
        }
        if(! isHasLowerCace){
            Toast.makeText(UpdateUserPwdActivity.this, getString(R.string.user_update_newpwd_haslowerletter), Toast.LENGTH_LONG).show();
            return;
        }
        if(! isHasUpperCase){
            Toast.makeText(UpdateUserPwdActivity.this, getString(R.string.user_update_newpwd_hasupperletter), Toast.LENGTH_LONG).show();
            return;
        }

        if(! newPassword.equals(confirmPassword)){
            Toast.makeText(UpdateUserPwdActivity.this, getString(R.string.user_update_newpwd_notmatch), Toast.LENGTH_LONG).show();
            return;
        }

        if(pwd != null){
            String encodedNewPassword = Base64.encodeToString(newPassword.getBytes(), Base64.DEFAULT);
            if(pwd.equals(encodedNewPassword)){
                Toast.makeText(UpdateUserPwdActivity.this, getString(R.string.user_update_newpwd_issame2old), Toast.LENGTH_LONG).show();
                return;
            }
        }

        dealWithUpdate(curPassword, newPassword);

    }

    @Override
    public boolean onPrepareOptionsMenu(android.view.Menu menu) {

        // Requires wallboard_publish from the menu inflated in onCreateOptionsMenu.
        MenuItem exitItem = menu.findItem(R.id.wallboard_publish);
        exitItem.setTitle(getString(R.string.actionbar_imagepicker_preview));
        return super.onPrepareOptionsMenu(menu);

    }

    /**
     * Publish处理
     */
    private void dealWithUpdate(String oldpwd, String newPwd) {
        // Both passwords are sent Base64-encoded with Base64.DEFAULT, the same encoding used for
        // the stored-password comparisons, trailing line break included.
        byte[] bytes = newPwd.getBytes();
        String enPwd = Base64.encodeToString(bytes, Base64.DEFAULT);
        byte[] bytes1 = oldpwd.getBytes();
        String oldEnPwd = Base64.encodeToString(bytes1, Base64.DEFAULT);

        ChangePWDRequest request = new ChangePWDRequest();
        request.setOldpwd(oldEnPwd);
        request.setPwd(enPwd);
        UpdateUserPwdActivity activity = this;

        // RxHelper.handleResult and applySchedulers are applied before the side effects.
        // doOnSubscribe shows the dialog when the request starts, and doFinally hides it after
        // success, error or disposal.
        Disposable d = NetClient.create(ChangePWDInterface.class)
                .changePWD(request)
                .compose(RxHelper.handleResult())
                .compose(RxHelper.applySchedulers())
                .doOnSubscribe(disposable -> {
                    showLoadingDialog();

                })
                .doFinally(() -> {
                    activity.hideLoading();
                })
                .subscribe(avoid -> {
                    Toast.makeText(this, getString(R.string.user_update_changepwd_success), Toast.LENGTH_LONG).show();

                    // Local receivers of COMMONLOGIN_ACTION get type 170 before this screen
                    // closes.
                    Intent intent = new Intent(AppBuffer.COMMONLOGIN_ACTION);
                    intent.putExtra("type", 170);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    this.finish();

                }, throwable -> {

                    // An HttpRuntimeException shows its message as is; any other error shows
                    // toString, which includes the exception class name.
                    if(throwable instanceof HttpRuntimeException){
                        Toast.makeText(this, throwable.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(this, throwable.toString(), Toast.LENGTH_LONG).show();
                    }
                });
        // clear in onDestroy disposes this subscription, and disposal also runs doFinally, which
        // dismisses the dialog.
        mCompositeDisposable.add(d);

    }

    private void hideLoading(){
        ProgressDialogUtil.dismiss(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing the pending request keeps its callbacks from toasting or finishing a destroyed
        // activity; the container stays usable after clear.
        mCompositeDisposable.clear();
    }
}
