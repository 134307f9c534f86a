package com.garrobex.widget.tags;

public class TagCallbacks {

  /**
   * A package-private callback with no arguments, used to signal an event.
   */
  interface TagCallback {
    /**
     * An event that is triggered
     */
    void onEvent();
  }

}
