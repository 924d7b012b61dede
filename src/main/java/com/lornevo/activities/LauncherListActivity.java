/*
 * Hosts one LauncherListFragment chosen by the "type" extra, either "eventurl" or "survey", under
 * a matching action bar title, with the up arrow closing the screen. Any other or missing type
 * leaves the content frame empty and the title null. The class is registered as a listener for
 * springboard change events, but its handler does nothing.
 */
package com.lornevo.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.fragment.LauncherListFragment;
import com.lornevo.messagecenter.EventListener;
import com.lornevo.messagecenter.event.SpringboardChangedEvent;

import java.util.List;

public class LauncherListActivity extends BaseNewActivity implements EventListener<SpringboardChangedEvent> {
    /**
     * Instance fields, so they are null whenever onCreate runs on a new activity and a new
     * fragment is created each time.
     */
    LauncherListFragment eventListFragment, surveyListFragment;

    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        String type = getIntent().getStringExtra("type");

        LauncherListFragment fragment = null;
        // TextUtils.equals accepts null, so a missing extra simply matches neither branch.
        if (TextUtils.equals(type, "eventurl")) {
            if (eventListFragment == null) {
                eventListFragment = new LauncherListFragment("eventurl");
            }
            fragment = eventListFragment;

            title = getString(R.string.slidemenu_event);
        } else if (TextUtils.equals(type, "survey")) {
            if (surveyListFragment == null) {
                surveyListFragment = new LauncherListFragment("survey");
            }
            fragment = surveyListFragment;

            title = getString(R.string.slidemenu_survey);
        }

        // Insert the fragment by replacing any existing fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragment != null) {
            // commitAllowingStateLoss goes through even if the state has already been saved, at
            // the risk that the swap is not restored afterwards.
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commitAllowingStateLoss();
        }

        // Set the action bar
        initActionBar();

    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            AppBarNewUtil.setBackgroundDrawable(actionBar,this);
            AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar,R.drawable.actionbar_back);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setTitle(title);
        }

    }

    @Override
    public void onEvent(List<SpringboardChangedEvent> events) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The up arrow closes the screen; the call still falls through to the superclass.
        case android.R.id.home:
            finish();
            break;
        }
        return super.onOptionsItemSelected(item);
    }

}
