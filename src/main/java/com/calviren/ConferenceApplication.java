package com.calviren;

import android.app.Application;

import com.calviren.modules.util.TCContexRuntime;

/**
 * Application base of the conference module: it hands its context to TCContexRuntime,
 * which the module's utilities (TimeUtil, Utils) read.
 */
public class ConferenceApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        TCContexRuntime.getInstance().setContext(this);
    }
}
