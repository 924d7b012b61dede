/*
 * Holds two Android Handlers and two per-conference values, a hand-up count and a speaking flag.
 * ConfEventEnum posts work to the user event handler and delivers messages through the broadcast
 * handler.
 */
package com.oblerex.conference7.util;

import android.os.Handler;

public class ConfDataHolder {

	private Handler mUsrEventHandler = null;
	private Handler mBroadcastHandler = null;
	private int mHandUpNumber = 0;
	private boolean mSpeaking = false;
	
	
	/**
	 * Only the user event handler is set here. The broadcast handler stays null until
	 * SetBroadcastHandler is called.
	 */
	public ConfDataHolder(Handler handler){
		mUsrEventHandler = handler;
	}
	
	public void SetUsrEventHandler(Handler handler){
		mUsrEventHandler = handler;
	}
	
	
	public Handler getUsrEventHandler(){
		return mUsrEventHandler;
	}
	
	public void SetBroadcastHandler(Handler handler){
		mBroadcastHandler = handler;
	}
	
	public Handler getBroadcastHandler(){
		return mBroadcastHandler;
	}
	
	public void setHandUpNumber(int handNumber){
		mHandUpNumber = handNumber;
	}
	
	public int getHandUpNumber(){
		return mHandUpNumber;
	}

	public void setSpeaking(boolean speaking){
		mSpeaking = speaking;
	}

	public boolean isSpeaking(){
		return mSpeaking;
	}
}
