/*
 * Decodes one stream of video packets on its own thread: Decode queues packets from the caller's
 * thread, and run polls them into a ConfVideoDecoder, handing each the ConferenceMediator. Both
 * sides lock on the queue, and once Stop ends the loop, the codec is released on this thread.
 */
package com.oblerex.conference7.service;

import java.util.LinkedList;

public class DecoderRunnable  extends Thread {
	private volatile boolean mRunning = true;
	private ConfVideoDecoder mDecoder = null;
	private ConferenceMediator mService = null;
	private LinkedList<VideoPack> mQueue = null;
	private boolean mWaitKeyFrame = false;

	public DecoderRunnable(ConferenceMediator service){
		mDecoder = new ConfVideoDecoder();
		mService = service;
		// Starts closed so that queueing begins only from a key frame.
		mWaitKeyFrame = true;
		mQueue = new LinkedList<VideoPack>();
	}
	
	@Override
	public void run() {
		if (mQueue == null || mService == null){
			return;
		}
		
		while(mRunning){
			try {
				synchronized (mQueue) {
					// Takes at most one packet per pass, then sleeps 15 ms, so the queue drains at
					// no more than about 66 packets a second; decoding runs while the queue lock
					// is held, so Decode blocks meanwhile.
					if (mQueue.size() > 0){
						VideoPack pack = mQueue.poll();
						if (pack != null && pack.mVideoData != null){
							mDecoder.offerDecoder(pack.mVideoData, pack.mWidth, pack.mHeight, pack.mIsKeyFrame, 
								pack.mColorSpace, pack.mUserId, pack.mVideoType, mService);
						}
					}
				}
				{
					Thread.sleep(15);
				}
			} 
			catch (InterruptedException e) {
				// An interrupt also ends the loop, so the codec is still released.
				mRunning = false;
			}
		}

		mDecoder.releaseCodec();
	}
	
	public void Stop(){
		mRunning = false;
	}
	
	public void Decode(byte[] data, int width, int height, boolean isKeyFrame,
			   int colorSpace, int userId, int screenId, int videoType){
		synchronized(mQueue){
			// Frames are dropped until the next key frame arrives
			if (mWaitKeyFrame && !isKeyFrame){
				return;
			}
			// A key frame opens the gate, and every later frame is queued.
			mWaitKeyFrame = false;
			
			if (!mQueue.offer(new VideoPack(data, width, height, isKeyFrame,
					   colorSpace, userId,  screenId, videoType)))
			{
				// If queueing fails, the gate closes again, so decoding resumes only at a key
				// frame.
				mWaitKeyFrame = true;
			}
		}
	}
}
