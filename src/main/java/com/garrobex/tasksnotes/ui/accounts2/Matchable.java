package com.garrobex.tasksnotes.ui.accounts2;

/**
 * Encapsulates any filtering condition, used for the
 * {@link ItemQueue}.
 */
public interface Matchable<T> {
    /**
     * Tests if a specified object matches this object.
     *
     * @param other compared object
     * @return false if the object does not match
     */
    boolean matches(T other);
}
