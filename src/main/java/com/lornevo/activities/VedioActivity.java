package com.lornevo.activities;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.fragment.LauncherListFragment;

/**
 * The "vd" (Video) service of the services tab: the launcher entries of type "vedio", shown like
 * the event and survey lists of LauncherListActivity.
 */
public class VedioActivity extends BaseNewActivity {

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.content_frame);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new LauncherListFragment("vedio"))
                .commitAllowingStateLoss();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            AppBarNewUtil.setBackgroundDrawable(actionBar, this);
            AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);
            actionBar.setTitle(R.string.slidemenu_video);
        }
    }
}
