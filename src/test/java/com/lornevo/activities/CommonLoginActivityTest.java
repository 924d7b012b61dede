package com.lornevo.activities;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lornevo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommonLoginActivityTest {

    private CommonLoginActivity open() {
        return Robolectric.buildActivity(CommonLoginActivity.class).setup().get();
    }

    @Test
    public void theCatProductShowsDomainAccountAndPasswordFields() {
        CommonLoginActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cchat_login_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.gchat_login_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lornevo_login_layout).getVisibility());
        for (int id : new int[]{R.id.ccaht_domain_edit, R.id.cchat_emal_edit, R.id.cchat_pwd_edit, R.id.cchat_login_tv}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void logInWithAnEmptyAccountOrPasswordShowsTheNotice() {
        CommonLoginActivity activity = open();
        View login = activity.findViewById(R.id.cchat_login_tv);
        login.performClick();
        assertEquals(activity.getString(R.string.login_account_notice), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.cchat_emal_edit)).setText("alice");
        login.performClick();
        assertEquals(activity.getString(R.string.login_account_notice), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void doneOnAnEmptyPasswordAsksForThePassword() {
        CommonLoginActivity activity = open();
        TextView password = activity.findViewById(R.id.cchat_pwd_edit);
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(activity.getString(R.string.validate_password), ShadowToast.getTextOfLatestToast());
    }
}
