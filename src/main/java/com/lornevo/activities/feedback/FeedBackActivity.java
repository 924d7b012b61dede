/*
 * Screen where the user writes feedback of up to 200 characters and an optional contact, then
 * uploads it together with the app's private log directory. submit can be reached three ways: the
 * menu item, the IME "go" action on the contact field, and the submit button, which is throttled.
 * A text watcher keeps a character counter current and turns the text red past 200. Each upload's
 * Disposable goes into a CompositeDisposable that is cleared in onDestroy, and the loading
 * dialog's cancel callback disposes the same request.
 */
package com.lornevo.activities.feedback;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.lornevo.R;
import com.lornevo.http.feedback.FeedbackRequest;
import com.lornevo.http.upload.UploadModule;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.google.android.material.button.MaterialButton;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.orhanobut.logger.Logger;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class FeedBackActivity extends AppCompatActivity {
    private MaterialButton mBtnSubmitFeedback;
    private EditText mEtFeedbackContent , mEtPhone;
    private TextView mTvTextLength;
    private static final String TAG = "FeedBackActivity";
    /**
     * Holds upload subscriptions so that leaving the screen cancels them.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    public static void startFeedBackActivity(Context context) {
        Intent intent = new Intent(context , FeedBackActivity.class);
        context.startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.feed_back_menu , menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                // Returning false here skips the call to super below.
                return false;
            case R.id.submit:
                // There is no break, so control falls into default and the method returns super's
                // result after submitting.
                submit();
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fade_back_activity);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.feedback_title);
        }
        mTvTextLength = findViewById(R.id.tv_text_length);
        mEtFeedbackContent = findViewById(R.id.et_feedback_content);
        mEtPhone = findViewById(R.id.et_phone);
        mBtnSubmitFeedback = findViewById(R.id.btn_submit_feedback);
        // Returning false leaves the keyboard's default action handling in place for the content
        // field.
        mEtFeedbackContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                return false;
            }
        });
        mEtPhone.setOnEditorActionListener( (textView , i , keyEvent) -> {
            // Only the "go" action submits; the listener still returns false so the default
            // handling also runs.
            if (i == EditorInfo.IME_ACTION_GO) {
                submit();

            }
            return false;
        });
        // throttleFirst drops taps within one second of the last accepted one, so a double tap
        // does not send two uploads.
        RxView.clicks(mBtnSubmitFeedback)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(unit -> {
                    submit();
                });
        ColorStateList defaultTextColors = mEtFeedbackContent.getTextColors();
        // skipInitialValue means the counter is not written for the initial empty text, only after
        // the first edit.
        RxTextView.textChanges(mEtFeedbackContent)
                .skipInitialValue()
                .subscribe(charSequence -> {
                    int length = charSequence.length();
                    // For 205 characters this shows "205/200" and the branch below turns the text
                    // red; at 200 or fewer the original colors are restored.
                    mTvTextLength.setText(String.format("%d/200" , length));
                    if (length > 200) {
                        mEtFeedbackContent.setTextColor(getResources().getColor(R.color.image_color_red));
                    } else {
                        mEtFeedbackContent.setTextColor(defaultTextColors);
                    }
                });

    }

    private void submit() {
        // Only content of 1 to 200 characters is sent, matching the "200" limit shown by the
        // counter.
        if (TextUtils.isEmpty(mEtFeedbackContent.getText()) || mEtFeedbackContent.length() > 200) {
            Toast.makeText(FeedBackActivity.this , getString(R.string.message_tips) , Toast.LENGTH_SHORT).show();
            return;
        }
        // getDir creates the private "log" directory if needed; its absolute path is what the
        // upload module reads from.
        File logFileDir = getDir("log" , MODE_PRIVATE);
        String logDir = logFileDir.getAbsolutePath();
        FeedbackRequest feedbackRequest = new FeedbackRequest();
        feedbackRequest.setContactInfo(mEtPhone.getText().toString());
        feedbackRequest.setSuggestion(mEtFeedbackContent.getText().toString());
        Disposable disposable = UploadModule.getInstance().uploadLog(logDir, feedbackRequest, new UploadModule.UploadCallBack() {
            @Override
            public void success(Object o) {
                Toast.makeText(FeedBackActivity.this, getResources().getString(R.string.feedback_success), Toast.LENGTH_SHORT).show();
                // After a successful upload the log.zip in that directory is deleted; a failed
                // delete is only logged and the screen still closes.
                File file = new File(logFileDir, "log.zip");
                boolean delete = file.delete();
                Logger.t(TAG).d("delete logfile :" + delete);
                FeedBackActivity.this.finish();
            }

            @Override
            public void error(String msg) {
                Logger.t(TAG).d("upload message:" + msg);
                Toast.makeText(FeedBackActivity.this, getResources().getString(R.string.feedback_failed), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void showLoading(Disposable disposable) {
                // The upload module hands over its own Disposable so the dialog can cancel exactly
                // this request.
                showLoadingDialog(disposable);
            }

            @Override
            public void hideLoading() {
                FeedBackActivity.this.hideLoading();
            }
        });
        mCompositeDisposable.add(disposable);
    }

    protected void showLoadingDialog(Disposable disposable) {
        // Canceling the dialog disposes the upload if it is still running before dismissing.
        ProgressDialogUtil.showLoading(this, dialog -> {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
            dialog.dismiss();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCompositeDisposable.clear();
    }

    private void hideLoading() {
        ProgressDialogUtil.dismiss(this);
    }
}
