/*
 * Keeps one shared list of pool workers that have been given up on after an interrupt, so code can
 * ask whether it is running on a replaced thread. ThreadPool.interrupt registers a replaced
 * worker, and that worker unregisters itself once its run loop exits; every public method locks
 * the single instance.
 */
package org.norrovan;

import java.util.ArrayList;

import org.mivetra.Logger;

/**
 * 存放需要被Abandon的线程, 用于线程挂死处理
 * 
 */
public class AbandonThreads
{
    private static final Logger logger = Logger.getLogger(AbandonThreads.class.getSimpleName());
    
    ArrayList<Thread> abandonThreads = new ArrayList<Thread>();
    private static AbandonThreads instance;
    

    private AbandonThreads()
    {
    }
    
    private void checkThreads()
    {
        for (Thread thread : abandonThreads)
        {
            if (!thread.isAlive())
            {
                abandonThreads.remove(thread);
            }
        }
    }

    /**
     * Lazily builds the single instance; the static lock stops two first callers from each
     * creating one.
     */
    public static synchronized AbandonThreads getInstance()
    {
        if (instance == null)
        {
            instance = new AbandonThreads();
        }
        return instance;
    }

    public synchronized boolean isCurrentThreadAbandoned()
    {
        logger.DEBUG("abandonThreads size == " + abandonThreads.size());
        // True only inside a thread that was registered and has not yet reached the end of its run
        // loop.
        return abandonThreads.contains(Thread.currentThread());
    }

    public synchronized boolean isThreadAbandoned(Thread thread)
    {
        return abandonThreads.contains(thread);
    }

    public synchronized void registerAbandonThread(Thread thread)
    {
        logger.DEBUG("registerAbandonThread " + thread);
        this.abandonThreads.add(thread);
    }

    public synchronized void unregisterAbandonThread(Thread thread)
    {
        logger.DEBUG("unregisterAbandonThread " + thread);
        this.abandonThreads.remove(thread);
    }
}
