/*
 * Runs a background loop that takes frames from a blocking queue and passes each one to
 * VideoSendInterface.SendVideo as NV21, tagged with the size and buffer length most recently given
 * to SetVideoInfo. Start creates the thread only once. Stop clears the running flag and interrupts
 * the thread so that a blocked take returns. mLock ties SetVideoInfo to each send, so a frame is
 * never sent with a half-updated size.
 */
package com.oblerex.conference7.service;

import com.oblerex.conference7.VideoSendInterface;

import java.util.concurrent.ArrayBlockingQueue;

public class VideoSendThread implements Runnable {
    private boolean mRunning = false;
    private ArrayBlockingQueue<byte[]> m_queue = null;
    private Thread mThread = null;
    private ConferenceMediator mMediator = null;
    private VideoSendInterface mContext = null;
    //reuseable linked Queue
    private ArrayBlockingQueue<byte[]> mPendingLinkeQueue = null;
    private ArrayBlockingQueue<byte[]> mFreeLinkeQueue = null;
    private int m_video_width = 0;
    private int m_video_height = 0;
    private int m_buffer_size = 0;
    private final Object mLock = new Object();

    /**
     * run() reads only m_queue, which every constructor sets.
     */
    public VideoSendThread(ArrayBlockingQueue<byte[]> q, ConferenceMediator mediator, VideoSendInterface context) {
        m_queue = q;
        mMediator = mediator;
        mContext = context;
    }

    /**
     * m_queue is pointed at pending_queue, so the loop drains the pending queue.
     */
    public VideoSendThread(ArrayBlockingQueue<byte[]> free_queue, ArrayBlockingQueue<byte[]> pending_queue, ConferenceMediator mediator, VideoSendInterface context) {
        mFreeLinkeQueue = free_queue;
        mPendingLinkeQueue = pending_queue;
        m_queue = pending_queue;
        mMediator = mediator;
        mContext = context;
    }

    public void SetVideoInfo(int width, int height, int buffer_size) {
        synchronized (mLock) {
            m_video_width = width;
            m_video_height = height;
            m_buffer_size = buffer_size;
        }
    }

    /**
     * Does nothing once a thread exists, and Stop leaves mThread set, so a stopped instance cannot
     * be started again.
     */
    public void Start() {
        if (mThread == null) {
            mRunning = true;
            mThread = new Thread(this);
            mThread.start();
        }
    }

    /**
     * Returns false while either dimension is still 0, meaning SetVideoInfo has not yet supplied a
     * real size.
     */
    public boolean isVideoSizeValid() {
        synchronized (mLock) {
            return ((m_video_height == 0) || (m_video_width == 0)) ? false : true;
        }
    }

    public void Stop() {
        // The flag is cleared before the interrupt, so when the interrupt breaks take() the loop
        // sees it is false and exits.
        mRunning = false;
        if (mThread != null) {
            mThread.interrupt();
        }
    }

    public void run() {
        while (mRunning) {
            try {
                if (mMediator != null) {
                    // Blocks until a frame arrives. An interrupt from Stop lands in the catch
                    // below, and the loop then rechecks mRunning.
                    byte[] buffer = m_queue.take();

                    // Holding mLock through SendVideo makes SetVideoInfo wait until the current
                    // frame has been sent.
                    synchronized (mLock) {
                        mContext.SendVideo(buffer, m_buffer_size, m_video_width, m_video_height, VideoUtil.CSP_NV21);
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
