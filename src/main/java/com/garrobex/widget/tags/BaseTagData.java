package com.garrobex.widget.tags;

import android.content.Context;

/**
 * Base of tag data that can change after its tag is shown. The tag showing it listens through a
 * {@link DataListener} and renders again when told.
 */
public abstract class BaseTagData {

  /**
   * Notified when the data changed.
   */
  public interface DataListener {
    void onDataChanged();
  }

  private DataListener dataListener;

  /**
   * Only one listener is kept; null detaches it.
   */
  public void setDataListener(DataListener listener) {
    dataListener = listener;
  }

  /**
   * @return true while the data is still loading
   */
  public boolean isBusy() {
    return false;
  }

  /**
   * Tells the listener that the data changed.
   */
  protected void notifyChanged() {
    if (dataListener != null) {
      dataListener.onDataChanged();
    }
  }

  /**
   * @return the text spoken for the tag, or null to speak its label
   */
  public CharSequence getAccessibilityText(Context context) {
    return null;
  }
}
