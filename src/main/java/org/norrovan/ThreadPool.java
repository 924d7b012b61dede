/*
 * Runs ThreadEx tasks on a fixed set of worker threads created up front, keeping tasks that find
 * no idle worker in a shared waiting list. A task enters that list through addThread, then
 * startThread hands it to the first READY worker, or leaves it there for threadReady to give out
 * when a worker finishes its current task. interrupt either drops a waiting task or swaps its
 * running worker for a new one that takes over the same queue, marking the old worker abandoned.
 * The pool, the waiting list and the worker list are static and shared by all callers.
 */
package org.norrovan;

import java.util.Vector;

import org.mivetra.Logger;
import org.util.SynchronizedQueue;

/**
 * 线程池管理器. <br>
 * 当达到线程池最大, 其它线程会放入等待队列, 当有闲置线程会自动分配. <br>
 * 
 */
public class ThreadPool
{
    private static final Logger logger = Logger.getLogger(ThreadPool.class.getSimpleName());
    private static ThreadPool pool;
    // contains job
    private static Vector<ThreadEx.InnerRunnable> runnables;
    /**
     * Live workers; interrupt swaps entries here, so readers copy it into an array before looping
     * over it.
     */
    private static Vector<InnerThread> threadPool;
    /**
     * Both the default and the minimum worker count: create raises smaller requests to it, so
     * create(4) with the default of 10 still starts 10 workers.
     */
    private static int defaultThreadSize = 10;

    // 创建容器, 初始化线程池
    ThreadPool(int threadSize)
    {
        runnables = new Vector<ThreadEx.InnerRunnable>();
        threadPool = new Vector<InnerThread>(threadSize);
        InnerThread thread;
        for (int i = 0; i < threadSize; i++)
        {
            thread = new InnerThread(this);
            threadPool.addElement(thread);
            thread.start();
        }
    }

    /**
     * Throws if a pool already exists, including one made lazily by getPool, and every ThreadEx
     * calls getPool when built, so this must run before the first ThreadEx.
     */
    static void create(int threadSize)
    {
        if (pool != null)
        {
            throw new IllegalArgumentException("ThreadPool already created!");
        }

        if (threadSize < defaultThreadSize)
        {
            threadSize = defaultThreadSize;
        }

        pool = new ThreadPool(threadSize);
    }

    static synchronized ThreadPool getPool()
    {
        if (pool == null)
        {
            pool = new ThreadPool(defaultThreadSize);
        }
        return pool;
    }

    /**
     * Unlike create, does nothing once a pool exists, so a size given after the first getPool call
     * is ignored.
     */
    static void init(int threadSize)
    {
        if (pool == null)
        {
            create(threadSize);
        }
    }

    /**
     * Only affects pools built afterwards and the lower bound create applies; an existing pool
     * keeps its workers.
     */
    public static void setPoolSize(int poolSize)
    {
        defaultThreadSize = poolSize;
    }

    void addThread(ThreadEx.InnerRunnable task)
    {
        runnables.addElement(task);
    }

    /**
     * The flag is set first so a worker still running this task sees it and leaves its loop once
     * the task returns.
     */
    synchronized void interrupt(ThreadEx.InnerRunnable task)
    {
        task.isInterrupted = true;
        logger.DEBUG("runable interrupted == " + task);
        synchronized (runnables)
        {
            // 在等待队列中, 只有从等待队列中移除
            if (runnables.contains(task))
            {
                runnables.removeElement(task);
                logger.DEBUG("Removed from waiting queue!");
                return;
            }
        }
        // 从正在运行的线程中查找, 创建新线程替换
        // 由于同步的原因, 此时线程池大小不会改变
        int s = threadPool.size();
        InnerThread[] innerThreads = new InnerThread[s];
        threadPool.copyInto(innerThreads);
        for (int i = 0; i < s; i++)
        {
            InnerThread innerThread = innerThreads[i];
            if (innerThread.runnable == task)
            {
                // The replacement shares the old worker's queue, so entries already pushed to it
                // still run.
                InnerThread t = new InnerThread(pool, innerThread.queue);
                threadPool.removeElement(innerThread);
                threadPool.addElement(t);
                t.start();
                // Checked before close adds its wake-up entry; an empty queue means nothing else
                // is assigned, so the new READY worker may take a waiting task at once.
                if (innerThread.queue.size() == 0)
                {
                    // 没有任务了, 告诉线程池空闲
                    threadReady(t);
                }
                // The old worker is marked END and registered as abandoned; it unregisters itself
                // when its loop ends, which comes only after the interrupted task returns.
                innerThread.close();
                AbandonThreads.getInstance().registerAbandonThread(innerThread);
                logger.DEBUG("Replaced the interrupted thread with new one. threadPool size is "
                        + threadPool.size());
            }
        }
    }

    /**
     * 线程池中空闲的线程启动, 如果没有空线程, 放入等待的线程池. <br>
     * 
     * @param task
     */
    void startThread(ThreadEx.InnerRunnable task)
    {
        // Works on a snapshot of the worker list; if no worker is READY the task stays in the
        // waiting list for threadReady.
        int s = threadPool.size();
        InnerThread[] innerThreads = new InnerThread[s];
        threadPool.copyInto(innerThreads);
        for (int i = 0; i < s; i++)
        {
            InnerThread thread = innerThreads[i];
            if (thread.getStatus() == thread.READY)
            {
                // Pushes only if this call removed the task, so a task already taken by
                // threadReady or dropped by interrupt is not run twice; either way the search
                // stops at the first READY worker.
                if (runnables.removeElement(task))
                {
                    thread.push(task);
                }

                return;
            }
        }
    }

    // 某一个线程空闲, 从等待队列中取出
    synchronized void threadReady(InnerThread innerThread)
    {
        synchronized (runnables)
        {
            if (runnables.size() == 0)
            {
                logger.DEBUG("thread Ready, but no thing to do.");
                return;
            }

            logger.DEBUG("runnables size == " + runnables.size());
            // Takes the oldest entry, so waiting tasks are handed out in the order addThread
            // queued them.
            ThreadEx.InnerRunnable task = runnables.elementAt(0);
            // 从队列中取出
            runnables.removeElementAt(0);
            innerThread.push(task);
        }
    }

    /**
     * A worker that runs entries from its own queue one at a time; status moves to START on push,
     * back to READY after each task, and to END on close.
     */
    class InnerThread extends Thread
    {
        final int START = 1;
        final int WAIT = 2;
        final int END = 3;
        final int READY = 4;
        ThreadEx.InnerRunnable runnable;
        ThreadPool threadPool;
        InnerThread thread;
        private volatile int status = READY;
        private SynchronizedQueue queue;

        InnerThread(ThreadPool pool)
        {
            threadPool = pool;
            thread = this;
            queue = new SynchronizedQueue("InnerThread");
        }

        InnerThread(ThreadPool pool, SynchronizedQueue queue)
        {
            this(pool);
            this.queue = queue;
            logger.DEBUG("InnerThread queue size == " + this.queue.size());
        }

        void close()
        {
            setStatus(END);
            // 唤醒线程
            queue.enQueue(new ThreadEx.InnerRunnable(new Runnable()
            {
                public void run()
                {
                    logger.DEBUG(thread + " ended!; queue.size == " + queue.size());
                }
            }));
        }

        int getStatus()
        {
            return this.status;
        }

        void push(ThreadEx.InnerRunnable r)
        {
            logger.DEBUG("push == " + r + "; queue.size == " + queue.size());
            setStatus(START);
            queue.enQueue(r);
        }

        /**
         * Each pass takes one entry; interrupted entries are skipped, and a Throwable from a task
         * is logged so the worker keeps looping.
         */
        public void run()
        {
            while (getStatus() != END)
            {
                runnable = (ThreadEx.InnerRunnable)queue.deQueue();
                logger.DEBUG("InnerThread class == " + this + "; deQueue == " + runnable);

                try
                {
                    if (!runnable.isInterrupted)
                    {
                        runnable.task.run();
                        if (runnable.isInterrupted)
                        {
                            // The pool has already replaced this worker, so it stops without
                            // asking for more work.
                            break;
                        }
                    }
                }
                catch (Throwable e)
                {
                    logger.ERROR("Inner thread execute failed: " + e.getMessage());
                }

                // A closed worker does not report itself idle, so threadReady hands tasks only to
                // workers still looping.
                if (getStatus() != END)
                {
                    setStatus(READY);
                    threadPool.threadReady(this);
                }
            }
            
            // Reached only after the loop ends, so the entry interrupt added for this worker is
            // cleared once it stops.
            if (AbandonThreads.getInstance().isCurrentThreadAbandoned())
            {
                AbandonThreads.getInstance().unregisterAbandonThread(Thread.currentThread());
            }
        }

        void setStatus(int i)
        {
            status = i;
        }
    }
}
