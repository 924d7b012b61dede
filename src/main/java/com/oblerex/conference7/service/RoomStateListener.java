/*
 * Records the latest and previous view id and video quality, and reports a change when either
 * latest update differs from the value it replaced; all methods lock on the instance.
 */
package com.oblerex.conference7.service;

/**
 * 空间状态监听类
 */
public class RoomStateListener {
	/**
	 * Each pair starts equal, 6 for the view and 3 for quality, so no change is reported before an
	 * update.
	 */
	private int mCurViewId = 6;
	private int mPreviousViewId = 6;
	
	private int mCurVideoQuality = 3;
	private int mPreviousVideoQuality = 3;
	
	public synchronized void updateVideoQuality(int curVideoQuality){
		mPreviousVideoQuality = mCurVideoQuality;
		mCurVideoQuality = curVideoQuality;
	}
	
	public synchronized void updateViewId(int curViewId){
		mPreviousViewId = mCurViewId;
		mCurViewId = curViewId;
	}
		
	/**
	 * Example: from the defaults, updateViewId(2) gives previous 6 and current 2, so this returns
	 * true; a second updateViewId(2) makes both 2 and, with quality unchanged, it returns false.
	 */
	public synchronized boolean isRoomStateChanged(){
		if (mPreviousVideoQuality != mCurVideoQuality)
			return true;
		else if (mPreviousViewId != mCurViewId)
			return true;
		else 
			return false;
	}
	
	public synchronized int getCurView(){
		return mCurViewId;
	}
	
	public synchronized int getCurVideoQuality(){
		return mCurVideoQuality;
	}
}
