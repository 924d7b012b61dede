package org.norrovan;

/**
 * 类似Thread，可以合并线程池
 * 
 * 变化：
 * 1、将start缓存，实际执行会在线程池中；
 * 2、可以通过{@code interrupt}中断线程，当中断线程处于等待队列，会移除；当处理运行状态中，会新建一个线程顶替；
 */
public class ThreadEx implements Runnable
{
    ThreadPool manager = ThreadPool.getPool();

    private InnerRunnable runable;

    /**
     * With no argument the pool runs this object's own run(), so subclasses override run(); the
     * task is queued only by start(), then handed to a worker from there or from threadReady.
     */
    public ThreadEx()
    {
        runable = new InnerRunnable(this);
    }

    public ThreadEx(Runnable r)
    {
        runable = new InnerRunnable(r);
    }

    public void interrupt()
    {
        if (runable != null)
        {
            manager.interrupt(runable);
        }
    }

    @Override
    public void run()
    {
    }

    public synchronized void start()
    {
        if (runable == null)
        {
            runable = new InnerRunnable(this);
        }
        manager.addThread(runable);
        manager.startThread(runable);
    }

    /*
     * 开放的类，接受控制
     */
    static class InnerRunnable
    {
        Runnable task;
        /**
         * Set by ThreadPool.interrupt; a worker skips a task flagged before it runs and exits
         * after one flagged while running.
         */
        boolean isInterrupted = false;

        InnerRunnable(Runnable task)
        {
            this.task = task;
        }
    }
}
