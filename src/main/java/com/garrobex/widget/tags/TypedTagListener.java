package com.garrobex.widget.tags;

/**
 * A listener notified when items of type T are added, removed or changed.
 */
public interface TypedTagListener<T> {
  void onAdded(T o);

  void onRemoved(T o);

  /**
   * Called when an existing item of type T changes.
   */
  void onChanged2(T o);
}
