/*
 * Long-polls the server's events endpoint in a loop until stop clears the running flag. Each round
 * sends the stored push code, the app version and a connection counter that advances by one per
 * request. It then saves the returned push code and quiet flag. A batch whose first event is a
 * SyncCommandEvent triggers entity sync and stores the channel id; any other batch goes to
 * handleEvents. Failures that end the loop are turned into a cause through setCause, which
 * getCause reports afterwards.
 */
package com.lornevo.hailstorm;

import android.content.Context;

import com.lornevo.ChatApplication;
import com.lornevo.hailstorm.data.PushMessage;
import com.lornevo.hailstorm.data.PushSortResult;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.messagecenter.event.SyncCommandEvent;
import com.lornevo.util.AcuServerConstant;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.Conf;
import com.lornevo.util.DataUtil;
import com.lornevo.util.HttpConnUtil;
import com.lornevo.util.JsonUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.Utils;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.dradeza.CommandResult;
import org.exception.MException;

public class HttpPushChannel extends PushChannel {

	private static final String TAG = "HttpPushChannel";
	/**
	 * Volatile so that a stop call from another thread is seen by the polling loop.
	 */
	private volatile boolean isRunning;
	private long lastTime = 0l;
	/**
	 * Passed to every doGetRequest so stop can reach and close open connections; stop iterates
	 * over a copy of it.
	 */
	private List<HttpConnUtil.Connection> httpclientList = Collections.synchronizedList(new ArrayList<HttpConnUtil.Connection>());

	public HttpPushChannel(Context context) {
		super(context);
		// The cause stays CAUSE_OKAY until a failure sets another one.
		cause = CAUSE_OKAY;
	}

	@Override
	public void stop() {
		// The flag is cleared before closing, so the loop exits at its next check even if closing
		// throws.
		isRunning = false;
		try {
			for (HttpConnUtil.Connection httpConnection : new ArrayList<HttpConnUtil.Connection>(httpclientList)) {
				httpConnection.close();
				LogEx.d("HailStormService", "HttpPushChannel in stop ");
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public void run() {
		try {
			isRunning = true;
			// A HailStormException from prepare reaches the outer Throwable handler, which calls
			// setCause(CAUSE_CONNECT_FAILED); setCause's filtering decides whether that replaces
			// the cause prepare set.
			prepare();
			for (;;) {
				try {

					if (!isRunning) {
						break;
					}				
		            if(AppBuffer.appVersionCode == null){
		            	AppBuffer.appVersionCode =  Utils.getCurVersionName(ChatApplication.getContext());
		            }
					Long pushCode = getLatestPushCode();
					// Restores the channel id from preferences when the runtime has none.
					if(com.lornevo.runtime.Runtime.getInstance().getChannelId() == null){
						com.lornevo.runtime.Runtime.getInstance().setChannelId(getChanelIdFromSp());
					}
					// channel idle: reset the connection counter at most every 50 seconds
					if(AcuServerConstant.connet_state == 10 ){
						// Example: if latestNTime was 60000 ms ago, 60000 is at least 50000, so
						// the counter resets to 0 and the state becomes 11; at 30000 ms it only
						// logs.
						long curNTime =  System.currentTimeMillis();
						long intervalTime = curNTime - AppBuffer.latestNTime;
						 if(intervalTime < 50 * 1000){
				            LogEx.d("HttpPushChannel", "In idle < 50s time curNTime= " + curNTime + " latestNTime= " + AppBuffer.latestNTime);							
						 }else{
							LogEx.d("HttpPushChannel", "Reset N=0 ! curNTime= " + curNTime + " latestNTime= " + AppBuffer.latestNTime);
							AppBuffer.latestNTime = curNTime;
							AppBuffer.conntN = 0;
							DataUtil.refreshConnectState(11);
						 }
					}					
					JsonObject http_connected_data = null;
					 // conntN is post-incremented, so a counter at 3 sends n=3 and the next
					 // request sends n=4.
					 if(pushCode != null){
			               http_connected_data = JsonUtil.parseResponseData(HttpConnUtil.doGetRequest(Conf.getAcuChatServer() + "/rest/events?c=" + pushCode+ "&v=" 
					                + AppBuffer.appVersionCode +"&n="+ AppBuffer.conntN++ , httpclientList));
					
					  }else{
			                http_connected_data = JsonUtil.parseResponseData(HttpConnUtil.doGetRequest(Conf.getAcuChatServer() + "/rest/events?v=" 
							        + AppBuffer.appVersionCode +"&n="+ AppBuffer.conntN++ , httpclientList));
					   }				
					LogEx.d("HailStormService","http_connected_result " + http_connected_data.toString());
					onerror = false;
					// update pushcode
					PushSortResult psr = new PushSortResult();
					psr.fromJsonObject(http_connected_data);
					PushMessage pushM = new PushMessage();
					// A failure to parse events is only logged; finally still saves the push code
					// (a null one is ignored) and the quiet flag, so the next request carries the
					// new code.
					try {
						pushM.fromJsonObject(http_connected_data);
					} catch (Throwable t) {
						LogEx.e(TAG, "analyze eventJson error, we will miss the event "
								+ "eventJson= " + http_connected_data + " the error is= " + t.getMessage());
					}finally{
						setPushCode2Sp(psr.getPushCode());	
						AppBuffer.isNeedQuietFromServer = psr.isNeedQuiet();
					}
					
					List<Event> events = pushM.getEvents();
					// An empty batch goes straight to the next request.
					if (events == null || events.size() == 0) {
						continue;
					}

					lastTime = events.get(events.size() - 1).getTime();
					// Checked again because stop may have arrived while the request was blocking.
					if (isRunning) {
						// Only the first event is checked; when it is a sync command, the rest of
						// the batch is not passed to handleEvents.
						if (events.get(0) instanceof SyncCommandEvent) {
								dealWithEntitySync(pushM.getHeartBeatTime());
								SyncCommandEvent syncCEvent = (SyncCommandEvent) events.get(0);
								LogEx.d("channelId", "in HttpPushChannel channelId= " + syncCEvent.getChannelId());
								if(syncCEvent != null && syncCEvent.getChannelId() != null){								
								    com.lornevo.runtime.Runtime.getInstance().setChannelId(syncCEvent.getChannelId());
								    setChanelId2Sp(syncCEvent.getChannelId());
								}									
							continue;
						}
						handleEvents(events);
					}

				} catch (IOException ex) {
					// A message containing "503" asks for auto login; rethrowing ends the loop.
					if (ex.getMessage().contains("503")) {
						setCause(CAUSE_NEED2AUTOLOGIN);
					}
					throw ex;
				} catch (Throwable t) {
					// MException codes 4000 to 4999 (e.g. 4012) ask for auto login and end the
					// loop; other non-IO failures are dropped and polling continues.
					if(t instanceof MException){
						MException ex = ((MException) t);
						if (ex.getCode() >= 4000 && ex.getCode() < 5000) {
							setCause(CAUSE_NEED2AUTOLOGIN);
						}
						throw t;
					}
				}
			}

		} catch (IOException ex) {
			LogEx.d("HailStormService","HttpPushChanel run IOException" + ex.getMessage());		
			setCause(CAUSE_CONNECT_FAILED);
		} catch (MException ex) {	
			// Codes 57, 1060 and 1220 map to their own causes. Other server exceptions map to a
			// failed connection, and any remaining MException leaves the cause unchanged.
			if (ex.getCode() == 57) {
				setCause(CAUSE_SERVER_NO_USER);
			} else if (ex.getCode() == 1060) {
				setCause(CAUSE_ERROR_LOGIN_OTER_DEVICE);
			}else if (ex.getCode() == 1220) {
				setCause(CAUSE_ERROR_PSWCHANGED);
			}
			else if (ex.isServerException()) {
				setCause(CAUSE_CONNECT_FAILED);
			}
		} catch (Throwable t) {
			LogEx.d("HailStormService","HttpPushChanel run Throwable" + t.getMessage());			
			setCause(CAUSE_CONNECT_FAILED);
		}

	}
	/**
	 * Sends the read-sync command with an empty parameter list; the result listener only logs
	 * failures.
	 */
	private void dealWithReadSync(){
		List<Object> ListParam = new ArrayList<Object>();
		final Command cmd = Command.create("/acucom/ISessionModule/syncPartiesRead4TopicEntity", ListParam);
		
		cmd.addOnCommandResultListener(new Command.OnCommandResultListener() {
			
			@Override
			public void onCommandResult(CommandResult result) {
				CommandResult.ResultType resultType = result.getResultType();
				switch (resultType) {
				case Failed:
					LogEx.d("dealWithReadSync", result.getError().getMessage());
			     break;
				default:
					break;
				}
				
			}
		});
		try {
			CommandCenter.getInstance().sendCommand(cmd);
		} catch (MException e) {
			e.printStackTrace();
		}
	}

	
	@Override
	public void terminated() {		
	}

	@Override
	public int getCause() {
		return cause;
	}
}
