/*
 * Runs conference work inside an Android Service that owns one ConferenceMediator, built in the
 * constructor, and forwards calls for sending video, reading decoded frames, sending commands and
 * reading the local id to it. Clients reach the running service through the LocalBinder returned
 * by onBind or through the static instance, which onStartCommand or onBind sets and onDestroy
 * clears. SetHandler passes the caller's Handler on to the mediator. Destroying the service exits
 * the conference before the instance is cleared.
 */
package com.oblerex.conference7.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

public class ConferenceService extends Service{
	private IBinder m_binder = new LocalBinder();
	private Handler m_handler = null;
	private ConferenceMediator m_confMediator = null;
	/**
	 * Lets code without a binding reach the service; it is non-null from the first start or bind
	 * until onDestroy.
	 */
	private static ConferenceService mInstance = null;
	
	public static boolean isStart(){
		return mInstance != null;
	}
	
	public static ConferenceService getServiceInstance(){
		return mInstance;
	}
	
	public class LocalBinder extends Binder{
		public ConferenceService getService(){
			return ConferenceService.this;
		}
	}
	
	public ConferenceService(){
		super();
		m_confMediator = new ConferenceMediator();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mInstance = this;
	    // START_STICKY asks the system to recreate the service after it has been killed.
	    return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Exits the conference while the mediator is still reachable, before the static instance
		// goes away.
		m_confMediator.ExitConference(true);
		mInstance = null;
	}

	@Override
	public IBinder onBind(Intent intent){
		mInstance = this;
		// onUnbind nulls the binder, so a later bind builds a fresh LocalBinder here.
		if (m_binder == null){
			m_binder = new LocalBinder();
		}
		return m_binder;
	}
	
	@Override
	public boolean onUnbind(Intent intent){
		m_binder = null;
		// Returning false tells the system not to call onRebind for later binds.
		return false;
	}
	
	public void SetHandler(Handler handler){
		m_handler = handler;
		if (m_confMediator != null){
			m_confMediator.AttachHandler(m_handler);
		}
	}
	
	public void ExitConference(){
		if (m_confMediator != null){
			m_confMediator.ExitConference(true);
		}
	}

	public void SendVideo(byte[] srcData, int width, int height, int videoForamt, int videoRotation) {
		if (m_confMediator != null){
			m_confMediator.SendVideo(srcData, width, height, videoForamt, videoRotation);
		}
	}

	public int GetVideoCount() {
		if (m_confMediator != null){
			return m_confMediator.GetVideoCount();
		}
		// With no mediator, no videos are reported.
		return 0;
	}
	
	public VideoData GetVideoData(int index){
		if (m_confMediator != null){
			return m_confMediator.GetVideoData(index);
		}
		return null;
	}
	
	public boolean SendCommand(int command, String jsonMessage){
		if (m_confMediator != null){
			return m_confMediator.SendCommand(command, jsonMessage);
		}
		return false;
	}
	
	public int GetMyId(){
		if (m_confMediator != null){
			return m_confMediator.GetMyId();
		}
		return 0;
	}
}
