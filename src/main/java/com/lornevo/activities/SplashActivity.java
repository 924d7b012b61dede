package com.lornevo.activities;

import android.content.Intent;
import android.os.Bundle;

import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.data.SimpleUser;
import com.lornevo.fragment.AcuMain1Activity;
import com.lornevo.util.LogEx;

import org.dradeza.CommandCenter;
import org.exception.MException;

/**
 * The launcher. Asks the user module for the current user (restored from the saved login by the
 * storage interceptor) and opens the main screen when someone is logged in, else the login
 * screen. The extras it was started with (a share, a notification) go on to the main screen.
 */
public class SplashActivity extends BaseNewActivity {

    private static final String TAG = "SplashActivity";

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        SimpleUser user = null;
        try {
            user = (SimpleUser) CommandCenter.getInstance().executeCommand("/lornevo/IUserModule/getCurrentUser");
        } catch (MException e) {
            LogEx.d(TAG, "no current user: " + e.getMessage());
        }
        Intent intent;
        if (user == null) {
            intent = new Intent(this, CommonLoginActivity.class);
        } else {
            intent = new Intent(this, AcuMain1Activity.class);
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
        }
        startActivity(intent);
        finish();
    }
}
