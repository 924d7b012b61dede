/*
 * Turns an asynchronous action into a blocking call. execute marks the action as executing, runs
 * action(), and then waits on the action's monitor. The wait ends when success or error sets a
 * final status and calls notify, or when the timeout passes. The stored result is then returned,
 * or the stored error is rethrown. The status field is shared between the calling thread and
 * whichever thread completes the action.
 */
package com.lornevo.util;

/**
 * <p>Runs an action and waits synchronously until it reports its result.</p>
 * <p>Usage: </p> 
 * <p>1.Extends action to do tasks</p> 
 * <p>2.Call execute with SyncAction.</p>
 * <p>3.The executing code is in synchronous state.</p> 
 * <p>Notice that it is timeout if success() or error() is not called in time</p> 
 */
public class SyncActionManager {

	public static abstract class SyncAction {
		public final static int STATUS_INITED = 1;
		public final static int STATUS_EXECUTING = 2;
		public final static int STATUS_SUCCESS = 3;
		public final static int STATUS_FAILED = 4;

		private Object object;
		private Throwable error;
		private int status = STATUS_INITED;

		public abstract void action();

		public void success() {
			success(null);

		}

		/**
		 * Checks the status once before locking and again inside the lock. A second call, or a
		 * call after a timeout, therefore throws instead of overwriting the result.
		 */
		public void success(Object o) {
			if (status == STATUS_EXECUTING) {
			} else {
				throw new IllegalStateException("Can not call success, because Action is not in executing state, " + status);
			}
			synchronized (this) {
				if (status == STATUS_EXECUTING) {
				} else {
					throw new IllegalStateException("Can not call success, because Action is not in executing state, "
							+ status);
				}
				object = o;
				status = STATUS_SUCCESS;
				this.notify();
			}
		}

		/**
		 * Unlike success, a late or repeated call only logs and returns, so an error that arrives
		 * after completion is dropped.
		 */
		public void error(Throwable error) {
			if (status == STATUS_EXECUTING) {
			} else {
				LoggerEx.network(this, "Can not call error, because Action is not in executing state, " + status);
				return;
			}
			synchronized (this) {
				if (status == STATUS_EXECUTING) {
				} else {
					LoggerEx.network(this, "Can not call error, because Action is not in executing state, " + status);
					return;
				}
				this.error = error;
				status = STATUS_FAILED;
				this.notify();
			}
		}

		public void throwError(Throwable error) throws Throwable {
			this.error(error);
			throw error;
		}
	}

	private static SyncActionManager instance = new SyncActionManager();

	public static SyncActionManager getInstance() {
		return instance;
	}

	public void execute(SyncAction action) throws Throwable {
		this.execute(action, null);
	}

	public Object execute(SyncAction action, Long timeout) throws Throwable {
		// A null, zero or negative timeout falls back to ten seconds, so 0 becomes 10000 ms.
		if (timeout == null || timeout <= 0) {
			timeout = 10 * 1000L;
		}
		action.status = SyncAction.STATUS_EXECUTING;
		try {
			action.action();
		} catch (Throwable t) {
			t.printStackTrace();
			action.error(t);
		}
		synchronized (action) {
			// Waits only while the action is still executing. If action() completed on this
			// thread, its notify has already happened, and waiting would block for the whole
			// timeout.
			if (action.status == SyncAction.STATUS_EXECUTING) {
				try {
					action.wait(timeout);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// Still executing after the wait means no result arrived in time. throwError marks the
		// action failed and throws, with a message such as "expired after 10 seconds".
		if (action.status == SyncAction.STATUS_EXECUTING || action.status == SyncAction.STATUS_INITED) {
			action.throwError(new RuntimeException("SyncAction's execution expired after " + (timeout / 1000) + " seconds"));
		} else if (action.status == SyncAction.STATUS_SUCCESS) {
			return action.object;
		} else if (action.status == SyncAction.STATUS_FAILED) {
			throw action.error;
		}
		return null;
	}
}
