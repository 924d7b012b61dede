/*
 * A queue backed by a Vector that lets consumer threads block until producers add items. enQueue
 * appends an item and wakes one waiting thread. deQueue takes from the front (FIFO), and popQueue
 * takes from the back (LIFO). Each take method waits on this object's monitor only if the queue is
 * empty, and returns null if it is still empty after waking, timing out or being interrupted. The
 * other methods do not lock this object and rely on Vector's own synchronization.
 */
package org.util;

import java.util.Vector;

import org.mivetra.Logger;

public class SynchronizedQueue<T>
{
	private final Vector<T> queue = new Vector<T>();
	private final Logger logger;

	public SynchronizedQueue(String logname)
	{
		this.logger = Logger.getLogger(logname);
	}

	public void clear()
	{
		this.queue.removeAllElements();
	}

	public boolean contains(T object)
	{
		return this.queue.contains(object);
	}

	public synchronized T deQueue()
	{
		if (this.queue.isEmpty())
		{
			try
			{
				this.logger.DEBUG("is going to sleep ...");
				// The wait is guarded by an if, not a loop, so a spurious wakeup, or another
				// consumer taking the item first, falls through to the null return below.
				wait();
				this.logger.DEBUG("is waked up");
			} catch (InterruptedException e)
			{
				this.logger.DEBUG("deQueue#wait failed: " + e.getMessage());
			}
		}
		if (this.queue.isEmpty())
		{
			return null;
		}

		T firstObj = this.queue.firstElement();
		this.queue.removeElementAt(0);

		return firstObj;
	}

	public synchronized T deQueue(long ms)
	{
		if (this.queue.isEmpty())
		{
			try
			{
				this.logger.DEBUG(" is going to sleep ...");
				// Under Object.wait semantics, ms of 0 waits with no timeout.
				wait(ms);
				this.logger.DEBUG(" is waked up");
			} catch (InterruptedException e)
			{
				this.logger.DEBUG("deQueue#wait failed: " + e.getMessage());
			}
		}
		if (this.queue.isEmpty())
		{
			return null;
		}
		T obj = this.queue.elementAt(0);
		this.queue.removeElementAt(0);

		return obj;
	}

	public synchronized void enQueue(T object)
	{
		this.queue.add(object);
		// Wakes a single waiter, matching the single element just added.
		notify();
	}

	public Object get(int index)
	{
		// An index past the end yields null, while a negative index throws from Vector.get.
		return (index < this.queue.size() ? this.queue.get(index) : null);
	}

	public synchronized T popQueue()
	{
		if (this.queue.isEmpty())
		{
			try
			{
				this.logger.DEBUG("is going to sleep ...");
				wait();
				this.logger.DEBUG("is waked up");
			} catch (InterruptedException e)
			{
				this.logger.DEBUG("deQueue#wait failed: " + e.getMessage());
			}
		}
		if (this.queue.isEmpty())
		{
			return null;
		}
		T last = this.queue.lastElement();
		this.queue.removeElementAt(this.queue.size() - 1);

		return last;
	}

	public boolean remove(T object)
	{
		return this.queue.removeElement(object);
	}

	public int size()
	{
		return this.queue.size();
	}

	public T[] toArray(T[] a)
	{
		return this.queue.toArray(a);
	}
}
