package com.garrobex.widget.tags;

/**
 * An observer that is notified when the data set changes.
 */
public interface TagDataObserver {

  /**
   * Called when the data set changes with a new data object.
   * {@link com.garrobex.widget.tags.TagDataObserver.TagDataWrapper} will contain information that
   * denotes whether a tag is selectable or not.
   */
  public void onDataChanged(TagDataWrapper data);

  public static class TagDataWrapper {
    private Object data;
    /**
     * Nothing in this class changes it, so every wrapper reports true.
     */
    private boolean selectable = true;

    public TagDataWrapper(Object data) {
      this.data = data;
    }

    public boolean isSelectable() {
      return selectable;
    }

  }
}
