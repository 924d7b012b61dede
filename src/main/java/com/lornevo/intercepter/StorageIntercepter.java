/*
 * Dynamic-proxy handler that routes each module-interface call to a Storage chosen by the method's
 * declaring interface. Without a Storage it invokes the real target through AcuMethod, which
 * refuses to run offline unless the method carries DontCareDisconnect. init must run first, since
 * the constructor leaves the map empty. On failure the cause is unwrapped from
 * InvocationTargetException. An MException coded 4000 to 4999 gets one retry through the storage,
 * and otherwise the cause is rethrown.
 */
package com.lornevo.intercepter;

import com.lornevo.annotations.DontCareDisconnect;
import com.lornevo.hailstorm.HailStormService;
import com.lornevo.modules.net.ILauncherModule;
import com.lornevo.modules.net.IMessageModule;
import com.lornevo.modules.net.INoteModule;
import com.lornevo.modules.net.ISessionModule;
import com.lornevo.modules.net.IUserModule;
import com.lornevo.modules.storage.IPreferenceModule;
import com.lornevo.runtime.Runtime;
import com.lornevo.storage.LauncherStorage;
import com.lornevo.storage.NoteStorage;
import com.lornevo.storage.PreferenceStorage;
import com.lornevo.storage.SessionStorage;
import com.lornevo.storage.Storage;
import com.lornevo.storage.TopicStorage;
import com.lornevo.storage.UserStorage;
import com.lornevo.util.LogEx;
import com.lornevo.util.Utils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;

import org.exception.MException;
import org.brivonix.IModule;

public class StorageIntercepter implements InvocationHandler {

	private final static String TAG = "StorageIntercepter";

	/**
	 * At most one Storage per interface class; a repeated put replaces the earlier entry.
	 */
	private HashMap<Class<? extends IModule>, Storage> handlerMap;

	public StorageIntercepter() {
		handlerMap = new HashMap<Class<? extends IModule>, Storage>();
	}
	
	/**
	 * Live view of the map's values, so it reflects later init calls.
	 */
	public Collection<Storage> values() {
		return handlerMap.values();
	}

	/**
	 * Registers six storages; calling init again swaps in fresh instances.
	 */
	public void init() {
		StorageIntercepter intercepter = StorageIntercepter.this;
		intercepter.handlerMap.put(IUserModule.class, new UserStorage());
		intercepter.handlerMap.put(ISessionModule.class, new SessionStorage());
		intercepter.handlerMap.put(ILauncherModule.class, new LauncherStorage());
		intercepter.handlerMap.put(IMessageModule.class, new TopicStorage());
		intercepter.handlerMap.put(IPreferenceModule.class, new PreferenceStorage());
		intercepter.handlerMap.put(INoteModule.class, new NoteStorage());
	}

	@Override
	public Object invoke(Object target, final Method method, Object[] args)
			throws Throwable {
		// Looks up by exact declaring interface, so a method declared on a parent interface finds
		// no storage and takes the direct path.
		Storage storage = handlerMap.get(method.getDeclaringClass());
		try {
			if(storage != null) {
				return storage.handleCommand(target, new AcuMethod(method), args);
			}
			
			// No storage for this interface: call the target directly, still subject to the
			// network check in AcuMethod.
			return new AcuMethod(method).invoke(target, args);
		}catch(Throwable t) {
			t.printStackTrace();
			// Reflection wraps the real exception in InvocationTargetException, so unwrap one
			// level before checking for MException and before rethrowing.
			Throwable cause = t;
			if(cause instanceof InvocationTargetException) {
				cause = ((InvocationTargetException)cause).getCause();
			}
			if(cause instanceof MException) {
				// Example: code 4010 lies in [4000, 5000) and triggers the retry, while 5000 or
				// the 1110 network error do not.
				if(((MException)cause).getCode() >= 4000 && ((MException)cause).getCode() < 5000) {
					LogEx.d(TAG, "invoke catch MException 5000 >= code >= 4000 will call autologin and call startPush");
					// retry once through the storage handler
					if(storage != null) {
						// Single retry: an exception thrown here escapes the catch block and
						// propagates with no further attempt.
						return storage.handleCommand(target, new AcuMethod(method), args);
					}
				}
			}
			// Rethrows the unwrapped cause, including when the code matched but no storage was
			// registered.
			throw cause;
		}
	}
	
	/**
	 * Wraps a Method so the direct path shares one network guard, and it is the form handed to
	 * storages along with the target.
	 */
	public class AcuMethod {
		private Method method = null;
		public AcuMethod(Method m) {
			this.method = m;
		}
		
		public String getName() {
			return method.getName();
		}
		
		public Object invoke(Object target, Object... args) 
				throws IllegalArgumentException, IllegalAccessException, InvocationTargetException, MException {
			String name = method.getName();
			DontCareDisconnect an = method.getAnnotation(DontCareDisconnect.class); 
			
			LogEx.d(TAG, "super invoke mName= "+name+" an= "+an);
			// The network check runs before the reflective call, and methods annotated
			// DontCareDisconnect skip it so they can run offline.
			if(!Utils.isNetworkAvailable(Runtime.getInstance().getContext()) && an == null) {
				throw new MException(1110, "Not connected to network");
			}
			return method.invoke(target, args);
		}
	}

	private void reStartPushChanel() {
		LogEx.d(TAG, "reStartPushChanel()");
		// Casts the runtime's service context to HailStormService, which throws ClassCastException
		// if it is any other type.
		HailStormService mService = ((HailStormService) Runtime.getInstance().getServiceContext());
		mService.reStartPush();
	}
}
