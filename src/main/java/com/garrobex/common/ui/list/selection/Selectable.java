package com.garrobex.common.ui.list.selection;

/**
 * Marker interface for classes that have selectable contents.
 */
public interface Selectable {
}
