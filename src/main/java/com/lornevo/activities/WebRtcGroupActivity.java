/*
 * Declares an activity with a public static running flag and a click handler with an empty body.
 */
package com.lornevo.activities;

import android.app.Activity;
import android.view.View;

public class WebRtcGroupActivity extends Activity implements View.OnClickListener {

    public static boolean isInstanceRunning = false;


    @Override
    public void onClick(View view) {

    }
}
