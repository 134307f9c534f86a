package com.garrobex.collections;

import com.garrobex.util.log.Logger;

import java.util.Collection;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A first-in-first-out Queue is a data structure in which the first item added
 * to it is always the first item that will be removed. It is the
 * data-structural equivalent of people standing in a line. This structure is a
 * Fifo Queue with a fixed and bounded capacity.
 *
 * When items are added, they are appended to the end of the queue. If the
 * caller is attempting to add to the queue when it's at capacity, the item at
 * the head of the queue is removed, thereby making room for the added item
 * (via the {@link #offer(Object)} call).
 *
 */
public class BoundedFifoQueue<E> extends LinkedBlockingQueue<E>
{
	/**
	 * Read by offer and addAll to decide how many head items to evict.
	 */
	private int capacity;
	private static final String TAG = "apiDDT";

	public BoundedFifoQueue(int capacity)
	{
		// The underlying queue is unbounded, so the capacity limit is kept by offer and addAll
		// here, not by the superclass.
		super();

		// A non-positive capacity is raised to 1, so offer always has room once it has evicted.
		if (capacity <= 0)
		{
			this.capacity = 1;
		}
		else
		{
			this.capacity = capacity;
		}
	}

	@Override
	public boolean add(E e)
	{
		// Goes through offer so that add evicts the head instead of failing when the queue is
		// full.
		return offer(e);
	}

	@Override
	public boolean offer(E e)
	{
		if (!isEmpty())
		{
			// Evicts from the head until at least one slot is free. The newest item therefore
			// always goes in, and offer never leaves more than capacity items.
			while (size() >= capacity)
			{
				Logger.info(TAG, "Removing head of fifo queue");
				remove();
			}
		}

		return super.offer(e);
	}

	@Override
	public boolean addAll(Collection<? extends E> c)
	{
		final int collectionSize = c.size();
		if (collectionSize > capacity)
		{
			Logger.warn(TAG, "collection size exceeds capacity");
			return false;
		}

		if (!isEmpty())
		{
			while (size() + collectionSize > capacity)
			{
				Logger.info(TAG, "Removing head of fifo queue");
				remove();
			}
		}

		return super.addAll(c);
	}
}
