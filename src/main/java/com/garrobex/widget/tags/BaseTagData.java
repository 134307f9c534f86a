package com.garrobex.widget.tags;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of tag data that can change after its tag is shown. The tag showing it listens through a
 * {@link DataListener} and renders again when told.
 * <p>
 * States: 0 ready, 1 busy (still loading), 2 warning, 3 error.
 */
public abstract class BaseTagData implements Parcelable {

  /**
   * Notified when the data changed.
   */
  public interface DataListener {
    void onDataChanged();
  }

  private DataListener dataListener;

  /**
   * The state as of the last {@link #refreshState()}.
   */
  private int lastState;

  protected BaseTagData() {
  }

  /**
   * Reads what {@link #writeToParcel(Parcel, int)} wrote.
   */
  protected BaseTagData(Parcel in) {
    lastState = in.readInt();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(lastState);
  }

  /**
   * Only one listener is kept; null detaches it.
   */
  public void setDataListener(DataListener listener) {
    dataListener = listener;
  }

  /**
   * @return the state of the data; subclasses add their own (see the class comment)
   */
  public int getState() {
    return isBusy() ? 1 : 0;
  }

  /**
   * @return true while the data is still loading
   */
  public boolean isBusy() {
    return false;
  }

  /**
   * Reads the state again and tells the listener if it differs from the last one read.
   */
  public void refreshState() {
    int state = getState();
    if (state != lastState) {
      lastState = state;
      notifyChanged();
    }
  }

  /**
   * Tells the listener that the data changed.
   */
  public void notifyChanged() {
    if (dataListener != null) {
      dataListener.onDataChanged();
    }
  }

  /**
   * @return the text spoken for the tag, or null to speak its label
   */
  public CharSequence getAccessibilityText(Context context) {
    return getSpokenDescription(context);
  }

  /**
   * Subclasses describe their data for accessibility; the default has no description.
   */
  public CharSequence getSpokenDescription(Context context) {
    return null;
  }
}
