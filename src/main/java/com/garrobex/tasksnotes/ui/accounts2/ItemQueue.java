package com.garrobex.tasksnotes.ui.accounts2;

import java.util.Deque;
import java.util.LinkedList;

/**
 * A FIFO queue that drops an element when it matches the current tail. Consecutive matching
 * entries collapse into the older one, while matches that are not adjacent are all kept.
 */
public class ItemQueue<E extends Matchable<E>> {

    private final Deque<E> items = new LinkedList<>();

    /**
     * Appends the specified element at the end of this queue unless the
     * current last element matches it.
     *
     * @param e the entry to add
     * @return <tt>true</tt> if the last element matched or the element was
     * added to this deque
     */
    public boolean enqueue(E e) {
        E last = items.peekLast();
        // matches is called on the tail with the new element. Returns true whether e was dropped
        // as a match or added.
        return last != null && last.matches(e) || items.add(e);
    }

    /**
     * Indication that the deque is empty.
     *
     * @return <tt>true</tt> if the deque is empty, else <tt>false</tt>.
     */
    public boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * Removes and returns the first element stored in this deque.
     *
     * @return the head of this queue
     */
    public E dequeue() {
        // Throws NoSuchElementException when the queue is empty, so check isEmpty first.
        return items.removeFirst();
    }
}
