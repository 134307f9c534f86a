package com.garrobex.widget.tags;

/**
 * A view that can show a soft focus: a highlight that marks it without taking real focus.
 */
public interface SoftFocusable {

  /**
   * @param softFocus
   *          true to show the soft focus, false to clear it
   */
  void setSoftFocus(boolean softFocus);
}
