/*
 * Lazily built, process-wide singleton holding one Android Context. getContext returns null until
 * setContext has been called.
 */
package com.calviren.modules.util;

import android.content.Context;

public class TCContexRuntime {

    private static TCContexRuntime mRuntime = null;

    private Context mContext = null;

    private TCContexRuntime() {
    }

    public static TCContexRuntime getInstance() {
        // Double-checked creation: the outer test skips the lock once the instance exists, and the
        // inner test stops two threads that both saw null from building two instances.
        if (mRuntime == null) {
            synchronized (TCContexRuntime.class) {
                if (mRuntime == null) {
                    mRuntime = new TCContexRuntime();
                }
            }
        }
        return mRuntime;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context mContext) {
        this.mContext = mContext;
    }
}
