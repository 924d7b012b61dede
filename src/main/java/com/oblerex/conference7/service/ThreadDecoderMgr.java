/*
 * Routes incoming video frames to one DecoderRunnable per screen id, creating and starting the
 * thread the first time that id is seen, and logs the time between successive frames. Release
 * stops and joins each thread and empties the map, so a later Decode starts fresh threads.
 */
package com.oblerex.conference7.service;

import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;

public class ThreadDecoderMgr {
	private SparseArray<DecoderRunnable> mThreadMap;
	private ConferenceMediator mService = null;
	private long m_lastFrameVideoTime = 0;
	
	public ThreadDecoderMgr(ConferenceMediator service){
		mThreadMap = new SparseArray<DecoderRunnable>(4);
		mService = service;
	}
	
	public void Decode(byte[] data, int width, int height, boolean isKeyFrame,
					   int colorSpace, int userId, int screenId, int videoType){
		if (mService == null){
			return;
		}
		
		// Frames with the same screenId share one thread and queue; a new id gets its own.
		DecoderRunnable thread  = mThreadMap.get(screenId);
		if (thread == null){
			mThreadMap.put(screenId, new DecoderRunnable(mService));
			//启动线程
			thread = mThreadMap.get(screenId);
			thread.start();
		}
		
		// The first frame only records the time; each later one logs the gap since the previous
		// frame of any screen and then resets it.
		if (m_lastFrameVideoTime > 0){
			Log.w("conference test", "feed video frame time duration -->"+ (SystemClock.uptimeMillis() - m_lastFrameVideoTime));
			m_lastFrameVideoTime = SystemClock.uptimeMillis();
		}else{
      m_lastFrameVideoTime = SystemClock.uptimeMillis();
		}
		
		thread.Decode(data, width, height, isKeyFrame, colorSpace, userId,  screenId, videoType);
	}
	
	public void Release(){
		for (int i=0; i < mThreadMap.size(); ++i){
			DecoderRunnable thread = mThreadMap.valueAt(i);
			thread.Stop();
			try {
				// Stop only clears a flag, so join waits for the thread's current decode and its
				// 15 ms sleep to finish.
				thread.join();
			} catch (InterruptedException e) {
				// An interrupted join is printed, and the remaining threads are still stopped.
				e.printStackTrace();
			}
		}
		mThreadMap.clear();
	}
}
