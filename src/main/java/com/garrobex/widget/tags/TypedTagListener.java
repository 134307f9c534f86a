package com.garrobex.widget.tags;

/**
 * A listener notified when items of type T are added, removed or changed.
 */
public interface TypedTagListener<T> {
  void onTagAdded(T o);

  void onTagRemoved(T o);

  /**
   * Called when an existing item of type T changes.
   */
  void onTagListChanged(T o);
}
