/*
 * Runnable base for push channels. prepare restores the user and session id from preferences when
 * the runtime lacks them, and fails after setting a cause if either is still missing. handleEvents
 * routes batches to the service listener or to the event-module command. Helpers persist the push
 * code and channel id. setCause filters which cause codes may replace the current one. The context
 * must be a HailStormService, because handleEvents casts it.
 */
package com.lornevo.hailstorm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.lornevo.data.EntityData;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.msgs.Topic;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.util.AcuServerUtils;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.ObjectPersistent;

import java.util.List;

import org.dradeza.CommandCenter;
import org.exception.MException;
import org.json.JSONException;

/**
 * Base for push channels. Push code and channel id live in the "lornevoUser" preferences, and the
 * reader and editor are created lazily and reused.
 */
public abstract class PushChannel extends PushThread.Cause implements Runnable {

	private static final String TAG = "PushChannel";
	/**
	 * Starts true; a subclass clears it once a response has been parsed.
	 */
	protected boolean onerror = true;
	protected Context context;
	protected SharedPreferences userSp;
	protected SharedPreferences.Editor userSpEditor;

	public PushChannel(Context context) {
		this.context = context;
	}

	public abstract void stop();

	public abstract void terminated();

	protected void handleEvents(List<Event> events) throws JSONException {
		// Throws ClassCastException if the context is not a HailStormService.
		HailStormService.EventListener listener = ((HailStormService) context).getListener();
		if (listener != null) {

			listener.eventReceived(events);
		
		} else {
			try {
				CommandCenter.getInstance().executeCommand("/lornevo/IEventModule/processEvents", events);
			} catch (MException e) {
				e.printStackTrace();
			}
		}
		LogEx.d(TAG, " cur Listener is = " + listener + " enableOffLine = " + AppBuffer.enableOffLine);
	}

	public void prepare() throws HailStormException, PackageManager.NameNotFoundException {
		LogEx.d(TAG, "prepare()");
		com.lornevo.runtime.Runtime runtime = com.lornevo.runtime.Runtime.getInstance();
		String sid = null;
		SimpleUser user = runtime.getCurrentUser();
		sid = runtime.getSid();
		// Reloads from preferences only when a stored user exists and userStatus is 1; restored
		// values are written back to the runtime for later calls.
		if (user == null || sid == null) {
			// not log in
			SharedPreferences sp = context.getSharedPreferences("lornevoUser", 0);

			long lastEventTime = sp.getLong("lastEventTime", 0);

			if (sp.getString("currentUser", null) != null && sp.getInt("userStatus", -1) == 1) {
				try {
					user = (SimpleUser) ObjectPersistent.getObject(sp, "currentUser");
					sid = sp.getString("sid", null);
					DataUtil.logInfoNullPionter("sid", sid, " method PushChannel 1");

					runtime.setCurrentUser(user);
					runtime.setSid(sid);
					runtime.setLastEventTime(lastEventTime);
				} catch (Throwable t) {
					t.printStackTrace();
					LogEx.e("HailStormService", "Read user from shared preferences failed, " + t.getMessage());
				}
			}
		} else {
			runtime.getLastEventTime().longValue();
			//get sessionid
			sid = runtime.getSid();
			DataUtil.logInfoNullPionter("sid", sid, " method PushChannel 2");
		}
		// The user is checked before the sid, so when both are missing the cause is CAUSE_NO_USER.
		if (user == null) {
			setCause(CAUSE_NO_USER);
			throw new HailStormException("Current user is empty, can not start push channel.");
		}

		if (sid == null) {
			setCause(CAUSE_NEED2AUTOLOGIN);
			throw new HailStormException("Current SID is empty, will call autologin ");
		}
	}
	/**
	 * get latest P code
	 */
	public Long getLatestPushCode() {
		if (userSp == null) {
			userSp = com.lornevo.runtime.Runtime.getInstance().getContext().getSharedPreferences("lornevoUser", 0);
		}
		// Returns 0 when no code is stored, never null.
		Long pc = userSp.getLong("pushCode", 0L);
        return pc;
	}

	public void setPushCode2Sp(Long pushcode) {
		// A null code is ignored and the stored value is kept.
		if (pushcode == null) {
			return;
		}
		if (userSpEditor == null) {
			userSpEditor = com.lornevo.runtime.Runtime.getInstance().getContext().getSharedPreferences("lornevoUser", 0).edit();
		}
		userSpEditor.putLong("pushCode", pushcode);
		userSpEditor.commit();
	}
	/**
	 * get the chanlelid from Sp
	 */
	public String getChanelIdFromSp(){
		if (userSp == null) {
			userSp = com.lornevo.runtime.Runtime.getInstance().getContext().getSharedPreferences("lornevoUser", 0);
		}
		// Reads the same "chanelid" key that setChanelId2Sp writes.
		return userSp.getString("chanelid",null);
	}
	/**
	 * set the chanelid to sp
	 */
	public void setChanelId2Sp(String chanelId) {
		if (chanelId == null) {
			return;
		}
		if (userSpEditor == null) {
			userSpEditor = com.lornevo.runtime.Runtime.getInstance().getContext().getSharedPreferences("lornevoUser", 0).edit();
		}
		userSpEditor.putString("chanelid",chanelId);
		userSpEditor.commit();
	}
	/**
	 * Empty by default; subclasses can override it.
	 */
	public void doActionByPushChannel(int action) {
	}
	
	public void sendDataBySocketPushChannel(String tag) {
	}

	public void sendDataBySocketPushChannel(String tag, Topic topic) {
		
	}
	
	public void sendHeartBeat(){
	}
	
	/**
	 * Accepted values are 1, 2, 3, 8, 9, 10 and 11; any other value leaves the cause unchanged,
	 * e.g. setCause(5) while the cause is 11 keeps 11.
	 */
	public void setCause(int c) {
		LogEx.d("cause", "before setCause cause is = " + cause);
		if (c == 11 || c == 10 || c == 2 || c == 9 || c == 3) {
			cause = c;
		} else if (c == 8){
			cause = c;
		} else if (c == 1
				|| (c == 2 && cause != 11 && cause != 10 && cause != 8 && cause != 3)) {
			cause = c;
		} 
		LogEx.d("cause", "after setCause cause is = " + cause);
	}
	/**
	 * Fetches the sync entity data and runs the sync command; connect state becomes 12 only on
	 * success. An MException is rethrown; other failures are logged and swallowed without
	 * refreshing the state.
	 */
	public void dealWithEntitySync(int type) throws MException{
		try {
			LogEx.d("PushChannel", "Before dealWithEntitySync()");		
			EntityData[] syncDataList = AcuServerUtils.getSyncEntityData();
            CommandCenter.getInstance().executeCommand("/lornevo/ISessionModule/syncTopicEntitysAndUrlEntity",syncDataList);
			LogEx.d("PushChannel", "End dealWithEntitySync()");			
			DataUtil.refreshConnectState(12);
		} catch (MException e){
			LogEx.d("PushChannel", "MException with dealWithEntitySync()");
			throw e;
		}catch (Throwable t) {
			LogEx.d("PushChannel", "Throwable with dealWithEntitySync()");		
		}
   }
}
