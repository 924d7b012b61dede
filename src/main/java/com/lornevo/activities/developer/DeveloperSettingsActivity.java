package com.lornevo.activities.developer;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.ActionBar;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.storage.SharePreferenceStorage;

/**
 * Hidden developer settings (seven taps on the login or about screen): whether the app talks to
 * the debug login server ("isDebug" in lornevoUser, read when the HTTP client is built) and which
 * sign-in server the login requests go to ("login_type" in config: 0 default, 1 signin, 2 login).
 */
public class DeveloperSettingsActivity extends BaseNewActivity {

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_developer_settings);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            AppBarNewUtil.setBackgroundDrawable(actionBar, this);
            actionBar.setTitle(R.string.developer_settings);
        }

        SharedPreferences userSp = SharePreferenceStorage.getSharedPreferences();
        CompoundButton debugSwitch = findViewById(R.id.developer_debug_switch);
        debugSwitch.setChecked(userSp.getBoolean("isDebug", false));
        debugSwitch.setOnCheckedChangeListener((button, checked) ->
                userSp.edit().putBoolean("isDebug", checked).apply());

        SharedPreferences configSp = SharePreferenceStorage.getConfigSharedPreferences();
        RadioGroup loginType = findViewById(R.id.developer_login_type);
        int type = configSp.getInt("login_type", 0);
        loginType.check(type == 1 ? R.id.developer_login_type_signin
                : type == 2 ? R.id.developer_login_type_login : R.id.developer_login_type_default);
        loginType.setOnCheckedChangeListener((group, checkedId) -> {
            int value = checkedId == R.id.developer_login_type_signin ? 1
                    : checkedId == R.id.developer_login_type_login ? 2 : 0;
            configSp.edit().putInt("login_type", value).apply();
        });
    }
}
