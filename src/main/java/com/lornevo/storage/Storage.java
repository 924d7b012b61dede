/*
 * Contract for storage handlers that answer intercepted method calls and restore defaults on
 * reset.
 */
package com.lornevo.storage;

import com.lornevo.intercepter.StorageIntercepter;

public interface Storage {
	public static final String SHAREDPREFERENCES_FLAG = "flags";

	Object handleCommand(Object proxy, StorageIntercepter.AcuMethod acuMethod, Object[] args) throws Throwable;

	void reset();
}
