package com.lornevo.activities.base;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import com.lornevo.runtime.Runtime;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;

/**
 * AppCompat base of the newer screens, with the same life cycle as BaseActivity: each live
 * instance is kept in AppBuffer.appStackList, the first screen of the process installs the
 * interceptor and loads storage, and subclasses set up in onActivityCreate and tear down in
 * onActivityDestroy. Unlike BaseActivity, onCreate and onDestroy may be overridden.
 */
public abstract class BaseNewActivity extends AppCompatActivity {

    public static final String tag = "BaseNewActivity";
    private Runtime runtime = null;

    protected Runtime getRuntime() {
        return runtime;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppBuffer.appStackList.add(this);
        runtime = Runtime.getInstance();
        LogEx.d(tag, "Current activity (onCreate) = " + this + ". isNatural = " + runtime.isNatural());
        if (!runtime.isNatural()) {
            runtime.setNatural(true);
            DataUtil.initIntercepter();
            DataUtil.storageLoad();
        }
        try {
            onActivityCreate(savedInstanceState);
        } catch (Throwable e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            onActivityDestroy();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            AppBuffer.appStackList.remove(this);
        }
        super.onDestroy();
    }

    protected void onActivityCreate(Bundle savedInstanceState) {
    }

    protected void onActivityDestroy() {
    }

    /** On Android P and later, lets the window draw into the display cutout area. */
    protected void applyAndroidP() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    /** Focuses the view and opens the soft keyboard for it. */
    protected void showSoftInput(View view) {
        if (view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
