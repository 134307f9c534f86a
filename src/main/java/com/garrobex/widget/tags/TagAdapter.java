package com.garrobex.widget.tags;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import com.garrobex.widget.WrappedAdapter;

/**
 * A wrapped {@link Adapter} for tag suggestions that can give the first listed item soft focus.
 */
public class TagAdapter extends WrappedAdapter {

  private boolean softFocusEnabled = false;

  public TagAdapter() {
    super();
  }

  public TagAdapter(Adapter adapter) {
    super(adapter);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final View view = super.getView(position, convertView, parent);
    // Views are recycled, so every position sets the flag explicitly. Only position 0 gets true,
    // and reused views lose stale focus.
    if (view instanceof SoftFocusable) {
      ((SoftFocusable) view).setSoftFocus(softFocusEnabled && position == 0);
    }
    return view;
  }

  /**
   * Returns whether the first listed item is given soft focus.
   *
   * @return true if soft focus on the first item is enabled
   */
  public boolean isSoftFocusEnabled() {
    return softFocusEnabled;
  }

  /**
   * Sets whether the first listed item is given soft focus.
   *
   * @param enabled
   *          Whether to give the first listed item soft focus.
   */
  public void setSoftFocusEnabled(boolean enabled) {
    // This only affects views fetched afterwards. No data change is signalled here.
    softFocusEnabled = enabled;
  }

  /**
   * Returns the index of the suggested initial selection.
   *
   * @return An integer representing the index of the preferential autocomplete item. Default value
   *         is 0.
   */
  public int getInitialSelection() {
    return 0;
  }
}
