/*
 * Forwards each ListAdapter and Filterable call to one adapter fixed at construction, which may be
 * null. With a null adapter, the calls that report size, emptiness, stable ids, enabled state and
 * observers answer as for an empty list. Item, id, view and view-type lookups go straight to the
 * adapter. Subclasses override single methods to change what the list sees.
 */
package com.garrobex.widget;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;

/**
 * A {@link ListAdapter} that hands every call to the adapter it wraps, so subclasses can change
 * single calls. It is {@link Filterable} through the wrapped adapter, if that one is.
 */
public class WrappedAdapter implements ListAdapter, Filterable {

  /**
   * Null when built with the no-argument constructor; the count is then 0 and the list reads as
   * empty.
   */
  private final Adapter adapter;

  public WrappedAdapter() {
    this(null);
  }

  public WrappedAdapter(Adapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public boolean areAllItemsEnabled() {
    // A plain Adapter has no enabled state, so every item counts as enabled.
    return !(adapter instanceof ListAdapter) || ((ListAdapter) adapter).areAllItemsEnabled();
  }

  @Override
  public boolean isEnabled(int position) {
    return !(adapter instanceof ListAdapter) || ((ListAdapter) adapter).isEnabled(position);
  }

  @Override
  public void registerDataSetObserver(DataSetObserver observer) {
    if (adapter != null) {
      adapter.registerDataSetObserver(observer);
    }
  }

  @Override
  public void unregisterDataSetObserver(DataSetObserver observer) {
    if (adapter != null) {
      adapter.unregisterDataSetObserver(observer);
    }
  }

  @Override
  public int getCount() {
    return adapter == null ? 0 : adapter.getCount();
  }

  @Override
  public Object getItem(int position) {
    return adapter.getItem(position);
  }

  @Override
  public long getItemId(int position) {
    return adapter.getItemId(position);
  }

  @Override
  public boolean hasStableIds() {
    return adapter != null && adapter.hasStableIds();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    return adapter.getView(position, convertView, parent);
  }

  @Override
  public int getItemViewType(int position) {
    return adapter.getItemViewType(position);
  }

  @Override
  public int getViewTypeCount() {
    // Without an adapter it reports a single view type rather than zero.
    return adapter == null ? 1 : adapter.getViewTypeCount();
  }

  @Override
  public boolean isEmpty() {
    return adapter == null || adapter.isEmpty();
  }

  @Override
  public Filter getFilter() {
    // Null when the wrapped adapter is not Filterable, including when there is none.
    return adapter instanceof Filterable ? ((Filterable) adapter).getFilter() : null;
  }
}
