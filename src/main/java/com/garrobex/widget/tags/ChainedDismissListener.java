/*
 * Fans one popup dismiss event out to a list of listeners; because DismissListenerList is itself a
 * ChainedDismissListener, one list can be added to another.
 */
package com.garrobex.widget.tags;

import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Multiple-listener version of {@link android.widget.PopupWindow.OnDismissListener}
 */
public interface ChainedDismissListener extends PopupWindow.OnDismissListener {
  class DismissListenerList implements ChainedDismissListener {
    List<ChainedDismissListener> listeners = new ArrayList<>();
    public void addListener(ChainedDismissListener listener) {
      // Ignore duplicates
      if (!listeners.contains(listener)) {
        listeners.add(listener);
      }
    }
    public void removeListener(ChainedDismissListener listener) {
      listeners.remove(listener);
    }

    @Override
    public void onDismiss() {
      // Iterate over a copy of the list
      for (ChainedDismissListener listener : new ArrayList<>(listeners)) {
        // Looping over a snapshot lets a listener add or remove listeners inside its own onDismiss
        // without a ConcurrentModificationException.
        listener.onDismiss();
      }
    }
  }
}
