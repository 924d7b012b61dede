/*
 * A base for activities. Its final onCreate and onDestroy add and remove the activity in
 * AppBuffer.appStackList, cache the Runtime singleton for getRuntime, and hand off to the
 * overridable onActivityCreate and onActivityDestroy. While Runtime reports it is not natural, the
 * next create flips the flag and runs DataUtil's interceptor setup and storage load.
 */
package com.lornevo.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;

public abstract class BaseActivity extends Activity {

    /**
     * Returns null until onCreate has run.
     */
    protected com.lornevo.runtime.Runtime getRuntime() {
        return runtime;
    }

    com.lornevo.runtime.Runtime runtime = null;
    public static final String tag = "BaseActivity";

    @Override
    protected final void onCreate(final Bundle state) {
        super.onCreate(state);
        AppBuffer.appStackList.add(this);
        runtime = com.lornevo.runtime.Runtime.getInstance();

        LogEx.d(tag, "Current activity (onCreate) = " + this + ". isNatural = "
                + com.lornevo.runtime.Runtime.getInstance().isNatural());
        if (!com.lornevo.runtime.Runtime.getInstance().isNatural()) {
            // The flag is set before loading, so later onCreate calls skip this block while it
            // stays true; the current-user check only logs.
            com.lornevo.runtime.Runtime.getInstance().setNatural(true);
            if (com.lornevo.runtime.Runtime.getInstance().getCurrentUser() != null) {
                LogEx.d(tag, "Runtime.getInstance().getCurrentUser() != null");
            } else {
                LogEx.d(tag, "Runtime.getInstance().getCurrentUser() is null !!!!!!!!!!!!!!!!");
            }
            DataUtil.initIntercepter();
            LogEx.d("aaa", "called DataUtil.storageLoad() in BaseActivity!");
            DataUtil.storageLoad();
        }

        // Exceptions from subclass setup are printed and the activity is finished, so it does not
        // stay open with only part of its state initialised.
        try {
            onActivityCreate(state);
        } catch (Throwable e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected final void onDestroy() {
        LogEx.d(tag, "Current activity (onDestroy) = " + this + ". isNatural = "
                + com.lornevo.runtime.Runtime.getInstance().isNatural());
        try {
            onActivityDestroy();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // The removal sits in finally so the stack entry is cleared even when
            // onActivityDestroy throws.
            if (AppBuffer.appStackList.contains(this)) {
                AppBuffer.appStackList.remove(this);
            }
        }
        super.onDestroy();
    }

    protected void onActivityCreate(final Bundle state) {
    }

    protected void onActivityDestroy() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home/up item finishes the activity, and the item is still passed to the base
            // handler.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
