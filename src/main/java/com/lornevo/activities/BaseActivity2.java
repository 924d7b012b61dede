/*
 * Base activity that seals the platform create and destroy callbacks so that every subclass is
 * listed in AppBuffer.appStackList while alive, and passes subclass work to the onActivityCreate
 * and onActivityDestroy hooks. While Runtime reports isNatural false, a create sets it to true and
 * then runs DataUtil.initIntercepter followed by DataUtil.storageLoad before the subclass hook.
 * Throwables from either hook are printed and swallowed, so a failing subclass still gets
 * registered and unregistered.
 */
package com.lornevo.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import com.lornevo.runtime.Runtime;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;

public abstract class BaseActivity2 extends Activity {

	public static final String tag = "BaseActivity";
	com.lornevo.runtime.Runtime runtime = null; 

	protected com.lornevo.runtime.Runtime getRuntime() {
		return runtime;
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppBuffer.appStackList.add(this);
		runtime = Runtime.getInstance();
		LogEx.d("BaseActivity", "Current activity (onCreate) = " + this + ". isNatural = "
				+ Runtime.getInstance().isNatural());
		
		// The flag is set to true before loading, so later creates skip this block unless other
		// code resets the flag.
		if (!Runtime.getInstance().isNatural()) {
			Runtime.getInstance().setNatural(true);
			if (Runtime.getInstance().getCurrentUser() != null) {
				LogEx.d("BaseActivity", "Runtime.getInstance().getCurrentUser() != null");
			} else {
				LogEx.d("BaseActivity", "Runtime.getInstance().getCurrentUser() is null !!!!!!!!!!!!!!!!");
			}
			DataUtil.initIntercepter();

			LogEx.d("aaa", "called DataUtil.storageLoad() in BaseActivity!");
			DataUtil.storageLoad();
		}
		try {
			onActivityCreate(savedInstanceState);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
	}

	@Override
	protected final void onDestroy() {
		LogEx.d("BaseActivity", "Current activity (onDestroy) = " + this + ". isNatural = "
				+ Runtime.getInstance().isNatural());

		try {
			onActivityDestroy();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		// The contains check keeps a missing entry from changing the list.
		if (AppBuffer.appStackList.contains(this))
			AppBuffer.appStackList.remove(this);

		super.onDestroy();
	}

	protected void onActivityCreate(Bundle savedInstanceState) {
	}

	protected void onActivityDestroy() {
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		// Home finishes the activity and still hands the item to the superclass.
		return super.onOptionsItemSelected(item);
	}
}
