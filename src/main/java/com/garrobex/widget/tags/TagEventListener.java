package com.garrobex.widget.tags;

/**
 * A listener for tag item events.
 */
public interface TagEventListener {

  /**
   * Called when an item is added
   *
   * @param id
   *          The id of the item
   */
  public void onItemAdded(int id);

  /**
   * Called when an item is removed
   *
   * @param id
   *          The id of the item
   */
  public void onItemRemoved(int id);

  /**
   * Called when an item is moved to a different location.
   *
   * @param id
   *          The id of the item
   */
  public void onItemMoved(int id);

  /**
   * Called when the item is selected
   *
   * @param id
   */
  public void onItemSelected(int id);

  /**
   * Called when an item is de-selected
   *
   * @param id
   */
  public void onItemDeselected(int id);
}
